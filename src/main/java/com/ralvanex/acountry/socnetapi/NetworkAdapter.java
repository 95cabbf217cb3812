/*
 * Holds one network's sign-in state and profiles for the game and turns results into calls on
 * native methods. Subclasses implement the abstract operations and report each outcome through the
 * protected on... methods, each of which calls its native counterpart; onLogoutComplete also
 * clears isLogged first. Methods a network lacks have defaults here that return false, empty text
 * or null without doing anything, so the game can call them on every adapter. setCurrent registers
 * the adapter with its factory, which then passes the activity's resume and results to it.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.Intent;
import android.text.TextUtils;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One social network as the game drives it. NetworkFactory creates it; the game calls the public
 * methods, and each result goes back to the game through the on... callbacks and their natives.
 * The game reads userProfile, accessToken and friendsProfiles through NetworkFactory.packUserProfiles.
 */
public abstract class NetworkAdapter {
	protected ACountry activity;
	protected NetworkFactory factory;

	/**
	 * Null until a subclass sets it, like friendsProfiles; isLogged starts false, and accessToken
	 * and fanClubUrl start empty.
	 */
	protected UserProfile userProfile = null;
	protected List<UserProfile> friendsProfiles = null;
	protected boolean isLogged = false;
	protected String accessToken = "";
	protected String fanClubUrl = "";

	public NetworkAdapter(ACountry activity, NetworkFactory factory) {
		this.activity = activity;
		this.factory = factory;
	}

	public abstract boolean login(String authenticate_server);
	public abstract boolean logout();
	public abstract boolean isLogged();
	public abstract int getFlags();
	public abstract boolean queryFriends();
	public abstract boolean inviteFriend(String userId, String message);
	public abstract boolean requestUsersProfiles(String ids, long query_id);
	public abstract boolean sendScore(String category, int value);
	public abstract HashMap<String, String> getSocialRequest(boolean doClear);
	public abstract boolean removeSocialRequest(HashMap<String, String> values);
	public abstract void deInit();

	// What a network has not got: answered as not done.
	public boolean checkUID(String uid) { return !TextUtils.isEmpty(uid); }
	public String getTargetUrl() { return ""; }
	public String getRequests() { return ""; }
	public boolean queryRequests() { return false; }
	public boolean sendToWall(HashMap<String, String> values) { return false; }
	public boolean sendAchievement(HashMap<String, String> values) { return false; }
	public boolean syncAchievements(String achievement_ids) { return false; }
	public boolean canShowSettings() { return false; }
	public boolean showSettings() { return false; }
	public boolean showLeaderboards() { return false; }
	public boolean showAchievments() { return false; }
	public boolean showInviteFriends(String userIdFrom, String msg) { return false; }
	public boolean setSocnetNoLoginFlag(boolean set) { return false; }
	public boolean getSocnetNoLoginFlag() { return false; }
	public boolean loginGooglePlus() { return false; }
	public boolean logoutGooglePlus() { return false; }
	public boolean isGooglePlusLogged() { return false; }
	public String getGooglePlusCurrentUserId() { return ""; }
	public boolean loginFanClub(int fan_club) { return false; }
	public boolean isFanClubAvailable(int fan_club) { return false; }
	public boolean querySocialLeaderboard() { return false; }
	/**
	 * Unlike the other text defaults, this one answers null rather than empty, so callers must
	 * check for null.
	 */
	public String getSocialLeaderboard() { return null; }
	public boolean getSocialMessagesState() { return false; }
	public void setSocialMessagesState(boolean allow) {}
	public boolean postSocialScore(int score) { return false; }
	public boolean unregister() { return false; }

	/**
	 * A post with an image goes as the values alone to a network that posts none.
	 */
	public boolean sendToWall(HashMap<String, String> values, int[] imageData, int imageWidth, int imageHeight) {
		// A subclass posts images only by overriding this four-argument form; if it overrides only
		// the one-argument form, the pixels and size are still dropped.
		return sendToWall(values);
	}

	// The activity's resume and results, handed on by NetworkFactory while this adapter is current.
	public void onResume() {}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	/**
	 * Makes this adapter the one that gets the activity's resume and results.
	 */
	protected void setCurrent() {
		// The factory keeps one current adapter, so this replaces whichever adapter set itself
		// earlier.
		factory.setCurrent(this);
	}

	protected boolean useDevServer() {
		// Reads the factory's flag at call time, so it reflects the last createAdapter call rather
		// than the one that made this adapter.
		return factory.useDevServer();
	}

	protected void refreshFriends() {
		// The boolean from queryFriends is ignored; the outcome arrives through the friends
		// callbacks.
		queryFriends();
	}

