/*
 * Drives the Google Play Games adapter from Net.launch("gp") through login, friends, profiles,
 * requests, achievements and scores, against stub Games and Plus APIs seeded in each test. Each
 * call is checked by its return value and by the native callback text that Net.engine(prefix)
 * returns. Net.idle runs pending main-thread work, and results of started screens are fed back
 * through onActivityResult. Login needs the Play Services package and a Google account on the
 * device. A cancelled sign-in sets the no-login flag, which refuses later logins until it is
 * cleared.
 */
package com.ralvanex.acountry.socnetapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.ralvanex.acity.ACity;
import com.ralvanex.acountry.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
	/**
	 * Signature text that follows the sender id in a request's payload and comes back as
	 * digit_sign.
	 */
	private static final String SIGN = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
	private static final Player ANN = new Player("p1", "Ann", "http://img/ann.png");
	/**
	 * Bob has no avatar URL.
	 */
	private static final Player BOB = new Player("p2", "Bob", null);

	private NetworkAdapter gp;
	private ACity activity;

	/**
	 * Each test starts with Play Services installed, one Google account p1 on the device, and both
	 * players known to the Games stub.
	 */
	@Before
	public void deviceWithPlayServicesAndAccount() {
		gp = Net.launch("gp");
		activity = Net.activity();
		installPlayServices();
		shadowOf(AccountManager.get(activity)).addAccount(new Account("p1", "com.google"));
		Games.Players.add(ANN);
		Games.Players.add(BOB);
	}

	private void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		gms.applicationInfo.enabled = true;
		shadowOf(activity.getPackageManager()).installPackage(gms);
	}

	/**
	 * Logs in and reads the completion callback, for tests that need a session first.
	 */
	private void login() {
		assertTrue(gp.login(""));
		Net.engine("nativeOnLoginComplete(");
	}

	@Test
	public void logsInWithTheDeviceAccountAndOut() {
		assertTrue(gp.login(""));
		String user = Net.engine("nativeOnLoginComplete(");
		assertTrue(user, user.contains("\"uid\":\"p1\"") && user.contains("\"first_name\":\"Ann\"") && user.contains("\"network\":\"GPG\""));
		assertTrue(gp.isLogged());
		assertTrue(gp.logout());
		Net.engine("nativeOnLogoutComplete(");
		assertFalse(gp.isLogged());
	}

	@Test
	public void loginFailsWithoutPlayServicesAndIsRefusedAfterACancelledSignIn() {
		shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
		gp.login("");
		// Without the Play Services package, login fails with code -2.
		assertTrue(Net.engine("nativeOnLoginError(").endsWith(", -2)"));

		installPlayServices();
		shadowOf(AccountManager.get(activity)).removeAllAccounts();
		gp.login("");
		Net.idle();
		// With no account, a sign-in screen is started for a result. Cancelling it gives -6 and
		// sets the no-login flag.
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.SIGN_IN", picker.intent.getAction());
		activity.onActivityResult(picker.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(Net.engine("nativeOnLoginError(").endsWith(", -6)"));
		assertTrue(gp.getSocnetNoLoginFlag());

		shadowOf(AccountManager.get(activity)).addAccount(new Account("p1", "com.google"));
		gp.login("");
		// Even with the account back, the flag makes login fail with -3 until it is cleared.
		assertTrue(Net.engine("nativeOnLoginError(").endsWith(", -3)"));
		gp.setSocnetNoLoginFlag(false);
		login();

		// Google+ asks for an account, and the user cancels
		shadowOf(AccountManager.get(activity)).removeAllAccounts();
		assertTrue(gp.loginGooglePlus());
		Net.idle();
		activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(Net.engine("nativeOnLoginError(").endsWith(", -6)"));
	}

	@Test
	public void friendsAndProfilesFromPlusAndGames() throws Exception {
		login();
		Plus.PeopleApi.add(new Person(new JSONObject("{id:'p1', displayName:'Ann'}")));
		// Fay's gender 1 is reported as female, and her avatar's sz=50 becomes sz=100 in the
		// friends list.
		Plus.PeopleApi.addVisiblePage(Arrays.asList(new Person(new JSONObject(
				"{id:'f1', name:{givenName:'Fay', familyName:'Lee'}, gender:1, image:{url:'http://img/f1.png?sz=50'}}"))));
		Plus.PeopleApi.addVisiblePage(Arrays.asList(new Person(new JSONObject("{id:'f2', displayName:'Gus'}"))));
		Plus.PeopleApi.addVisiblePage(null);

		assertTrue(gp.loginGooglePlus());
		Net.engine("nativeOnLoginComplete(");
		assertTrue(gp.isGooglePlusLogged());
		assertEquals("p1", gp.getGooglePlusCurrentUserId());

		// the third page fails: the two loaded are the friends
		assertTrue(gp.queryFriends());
		String friends = Net.engine("nativeOnQueryFriendsComplete(");
		// The JSON output escapes slashes, hence \/ in the avatar URL. Friends carry the network
		// GS while the login user carries GPG.
		assertTrue(friends, friends.contains("\"uid\":\"f1\",\"first_name\":\"Fay\",\"last_name\":\"Lee\"")
				&& friends.contains("\"gender\":\"female\",\"avatar\":\"http:\\/\\/img\\/f1.png?sz=100\"")
				&& friends.contains("\"uid\":\"f2\",\"first_name\":\"Gus\"") && friends.contains("\"network\":\"GS\""));

		// "zz" is not a player: its error, then the profiles that loaded
		assertTrue(gp.requestUsersProfiles("p2,zz", 7));
		// The error ends with code 13 and request id 7. The completion that follows carries Bob's
		// profile and the same id.
		assertTrue(Net.engine("nativeOnUsersProfilesRequestError(").endsWith(", 13, 7)"));
		String profiles = Net.engine("nativeOnUsersProfilesRequestComplete(");
		assertTrue(profiles, profiles.contains("\"uid\":\"p2\",\"first_name\":\"Bob\"") && profiles.endsWith("}], 7)"));

		assertTrue(gp.logoutGooglePlus());
		assertFalse(gp.isGooglePlusLogged());
	}

	@Test
	public void requestsAreHandledAfterLoginAndAnInviteIsSent() {
		// The inbound gift's payload is the sender id followed by SIGN. After login the pending
		// request is read back and split into sender and digit_sign.
		Games.Requests.add(Requests.REQUEST_DIRECTION_INBOUND,
				new GameRequest("r1", GameRequest.TYPE_GIFT, BOB, Arrays.asList(ANN), ("p2" + SIGN).getBytes()));
		login();
		Net.idle();
		assertEquals("{\"digit_sign\":\"" + SIGN + "\",\"sender\":\"p2\"}", gp.getSocialRequest(true).get("invite_response"));

		assertTrue(gp.showInviteFriends("p1", "join me"));
		ShadowActivity.IntentForResult send = shadowOf(activity).getNextStartedActivityForResult();
		byte[] data = send.intent.getByteArrayExtra("data");
		Games.Requests.add(Requests.REQUEST_DIRECTION_OUTBOUND, new GameRequest("r2", GameRequest.TYPE_GIFT, ANN, Arrays.asList(BOB), data));
		activity.onActivityResult(send.requestCode, Activity.RESULT_OK, null);
		String sent = Net.engine("nativeOnShowInviteFriendComplete(");
		// The completion lists Bob as recipient and ends with the payload text minus its first two
		// characters.
		assertTrue(sent, sent.endsWith("{\"recipients\":[\"p2\"]}, " + new String(data).substring(2) + ")"));

		gp.showInviteFriends("p1", "join me");
		activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
		// A cancelled send gives -6.
		assertTrue(Net.engine("nativeOnShowInviteFriendError(").endsWith(", -6)"));
	}

	@Test
	public void achievementsScoresAndTheServiceScreens() {
		login();
		HashMap<String, String> badge = new HashMap<>();
		badge.put("og_action", "obtain");
		badge.put("og_object", "badge");
		badge.put("android_item_type_name", "ach_1");
		assertTrue(gp.sendAchievement(badge));
		// Syncing takes a JSON array of ids, and malformed JSON returns false.
		assertTrue(gp.syncAchievements("[\"ach_2\",\"ach_3\"]"));
		assertFalse(gp.syncAchievements("{bad"));
		String log = Host.log();
		assertTrue(log.contains("Achievements.unlock ach_1") && log.contains("Achievements.unlock ach_3"));

		assertTrue(gp.sendScore("lb_1", 500));
		Net.engine("nativeOnSendScoreComplete(");
		assertTrue(Host.log().contains("Leaderboards.submitScore lb_1 500"));

		// && stops at the first false, so all three screens start only if each call succeeds. They
		// are read back most recent first.
		assertTrue(gp.showSettings() && gp.showLeaderboards() && gp.showAchievments());
		for (String screen : new String[] {"ACHIEVEMENTS", "LEADERBOARDS", "SETTINGS"}) {
			assertEquals("com.google.android.gms.games.SHOW_" + screen, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		}
		// the service asks to sign in again: the game hears of the logout, and login is refused from then on
		activity.onActivityResult(8743, 10001, null);
		Net.engine("nativeNotifyLogout(");
		assertTrue(gp.getSocnetNoLoginFlag());
	}
}
