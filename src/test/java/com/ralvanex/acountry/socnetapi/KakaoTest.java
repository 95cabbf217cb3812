/*
 * Exercises the Kakao adapter that Net.launch("kk") builds, against a local Net.Server that
 * answers Kakao's game, story and user endpoints with fixed JSON. Each test calls the adapter,
 * waits through Net.engine for the engine call the adapter logs, and then checks that call's text
 * and the requests the server recorded. The Kakao SDK object behind ACountry.kakaoDelegate keeps
 * its tokens across a relaunch. So login() answers the sign-in screen only when no tokens are
 * held, and the first test logs out first when tokens remain.
 */
package com.ralvanex.acountry.socnetapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kakao.api.Kakao;
import com.ralvanex.acity.ACity;
import com.ralvanex.acountry.ACountry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
	private Net.Server server;
	private NetworkAdapter kk;
	private ACity activity;

	@Before
	public void kakaoServer() throws Exception {
		// ISO-8859-1 maps each byte to one char, and Net.Server encodes keys ending in ".png" back
		// with the same charset, so the bytes served for /icon.png equal the file's.
		String icon = new String(Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")), StandardCharsets.ISO_8859_1);
		// /game/me yields user k1 "Kim" with token kt, and /game/friends also lists k1 itself
		// among app_friends, which the friends test expects to be left out.
		server = new Net.Server()
				.reply("/game/me", "{user_id:'k1', nickname:'Kim', message_blocked:false, access_token:'kt', scores:[{best_score:10}]}")
				.reply("/game/info", "{invitation_interval:'30', game_message_interval:'60', leaderboards:[{key:'default'}]}")
				.reply("/game/friends", "{friends_count:3, app_friends:[{user_id:'k2', nickname:'Lee'}, {user_id:'k1'}], friends:[{user_id:'k3', nickname:'Park'}]}")
				.reply("/game/leaderboard", "{app_friends:[{user_id:'k2', nickname:'Lee', best_score:50}]}")
				.reply("/icon.png", icon);
		// Endpoints that only have to succeed get {status:0}; tests later replace some of them
		// with failing statuses.
		for (String path : new String[] {"/game/invite", "/game/message", "/story/post", "/game/block_message", "/game/use_heart",
				"/game/update_result", "/user/logout", "/user/unregister"}) {
			server.reply(path, "{status:0}");
		}
		// The local server's address is put in "kakao.api" before the game is launched, and
		// Kakao's requests in these tests then land on server.
		System.setProperty("kakao.api", server.url());
		kk = Net.launch("kk");
		activity = Net.activity();
	}

	@After
	public void stop() {
		// stop(0) closes the listener without a grace period for exchanges still open.
		server.http.stop(0);
	}

	private Kakao kakao() {
		// Reaches the SDK instance the delegate holds, so the tests can read hasTokens directly.
		return ACountry.kakaoDelegate.mKakao;
	}

	/** Kakao's sign-in screen answers with the tokens when the SDK holds none. */
	private String login() {
		// Tokens are read before kk.login, because a login that succeeds stores them and the check
		// would then always be true.
		boolean tokens = kakao().hasTokens();
		assertTrue(kk.login(""));
		if (!tokens) {
			activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
					new Intent().putExtra("access_token", "at").putExtra("refresh_token", "rt"));
		}
		// The returned call text carries the user JSON and ends with the access token passed to
		// the engine.
		return Net.engine("nativeOnLoginComplete(");
	}

	@Test
	public void logsInWithAndWithoutTokens() {
		// Starting without tokens guarantees the sign-in screen opens, so its cancelled answer can
		// be tested.
		if (kakao().hasTokens()) {
			assertTrue(kk.logout());
			Net.engine("nativeOnLogoutComplete(");
		}
		assertTrue(kk.login(""));
		activity.onActivityResult(shadowOf(activity).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
		// A cancelled sign-in screen with no data is reported to the engine as error -1.
		assertTrue(Net.engine("nativeOnLoginError(").endsWith(", -1)"));

		String user = login();
		// user_id k1 becomes "uid" and nickname Kim becomes "first_name", and the call ends with
		// kt, the access_token from /game/me.
		assertTrue(user, user.contains("\"uid\":\"k1\",\"first_name\":\"Kim\"") && user.endsWith(", kt)"));
		assertTrue(kk.isLogged());
		// the tokens are kept, also by the game's next start: no sign-in screen
		kk = Net.launch("kk");
		activity = Net.activity();
		login();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(ACountry.kakaoDelegate.isLogged());

		// Without invitation_interval (and without leaderboards) login fails with -4 and leaves
		// the user logged out. The next reply restores only invitation_interval and login
		// succeeds, so leaderboards are not needed to log in.
		server.reply("/game/info", "{game_message_interval:'60'}");
		assertTrue(kk.login(""));
		assertTrue(Net.engine("nativeOnLoginError(").endsWith(", -4)"));
		assertFalse(kk.isLogged());

		server.reply("/game/info", "{invitation_interval:'30', game_message_interval:'60'}");
		login();
		assertTrue(kk.logout());
		Net.engine("nativeOnLogoutComplete(");
		assertFalse(kakao().hasTokens());
		assertFalse(kk.isLogged());
		// Once logged out, inviteFriend returns false at once instead of starting a request.
		assertFalse(kk.inviteFriend("k3", "come"));
	}

	@Test
	public void friendsInvitesAndWallPosts() {
		login();
		assertTrue(kk.queryFriends());
		String friends = Net.engine("nativeOnQueryFriendsComplete(");
		// App friend k2 gets the 60 of game_message_interval and app_friend true, plain friend k3
		// gets the 30 of invitation_interval and app_friend false, and k1, the user, never
		// appears.
		assertTrue(friends, friends.contains("[{\"user_id\":\"k2\",\"nickname\":\"Lee\",\"message_sending_interval\":60,\"app_friend\":true")
				&& friends.contains("},{\"user_id\":\"k3\",\"nickname\":\"Park\",\"message_sending_interval\":30,\"app_friend\":false")
				&& !friends.contains("\"k1\""));

		// a game player gets a game message, another friend an invitation
		assertTrue(kk.inviteFriend("k3", "come"));
		Net.engine("nativeOnInviteFriendComplete(");
		assertTrue(kk.inviteFriend("k2", "hello"));
		Net.engine("nativeOnInviteFriendComplete(");
		// The token sent is "at", from the sign-in screen's Intent, not kt. Parameters appear in
		// key order because Net.Server parses them into a TreeMap.
		assertTrue(server.requests(), server.requests().contains("/game/invite {access_token=at, from_talk=false, message=come, meta=")
				&& server.requests().contains("/game/message {access_token=at, from_talk=false, game_message=hello"));

		// With no app_friends in the reply, only k3 is left in the list.
		server.reply("/game/friends", "{friends:[{user_id:'k3', nickname:'Park'}]}");
		assertTrue(kk.queryFriends());
		assertTrue(Net.engine("nativeOnQueryFriendsComplete(").contains("[{\"user_id\":\"k3\""));

		HashMap<String, String> post = new HashMap<>();
		post.put("type", "wall_post");
		post.put("icon", server.url() + "/icon.png");
		post.put("message", "my city");
		assertTrue(kk.sendToWall(post));
		// The story screen is started later rather than during sendToWall, so the loop waits for
		// it with peek, which leaves the Intent queued for getNextStartedActivity below.
		Net.until(() -> {
			Intent started = shadowOf(activity).peekNextStartedActivity();
			return started != null && KakaoPostStoryActivity.class.getName().equals(started.getComponent().getClassName());
		});
		Intent story = shadowOf(activity).getNextStartedActivity();
		KakaoPostStoryActivity screen = Robolectric.buildActivity(KakaoPostStoryActivity.class, story).create().start().resume().get();
		// The screen's layout is the first child of the content frame: child 1 shows the message,
		// and clicking child 3 posts the story.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("my city", ((TextView) layout.getChildAt(1)).getText().toString());
		layout.getChildAt(3).performClick();
		Net.engine("nativeOnSendToWallComplete(");
		// The posted media_path is the file the Intent names in EXTRA_MEDIA_PATH, followed by a
		// "?width=" query.
		assertTrue(server.requests(), server.requests().contains("content=my city, media_path=" + story.getStringExtra(Kakao.EXTRA_MEDIA_PATH) + "?width="));
		assertTrue(screen.isFinishing());

		post.clear();
		post.put("request_name", "invite_neighbors");
		post.put("user_id", "k3");
		post.put("message", "help");
		assertTrue(kk.sendToWall(post));
		Net.engine("nativeOnSendToWallComplete(");
		// After /game/message starts answering status -30, the same post without request_name is
		// expected to fail with -12.
		server.reply("/game/message", "{status:-30}");
		post.remove("request_name");
		assertTrue(kk.sendToWall(post));
		assertTrue(Net.engine("nativeOnSendToWallError(").endsWith(", -12)"));
	}

	@Test
	public void leaderboardMessagesScoreAndUnregister() {
		login();
		assertTrue(kk.querySocialLeaderboard());
		// A second query while the first is still pending is refused with false.
		assertFalse(kk.querySocialLeaderboard());
		Net.engine("nativeOnQuerySocialLeaderboardComplete(");
		assertTrue(kk.getSocialLeaderboard(), kk.getSocialLeaderboard().startsWith("[{\"user_id\":\"k2\",\"nickname\":\"Lee\",\"best_score\":50"));

		assertTrue(kk.getSocialMessagesState());
		kk.setSocialMessagesState(false);
		// The state flips only after the request is answered, so the test waits for it. Turning
		// messages off is sent as block=true.
		Net.until(() -> !kk.getSocialMessagesState());
		assertTrue(server.requests(), server.requests().contains("/game/block_message {access_token=at, block=true}"));

		assertTrue(kk.postSocialScore(120));
		// Both exp and score carry 120, on the leaderboard key "default" that /game/info lists.
		Net.until(() -> server.requests().contains("/game/update_result {access_token=at, exp=120, leaderboard_key=default, score=120}"));

		// A -500 answer to unregister is reported as -4 and keeps the user logged in. The later 0
		// answer is reported as 0 and clears the tokens.
		server.reply("/user/unregister", "{status:-500}");
		assertTrue(kk.unregister());
		assertTrue(Net.engine("nativeOnUnregisterComplete(").endsWith(", -4)"));
		assertTrue(kk.isLogged());
		server.reply("/user/unregister", "{status:0}");
		assertTrue(kk.unregister());
		assertTrue(Net.engine("nativeOnUnregisterComplete(").endsWith(", 0)"));
		assertFalse(kakao().hasTokens());
		assertFalse(kk.isLogged());
		assertFalse(kk.inviteFriend("k3", "come"));
	}
}
