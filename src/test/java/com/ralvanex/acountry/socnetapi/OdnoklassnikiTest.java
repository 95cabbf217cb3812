/*
 * Exercises the Odnoklassniki adapter against Net.Server, whose replies are keyed by the "method"
 * parameter for network calls and by path for the game server's /get_sq_sig. A login answers the
 * auth screen with a token, then gets the user from the network and a signature, user id and xor
 * value from /get_sq_sig, and reports them to the engine. The tests check the error code each
 * failing step reports and that every failure is reported exactly once. They also check that
 * friend ids reach the game XORed with that value, and that friends are fetched in pages.
 */
package com.ralvanex.acountry.socnetapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralvanex.acity.ACity;
import com.ralvanex.acountry.Host;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class OdnoklassnikiTest {
	private Net.Server server;
	private NetworkAdapter od;
	private ACity activity;

	@Before
	public void networkAndGameServer() throws Exception {
		server = new Net.Server()
				.reply("users.getCurrentUser", "{uid:'1234', first_name:'Ivan', last_name:'Petrov', gender:'male'}")
				.reply("/get_sq_sig", "{sq_sig:'SIG', user_id:'777', xor:'5'}")
				.reply("friends.getByDevices", "['2','3']")
				.reply("friends.appInvite", "true");
		server.replies.put("users.getInfo", q -> {
			StringBuilder users = new StringBuilder();
			for (String uid : q.get("uids").split(",")) {
				users.append(users.length() == 0 ? "[" : ",").append("{uid:'" + uid + "', first_name:'F" + uid + "', pic_2:'http://img/" + uid + "'}");
			}
			return users.append("]").toString();
		});
		// The local server's address is set in "odnoklassniki.api" before launch, like Kakao's
		// property.
		System.setProperty("odnoklassniki.api", server.url());
		od = Net.launch("od");
		activity = Net.activity();
	}

	@After
	public void stop() {
		server.http.stop(0);
	}

	/** Login up to the network's answer to the auth screen. */
	private void authorize(int resultCode, Intent data) {
		assertTrue(od.login(server.url()));
		// Answers the activity the login started for a result, using its request code.
		activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, resultCode, data);
	}

	private String login() {
		authorize(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
		return Net.engine("nativeOnLoginComplete(");
	}

	@Test
	public void logsInThroughTheGameServersSignature() {
		String user = login();
		// The engine's uid is 777 from /get_sq_sig, not the network's 1234, and the name and
		// avatar come from users.getInfo, with JSON escaping "/" as "\/". The call ends with the
		// signature SIG.
		assertTrue(user, user.contains("\"uid\":\"777\",\"first_name\":\"F1234\"") && user.contains("\"avatar\":\"http:\\/\\/img\\/1234\"")
				&& user.endsWith(", SIG)"));
		// The game server is asked with the network token and the network user id 1234.
		assertTrue(server.requests(), server.requests().contains("/get_sq_sig {access_token=tok, api=OD, uid=1234, user_id=1234}"));
		assertTrue(od.isLogged());
	}

	@Test
	public void loginFailsOnCancelErrorNoAnswerAndNoSignature() {
		authorize(Activity.RESULT_CANCELED, null);
		// A cancelled auth screen gives -6, and an "error" extra gives -1.
		assertTrue(Net.engine("nativeOnLoginError(").endsWith(", -6)"));
		authorize(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		assertTrue(Net.engine("nativeOnLoginError(").endsWith(", -1)"));
		assertTrue(od.login(server.url()));
		// Pausing and resuming while the auth screen is still open, with no answer, is reported as
		// -1.
		Net.controller.pause().resume();
		assertTrue(Net.engine("nativeOnLoginError(").endsWith(", -1)"));

		server.reply("/get_sq_sig", "{error_code:100, error_msg:'PARAM : uid'}");
		// A /get_sq_sig reply holding an error gives -4, and one without sq_sig gives -9.
		login("nativeOnLoginError(", ", -4)");
		server.reply("/get_sq_sig", "{user_id:'777'}");
		login("nativeOnLoginError(", ", -9)");
		assertFalse(od.isLogged());
	}

	@Test
	public void eachFailedStepIsReportedOnce() {
		// the tasks' background steps run in place, so each report is counted after its task ends
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Replies are kept so they can be restored. getCurrentUser's fixed reply ignores its
		// query, so applying it to null just yields the body.
		Function<Map<String, String>, String> users = server.replies.remove("users.getInfo");
		String me = server.replies.remove("users.getCurrentUser").apply(null);
		login("nativeOnLoginError(", ", -1)");
		server.reply("users.getCurrentUser", me);
		login("nativeOnLoginError(", ", -1)");
		Net.idle();
		// Two failed logins leave exactly two error calls, after idle has run any late report.
		assertEquals(2, Host.count("message: nativeOnLoginError("));
		server.replies.put("users.getInfo", users);
		login();

		server.replies.remove("friends.appInvite");
		assertTrue(od.inviteFriend("7", "come"));
		Net.engine("nativeOnInviteFriendError(");
		// A reply function returning null makes the server answer 404.
		server.replies.put("users.getInfo", q -> null);
		assertTrue(od.requestUsersProfiles("4", 9));
		Net.engine("nativeOnUsersProfilesRequestError(");
		// friends.get has no reply at this point, so friends fail at the first request.
		server.replies.remove("friends.get");
		assertTrue(od.queryFriends());
		Net.engine("nativeOnQueryFriendsError(");
		Net.idle();
		assertEquals(1, Host.count("message: nativeOnInviteFriendError("));
		assertEquals(1, Host.count("message: nativeOnUsersProfilesRequestError("));
		assertEquals(1, Host.count("message: nativeOnQueryFriendsError("));

		// of two friends pages the second fails, then the invitable friends fail
		sixtyFriends();
		// Profiles come in pages of 50, and the page starting at uid 51 gets a 404.
		server.replies.put("users.getInfo", q -> q.get("uids").startsWith("51") ? null : users.apply(q));
		assertTrue(od.queryFriends());
		Net.engine("nativeOnQueryFriendsError(");
		server.replies.put("users.getInfo", users);
		server.replies.remove("friends.getByDevices");
		assertTrue(od.queryFriends());
		Net.engine("nativeOnQueryFriendsError(");
		Net.idle();
		// One error from the earlier query plus one for each of the two queries here, and no query
		// ever completed.
		assertEquals(3, Host.count("message: nativeOnQueryFriendsError("));
		assertEquals(0, Host.count("message: nativeOnQueryFriendsComplete("));
	}

	/** The network lists friends 1 to 60: two pages of profiles. */
	private void sixtyFriends() {
		String[] ids = new String[60];
		for (int i = 0; i < 60; i++) {
			ids[i] = String.valueOf(i + 1);
		}
		server.reply("friends.get", new JSONArray(java.util.Arrays.asList(ids)).toString());
	}

	private String friend(int i) {
		// Reads the adapter's friendsProfiles list directly, as "userID firstName canBeInvited".
		UserProfile f = od.friendsProfiles.get(i);
		return f.userID + " " + f.firstName + " " + f.canBeInvited;
	}

	private void login(String call, String end) {
		authorize(Activity.RESULT_OK, new Intent().putExtra("access_token", "tok"));
		String got = Net.engine(call);
		assertTrue(got, got.endsWith(end));
	}

	@Test
	public void friendsInvitesProfilesFanClubAndLogout() {
		login();
		sixtyFriends();
		// ids go to the game XORed with the server's 5; the ones the network lists by device can be invited
		assertTrue(od.queryFriends());
		String friends = Net.engine("nativeOnQueryFriendsComplete(");
		// With xor 5: 1^5=4, 2^5=7, 3^5=6, and friend 56 gives 56^5=61. Only 2 and 3, the friends
		// friends.getByDevices lists, can be invited.
		assertTrue(friends, friends.contains("[{\"uid\":\"4\",\"first_name\":\"F1\"") && friends.contains("\"network\":\"OD\",\"can_be_invited\":false},{\"uid\":\"7\""));
		assertEquals(60, od.friendsProfiles.size());
		assertEquals("61 F56 false", friend(55));
		assertEquals("7 F2 true", friend(1));
		assertEquals("6 F3 true", friend(2));
		// The second profile page asks for 51 to 60, so the first held 50.
		assertTrue(server.requests(), server.requests().contains("uids=51,52,53,54,55,56,57,58,59,60}"));

		assertTrue(od.inviteFriend("7", "come"));
		Net.engine("nativeOnInviteFriendComplete(");
		// Game id 7 goes back to network uid 2, since 7^5=2.
		assertTrue(server.requests().contains("text=come, uids=2}"));

		assertTrue(od.requestUsersProfiles("4, 7", 9));
		String profiles = Net.engine("nativeOnUsersProfilesRequestComplete(");
		// "4, 7" becomes uids=1,2, and the request number 9 comes back at the end of the call.
		assertTrue(profiles, profiles.contains("\"uid\":\"4\",\"first_name\":\"F1\"") && profiles.contains("\"uid\":\"7\",\"first_name\":\"F2\"") && profiles.endsWith(", 9)")
				&& server.requests().contains("uids=1,2}"));

		// Without a fanClubUrl, fan club 2 cannot be opened. Once it is set, only club 2 is
		// offered, and opening it starts a view of that URL.
		assertFalse(od.loginFanClub(2));
		od.fanClubUrl = "https://ok.ru/group/1";
		assertTrue(od.isFanClubAvailable(2) && !od.isFanClubAvailable(1) && od.loginFanClub(2));
		assertEquals("https://ok.ru/group/1", shadowOf(activity).getNextStartedActivity().getDataString());

		assertTrue(od.logout());
		Net.engine("nativeOnLogoutComplete(");
		assertFalse(od.isLogged());
	}
}