	public static String md5(String text) {
		try {
			// Hashes the UTF-8 bytes of the text; a null text throws inside the try and so gives
			// "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each of the 16 digest bytes becomes two lowercase hex digits, a negative byte as
				// its unsigned value (-1 gives "ff"), so a digest is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			Logger.error("[NetworkAdapter] md5 error: " + e);
			// A failure gives an empty string, never null.
			return "";
		}
	}

	/**
	 * The array's items joined with commas, countInPage to a string: 120 ids in pages of 50 give
	 * three strings.
	 */
	protected List<String> jsonArrayToListOfString(JSONArray array, int countInPage) throws JSONException {
		List<String> pages = new ArrayList<String>();
		StringBuilder page = new StringBuilder();
		for (int i = 0; i < array.length(); i++) {
			// A comma goes before every item but the first of a page. At each index that is a
			// multiple of countInPage, other than 0, the finished page is stored and a new one
			// begun: with 120 items and 50 per page the breaks fall at 50 and 100, and the last 20
			// items are added after the loop. countInPage must be positive, since 0 makes the
			// remainder throw.
			if (i % countInPage != 0) {
				page.append(',');
			} else if (i != 0) {
				pages.add(page.toString());
				page.setLength(0);
			}
			page.append(array.getString(i));
		}
		// An empty array leaves the builder empty, so the result is an empty list, not a list
		// holding one empty string.
		if (page.length() != 0) {
			pages.add(page.toString());
		}
		return pages;
	}

	// Results for the game
	protected void onLoginComplete() { nativeOnLoginComplete(); }
	protected void onLoginError(int code) { nativeOnLoginError(code); }

	protected void onLogoutComplete() {
		// Cleared before the game is told, so the field already reads signed out while the native
		// callback runs.
		isLogged = false;
		nativeOnLogoutComplete();
	}

	protected void onLogoutError(int code) { nativeOnLogoutError(code); }
	protected void onQueryFriendsComplete() { nativeOnQueryFriendsComplete(); }
	protected void onQueryFriendsError(int code) { nativeOnQueryFriendsError(code); }
	protected void onInviteFriendComplete() { nativeOnInviteFriendComplete(); }
	protected void onInviteFriendError(int code) { nativeOnInviteFriendError(code); }
	protected void onShowInviteFriendComplete(String recipients, String digitSign) { nativeOnShowInviteFriendComplete(recipients, digitSign); }
	protected void onShowInviteFriendError(int code) { nativeOnShowInviteFriendError(code); }
	protected void onUsersProfilesRequestComplete(List<UserProfile> profiles, String queryId) { nativeOnUsersProfilesRequestComplete(profiles, queryId); }
	protected void onUsersProfilesRequestError(int code, String queryId) { nativeOnUsersProfilesRequestError(code, queryId); }
	protected void onSendScoreComplete() { nativeOnSendScoreComplete(); }
	protected void onSendScoreError(int code) { nativeOnSendScoreError(code); }
	protected void onSendToWallComplete() { nativeOnSendToWallComplete(); }
	protected void onSendToWallError(int code) { nativeOnSendToWallError(code); }
	protected void onQuerySocialLeaderboardComplete() { nativeOnQuerySocialLeaderboardComplete(); }
	protected void onQuerySocialLeaderboardError(int code) { nativeOnQuerySocialLeaderboardError(code); }
	/**
	 * Reports success as code 0 through the one-argument form.
	 */
	protected void onUnregisterComplete() { onUnregisterComplete(0); }
	protected void onUnregisterComplete(int code) { nativeOnUnregisterComplete(code); }

	/**
	 * Tells the game that the network signed the player out by itself.
	 */
	native void nativeNotifyLogout();

	/**
	 * Implemented by the game's native library; calling any of these before that library is loaded
	 * throws UnsatisfiedLinkError.
	 */
	private native void nativeOnLoginComplete();
	private native void nativeOnLoginError(int code);
	private native void nativeOnLogoutComplete();
	private native void nativeOnLogoutError(int code);
	private native void nativeOnQueryFriendsComplete();
	private native void nativeOnQueryFriendsError(int code);
	private native void nativeOnInviteFriendComplete();
	private native void nativeOnInviteFriendError(int code);
	private native void nativeOnShowInviteFriendComplete(String recipients, String digitSign);
	private native void nativeOnShowInviteFriendError(int code);
	private native void nativeOnUsersProfilesRequestComplete(List<UserProfile> profiles, String queryId);
	private native void nativeOnUsersProfilesRequestError(int code, String queryId);
	private native void nativeOnSendScoreComplete();
	private native void nativeOnSendScoreError(int code);
	private native void nativeOnSendToWallComplete();
	private native void nativeOnSendToWallError(int code);
	private native void nativeOnQuerySocialLeaderboardComplete();
	private native void nativeOnQuerySocialLeaderboardError(int code);
	private native void nativeOnUnregisterComplete(int code);
}
