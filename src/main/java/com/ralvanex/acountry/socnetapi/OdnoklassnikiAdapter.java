/*
 * Adapts the Odnoklassniki SDK to the game's social network layer, covering login, logout, user
 * profile lookups, friend lists and app invites. Login runs as a chain: SDK authorization yields
 * an access token, then the current user is fetched twice, and finally the game's authenticate
 * server returns a signature, a user id and an XOR constant. Every SDK call runs in an AsyncTask,
 * and the results are reported through the inherited on*Complete and on*Error callbacks. User ids
 * are converted in both directions by XOR with m_GameConst, so the game only ever sees transformed
 * ids while the SDK receives network ids.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.Globals;
import com.ralvanex.acountry.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkAuthListener;
import ru.ok.android.sdk.util.OkAuthType;

public class OdnoklassnikiAdapter extends NetworkAdapter {
	private ACountry m_activity;
	private Odnoklassniki m_api;
	private String m_access_token;
	private String m_uid;
	private String m_authenticate_server;
	/**
	 * XOR key for user ids, replaced by the server's "xor" value once login succeeds; ids
	 * converted before then use this initial value.
	 */
	private long m_GameConst = 3238769526767849834l;
	private String m_app_id;
	/**
	 * Passed with the friend id array to jsonArrayToListOfString; each string it returns becomes
	 * the uids of one users.getInfo call.
	 */
	private int m_CountFriendsInPage = 50;
	/**
	 * Count of users.getInfo friend batches still outstanding; set in GetFriendsTask and counted
	 * down by each GetFriendsInfoTask.
	 */
	private int m_friendsPageLeft = 0;

	/**
	 * Second step of login: fetches the detailed profile of the current user by network id, then
	 * moves on to the server signature request.
	 */
	private class GetCurrentUsersInfoTask extends AsyncTask<String, Void, String> {
		private String queryId;

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {
				String current = params[0];
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("format", "json");
				parameters.put("uids", current);
				parameters.put("emptyPictures","true");
				parameters.put("fields","first_name,last_name,gender,pic_2,pic_3");
			
				Logger.info("[odnoklassniki] query_users:  " + current);
				res = m_api.request("users.getInfo", parameters, null);
			} catch (Exception e)
			{
				Logger.error("[odnoklassniki] Failed to get current user info: " + e);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any response text containing "error_code" is treated as an SDK error, because the
			// SDK returns errors as JSON text and does not throw.
			if (result != null && !result.contains("error_code"))
			{
				Logger.info("[odnoklassniki] current query_users response: " + result);
				try {
					JSONArray response = new JSONArray(result);
					
					// An empty array keeps the profile from users.getCurrentUser, and the
					// signature is still requested.
					if (response.length() > 0)
					{
						userProfile = UserProfile.parseOdnoklassnikiProfile(response.getJSONObject(0));
						m_uid = userProfile.userID;
					}
					requestSqSignature();
				}
				catch(Exception exc)
				{
					Logger.error("[odnoklassniki] query_users error: " + exc);
					onLoginError(Globals.sqc_network_error_general_failure);
					isLogged = false;
				}
			}
			else
			{
				Logger.error("[odnoklassniki] Failed to get current user info: empty result");
				onLoginError(Globals.sqc_network_error_general_failure);
				isLogged = false;
			}
		}
	}	
	
	/**
	 * Fetches profiles for ids the game asked for; the ids were already XORed back to network ids
	 * by requestUsersProfiles.
	 */
	private class GetUsersInfoTask extends AsyncTask<String, Void, String> {
		private String queryId;

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {
				String userIds = params[0];
				// Kept so that either outcome can be matched by the caller to its
				// requestUsersProfiles call.
				queryId = params[1];
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("format", "json");
				parameters.put("uids", userIds);
				parameters.put("emptyPictures","true");
				parameters.put("fields","first_name,last_name,gender,pic_2,pic_3");
			
				Logger.info("[odnoklassniki] query_users:  " + userIds);
				res = m_api.request("users.getInfo", parameters, null);
			} catch (Exception e)
			{
				Logger.error("[odnoklassniki] Failed to get users info: " + e);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.contains("error_code"))
			{
				Logger.info("[odnoklassniki] query_users response: " + result);
				try {
					JSONArray response = new JSONArray(result);
					
					List<UserProfile> users_profiles = new ArrayList<UserProfile>(); 
					for(int i = 0; i < response.length(); ++i)
					{
						// A malformed entry is logged and skipped, so the remaining profiles are
						// still returned.
						try {
							UserProfile prof = UserProfile.parseOdnoklassnikiProfile(response.getJSONObject(i));
							prof.setUserID(applyGameConst(prof.userID)); //ids are XORed with the game constant
							users_profiles.add(prof);
						} catch (JSONException e) {
							Logger.error("[odnoklassniki] query_users error: " + e.getMessage());
						}
					}				
					
							
					Logger.info("[odnoklassniki] query_users done");
					onUsersProfilesRequestComplete(users_profiles,queryId);					
				}
				catch(Exception exc)
				{
					Logger.error("[odnoklassniki] query_users error: " + exc);
					onUsersProfilesRequestError(Globals.sqc_network_error_general_failure, queryId);
				}
			}
			else
			{
				Logger.error("[odnoklassniki] Failed to get users info: empty result");
				onUsersProfilesRequestError(Globals.sqc_network_error_general_failure, queryId);
			}
		}
	}

	/**
	 * Sends an app invite through friends.appInvite to one network user id; success means only
	 * that the response text has no "error_code".
	 */
	private class InviteFriendTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String res = null;
			String userId = params[0];
			String message = params[1];
			Logger.info("[odnoklassniki] InviteFriendTask userId: " + userId + " message: "+ message);
			
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("format", "json");
			parameters.put("uids", userId);
			parameters.put("text", message);
			parameters.put("devices", "ANDROID");
			try {
				res = m_api.request("friends.appInvite", parameters, null);
				
			} catch (Exception e)
			{
				Logger.error("[odnoklassniki] Failed to Invite friends: " + e);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.contains("error_code"))
			{
				Logger.info("[odnoklassniki] Response on friends.appInvite: " + result);
				onInviteFriendComplete();
			}
			else
			{
				Logger.error("[odnoklassniki] Failed to Invite friends: empty result");
				onInviteFriendError(Globals.sqc_network_error_general_failure);
			}
		}
	}

	/**
	 * Fetches one batch of friend profiles and appends them to the shared friendsProfiles list,
	 * which GetFriendsTask cleared before starting the batches.
	 */
	private class GetFriendsInfoTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {
				String friendsId = params[0];
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("format", "json");
				parameters.put("uids", friendsId);
				parameters.put("emptyPictures","true");
				parameters.put("fields","first_name,last_name,gender,pic_2,pic_3");
			
				Logger.info("[odnoklassniki] doInBackground:  " + friendsId);
				res = m_api.request("users.getInfo", parameters, null);
			} catch (Exception exc)
			{
				Logger.error("[odnoklassniki] Failed to get friends user info(3): " + exc);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.contains("error_code"))
			{
				Logger.info("[odnoklassniki] Response on users.getInfo: " + result);
				try {
					JSONArray response = new JSONArray(result);
							
					for(int i = 0; i < response.length(); ++i)
					{
						try {
							UserProfile prof = UserProfile.parseOdnoklassnikiProfile(response.getJSONObject(i));
							prof.setUserID(applyGameConst(prof.userID)); //ids are XORed with the game constant
							friendsProfiles.add(prof);
						} catch (JSONException e) {
							Logger.error("[odnoklassniki] friend profile error: " + e.getMessage());
						}
					}				
					// onPostExecute runs on the main thread, so the batches count down one after
					// another; only the batch that brings the count to zero goes on to the
					// invitable-friends step.
					synchronized(this)
					{
						--m_friendsPageLeft;
						if (m_friendsPageLeft == 0)
						{
							new GetInvatableFriendsTask().execute();
						}
					}
				}
				catch(Exception exc)
				{
					// A failed batch reports an error only if it is the last one outstanding; if
					// an earlier batch fails, the later ones still carry on to the
					// invitable-friends step.
					Logger.error("[odnoklassniki] Failed to get friends user info(4): " + exc);
					synchronized(this)
					{
						--m_friendsPageLeft;
						if (m_friendsPageLeft == 0)
							onQueryFriendsError(Globals.sqc_network_error_general_failure);
					}
				}
			}
			else
			{
				Logger.error("[odnoklassniki] Failed to get friends user info(5): empty result");
				synchronized(this)
				{
					--m_friendsPageLeft;
					if (m_friendsPageLeft == 0)
						onQueryFriendsError(Globals.sqc_network_error_general_failure);
				}								
			}
		}
	}	
	
	/**
	 * First step of queryFriends: lists friend network ids, then starts one GetFriendsInfoTask per
	 * batch.
	 */
	private class GetFriendsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String res = null;		
			try {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("format", "json");
				parameters.put("fields","uid");
				
				res = m_api.request("friends.get", parameters, null);
			} catch (Exception exc)
			{
				Logger.error("[odnoklassniki] Failed to get friends user info(1): " + exc);
			}
			return res;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Cleared before the error checks, so a failed query also leaves the list empty.
			friendsProfiles.clear();
			
			if (result != null && !result.contains("error_code"))
			{
			
				try {
					Logger.info("[odnoklassniki] Response on friends.get: " + result);
					JSONArray responseArray = new JSONArray(result);
					if (responseArray.length() == 0)
					{
						Logger.error("[odnoklassniki] Failed to get friends - empty result");
						onQueryFriendsError(Globals.sqc_network_error_general_failure);
					}
					else 
					{
						List<String> friends_id_list = jsonArrayToListOfString(responseArray, m_CountFriendsInPage );
						Logger.info("[odnoklassniki] Response on friends.get(2): " + friends_id_list.toString());
						// Set before any batch task starts, so no batch can bring the counter to
						// zero early.
						m_friendsPageLeft = friends_id_list.size();
						for(String friendsId : friends_id_list)
						{
							new GetFriendsInfoTask().execute(friendsId);
						};
					}
				}
				catch (Exception e) {
					Logger.error("[odnoklassniki] Failed to get friends user info(2): " + e);
					onQueryFriendsError(Globals.sqc_network_error_general_failure);
				}
			}
			else
			{
				Logger.error("[odnoklassniki] Failed to get friends user info: empty result");
				onQueryFriendsError(Globals.sqc_network_error_general_failure);
			}
		}
	}

	/**
	 * Last friends step: marks which of the loaded friends can be invited, based on the friends
	 * the SDK returns for the ANDROID device.
	 */
	private class GetInvatableFriendsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			try {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("format", "json");
				parameters.put("fields","uid");
				parameters.put("devices","ANDROID");
			
				Logger.info("[odnoklassniki] GetInvatableFriendsTask doInBackground");
				res = m_api.request("friends.getByDevices", parameters, null);
			}catch (Exception exc)
			{
				Logger.error("[odnoklassniki] Failed to get invitable friends by devices: " + exc);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.contains("error_code"))
			{
				Logger.info("[odnoklassniki] Response on friends.getByDevices: " + result);
				try {
					// Reset first, so a friend is flagged only if it appears in this response.
					for(UserProfile friend : friendsProfiles)
					{
						friend.setCanBeInvited(false);
					}
					
					JSONArray invitableFriendsArray = new JSONArray(result);	
					for(int i = 0; i < invitableFriendsArray.length(); ++i)
					{
						// The response holds network ids, while the profiles already hold XORed
						// ids, so each id is converted before it is compared.
						String friendId = applyGameConst(invitableFriendsArray.getString(i));
						for(UserProfile friend : friendsProfiles)
						{
							if (friendId.equals(friend.getUserID()))
							{
								friend.setCanBeInvited(true);
							}
						};
					}					
	
					synchronized(this)
					{
						onQueryFriendsComplete();
					};
				}
				catch(Exception exc)
				{
					Logger.error("[odnoklassniki] Failed to get friends.getByDevices: " + exc);
					synchronized(this)
					{
						onQueryFriendsError(Globals.sqc_network_error_general_failure);
					};
				}
			}
			else
			{
				Logger.error("[odnoklassniki] Failed to get invitable friends by devices: empty result");
				onQueryFriendsError(Globals.sqc_network_error_general_failure);
			}
		}
	}
	
	/**
	 * True from the authorization request until the auth listener answers; onResume treats a flag
	 * still set as a failed login.
	 */
	boolean processLogin = false;
	
	OdnoklassnikiAdapter(ACountry activity, NetworkFactory factory)
	{
		super(activity,factory);
		Logger.info("[odnoklassniki] create adapter");
		String app_key;
		
		friendsProfiles =  new ArrayList<UserProfile>();
		
		m_activity = activity;
		
		// Reads the app id and key from the "od" adapter preferences, choosing the dev or live set
		// with useDevServer().
		Bundle b = GameConfig.getSocNetAdapterPreferences("od", useDevServer());
		
		m_app_id = b.getString("app_id");
		app_key = b.getString("app_key");
		
		m_api = Odnoklassniki.createInstance(m_activity,  m_app_id, app_key);
	}

	/**
	 * XOR is its own inverse, so the same call converts network ids to game ids and back. For
	 * example, with a constant of 6, id 5 becomes 3 and 3 becomes 5 again. A non-numeric id makes
	 * Long.parseLong throw NumberFormatException.
	 */
	private String applyGameConst(String aUserId)
	{
		long id = Long.parseLong(aUserId);
		
		return String.valueOf(m_GameConst ^ id); 
	}

	/**
	 * Converts each id in a comma list, trimming spaces and dropping blank items. For example,
	 * "12, ,34" gives two converted ids joined by one comma, with no leading or trailing comma.
	 */
	protected String applyGameConstToCommaSeparated(String aUserIds)
	{
		String []auids = aUserIds.split(",");

		StringBuilder ret_builder = new StringBuilder();
		for(String uid_item : auids)
		{
			String uid = uid_item.trim();
			if (!TextUtils.isEmpty(uid))
			{
				uid = applyGameConst(uid);
				if (ret_builder.length() == 0)
					ret_builder.append(uid);
				else
					ret_builder.append(',').append(uid);
			}
		}
		
		return ret_builder.toString();
	}	
	
	@Override
	public void deInit() {
	}

	@Override
	public String getRequests() {
		return "";
	}

	@Override
	public boolean queryRequests() {
		return false;
	}

	/**
	 * Only starts authorization and returns true straight away; the real outcome arrives later
	 * through onLoginComplete or onLoginError.
	 */
	@Override
	public boolean login(String authenticate_server) {
		Logger.info("[odnoklassniki] start login");
		m_authenticate_server = authenticate_server;
		
		ACountry.odnoklassnikiDelegate.setAuthListener(new OkAuthListener() {
			
			@Override
			public void onSuccess(JSONObject json) {
				try {
					m_access_token = json.getString("access_token");
					Logger.verbose("[odnoklassniki] AuthListener onSuccess: access_token received");
					processLogin = false;
					// Continues the chain to GetCurrentUserTask. A missing access_token is only
					// logged, and processLogin has not been cleared at that point, so onResume
					// will report the failure.
					new GetCurrentUserTask().execute();
				} catch (JSONException e) {
					Logger.error("[odnoklassniki] AuthListener onSuccess exception: " + e.getMessage());
				}
			}
			
			@Override
			public void onError(String error) {
				Logger.verbose("[odnoklassniki] AuthListener onError: " + error );
				onLoginError(Globals.sqc_network_error_general_failure); 
				processLogin=false;
				isLogged = false;
			}
			
			@Override
			public void onCancel(String error) {
				Logger.verbose("[odnoklassniki] AuthListener onCancel: " + error );
				// A user cancel is reported with its own code, distinct from the general failure
				// code used for onError.
				onLoginError(-6); 
				processLogin=false;
				isLogged = false;
			}
		});
			// The redirect is built from the app id and asks for the VALUABLE_ACCESS and
			// APP_INVITE permissions through the WebView OAuth flow.
			m_api.requestAuthorization(m_activity, "okauth://ok"+m_app_id, OkAuthType.WEBVIEW_OAUTH, "VALUABLE_ACCESS", "APP_INVITE");
			processLogin = true;
			setCurrent();
			return true;
		
	}

	@Override
	public void onResume() {
		Logger.info("[odnoklassniki] onResume");
		// Coming back to the activity while authorization is still pending counts as an abandoned
		// login.
		if (processLogin)
		{
			Logger.info("[odnoklassniki] onResume onLoginError");
			onLoginError(Globals.sqc_network_error_general_failure);
			processLogin = false;
		}
	}
	
	/**
	 * Overwrites the SDK site session cookie and syncs it, so the next WebView authorization
	 * cannot reuse the old session, then drops the SDK tokens.
	 */
	@Override
	public boolean logout() {
			CookieManager cookieManager = CookieManager.getInstance();
			String cookie = cookieManager.getCookie("https://connect.ok.ru");
			Logger.info("[odnoklassniki] getcookie before reset: " + cookie);
			cookieManager.setCookie("https://connect.ok.ru", "JSESSIONID=0; Domain=.ok.ru");
			CookieSyncManager.getInstance().sync();
			cookie = cookieManager.getCookie("https://connect.ok.ru");
			Logger.info("[odnoklassniki] getcookie after reset: " + cookie);
		
		m_api.clearTokens();		
		onLogoutComplete();
		return true;
	}

	@Override
	public boolean checkUID(String uid) {
		return !TextUtils.isEmpty(uid);
	}

	@Override
	public HashMap<String, String> getSocialRequest(boolean doClear) {
		return null;
	}

	@Override
	public String getTargetUrl() {
		return "";
	}

	@Override
	public boolean removeSocialRequest(HashMap<String, String> values) {
			return false;
	}

	/**
	 * Expects a game-side id, which is XORed back to a network id before it is sent.
	 */
	@Override
	public boolean inviteFriend(String userId, String message) {
		if (!isLogged || userProfile == null) {
			Logger.info("[odnoklassniki] inviteFriend error, isLogged: " + isLogged + " userProfile: " + userProfile);
			return false;
		}
		new InviteFriendTask().execute(applyGameConst(userId), message);
		return true;		
	}

	@Override
	public boolean isLogged() {
		return isLogged;
	}

	/**
	 * Returns false without querying when not fully logged in; the outcome otherwise arrives
	 * through onQueryFriendsComplete or onQueryFriendsError.
	 */
	@Override
	public boolean queryFriends() {
		Logger.info("[odnoklassniki] query friends..");
		if (!isLogged || userProfile == null) 
		{
			return false;
		}

		new GetFriendsTask().execute();
		return true;		
	}

	@Override
	public int getFlags() {
		return 270;
	}

	@Override
	public boolean sendToWall(HashMap<String, String> values, int[] imageData, int imageWidth, int imageHeight) {
		return false;
	}

	@Override
	public boolean sendScore(String category, int value) {
		return false;
	}

	/**
	 * The query id is sent as text and passed unchanged to the completion or error callback.
	 */
	@Override
	public boolean requestUsersProfiles(String ids, long query_id) {
		if (!isLogged)
			return false;
		
		new GetUsersInfoTask().execute(applyGameConstToCommaSeparated(ids), Long.toString(query_id));
		return true;
	}
	
	@Override
	public boolean loginFanClub(int fan_club)
	{
		boolean ret = false;
		// Only fan club 2 is supported, and it opens fanClubUrl in whatever app handles
		// ACTION_VIEW.
		if (2 == fan_club) {
			if (fanClubUrl.length() == 0) {
				Logger.error("[odnoklassniki] login_fan_club error: fanClubUrl is empty!");
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(fanClubUrl));
				activity.startActivity(i);
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public boolean isFanClubAvailable(int fan_club) {
		return 2 == fan_club && fanClubUrl.length() != 0;
	}
		
	/**
	 * First step after authorization: gets the basic current user profile, whose id then drives
	 * GetCurrentUsersInfoTask.
	 */
	protected final class GetCurrentUserTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String res = null;
			try {
			/*
			 * Getting map of parameters for request
			 */
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("format", "json");
			parameters.put("emptyPictures","true");
			parameters.put("fields","first_name,last_name,gender,pic_2,pic_3");
			
			res = m_api.request("users.getCurrentUser", parameters, null);
			
			} catch (Exception exc)
			{
				Logger.error("[odnoklassniki] Failed to get current user info: " + exc);
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !result.contains("error_code")) {
				Logger.info("[odnoklassniki] Get current user result: : " + result);

				try {
					JSONObject json_data = new JSONObject(result);
					userProfile = UserProfile.parseOdnoklassnikiProfile(json_data);
					Logger.info("[odnoklassniki] PROFILE: " + userProfile.toString());
					// m_uid keeps the raw network id, which requestSqSignature sends to the
					// authenticate server.
					m_uid = userProfile.userID;
					userProfile.avatar = "";
					
					new GetCurrentUsersInfoTask().execute(m_uid); 
				} catch (JSONException e) {
					Logger.error("[odnoklassniki] Failed to get current user info: " + e.getMessage());
					onLoginError(Globals.sqc_network_error_general_failure); 
					isLogged = false;
				}
			}
			else {
				Logger.error("[odnoklassniki] Failed to get current user info: empty result");
				onLoginError(Globals.sqc_network_error_general_failure); 
				isLogged = false;
			}
		}
	} 
	
	/**
	 * Final login step: sends the network uid and SDK access token to the authenticate server,
	 * which replies with the signature, the game user id and the XOR key.
	 */
	public void requestSqSignature() {
		StringBuilder request = new StringBuilder(m_authenticate_server);
		request.append("/get_sq_sig?");
		request.append("api=").append("OD");
		request.append("&uid=").append(m_uid);
		request.append("&access_token=").append(m_access_token);
		request.append("&user_id=").append(m_uid);
		Logger.info("[odnoklassniki] requestSqSignature: uid: " + m_uid);
		new OdnoklassnikiLoginRequest().execute(request.toString());
	}

	/**
	 * Handles the authenticate server reply. Login completes only when there is no HTTP error,
	 * sq_sig is present and the shared preferences exist.
	 */
	private class OdnoklassnikiLoginRequest extends HttpRequestTask {
		private OdnoklassnikiLoginRequest() {
			super();
		}

		@Override
        protected void onPostExecute(JSONResponce result) {
		    JSONObject json_obj = result.getJSONObject();
		    if (result!=null && json_obj!=null)
		    	Logger.info("[odnoklassniki] login request json:"+json_obj.toString());
		    else
		    	Logger.error("[odnoklassniki] login request json is null");
		    if (result.getErrorCode() == 0 
		    	&& (json_obj != null && json_obj.has("sq_sig"))
		    	&& (activity.getSharedPrefs() != null)) 
		    {		    
					Logger.info("[odnoklassniki] login request:"+json_obj.toString());
					// The server signature becomes the inherited accessToken, replacing the SDK
					// token for game use.
					accessToken = json_obj.optString("sq_sig");	
					String id = json_obj.optString("user_id");
					if (!id.isEmpty())
						userProfile.setUserID(id);
					
					// Without an "xor" value, the constant in use before login is kept and login
					// still completes.
					String gameConst = json_obj.optString("xor");
					if (!TextUtils.isEmpty(gameConst))
					{
						m_GameConst = Long.parseLong(gameConst);
					}
					else
					{
						Logger.error("[odnoklassniki] Error getting XOR");
					}
					
					// isLogged is set only after onLoginComplete returns, so code run
					// synchronously from that callback still sees false.
					onLoginComplete();
					isLogged = true;
		    }
		    else
		    { 		
		    	// A well-formed reply without sq_sig is reported as -4 when the server sent an
		    	// error_code and error_msg, and as -9 otherwise; other failures pass the HTTP
		    	// task's own code through.
		    	if (result.getErrorCode() == 0 && (json_obj != null && !json_obj.has("sq_sig")))
		    	{
		    		if (json_obj.has("error_code") && json_obj.has("error_msg"))
		    		{
		    			Logger.error("[odnoklassniki] sq signature getting error: "+ json_obj.optString("error_msg") + " error code: " + json_obj.optInt("error_code"));
		    			result.setErrorCode(-4);
		    		}
		    		else
		    			result.setErrorCode(-9);

		    	}
		    	onLoginError(result.getErrorCode());
				isLogged = false;							
		    }
		} 
	}		
}
