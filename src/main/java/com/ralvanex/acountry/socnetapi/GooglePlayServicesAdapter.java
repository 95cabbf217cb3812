/*
 * Connects the game's social-network layer to Google Play Games and Google+, with every call going
 * through the activity's Google Play services delegate. Login is posted to the UI thread, and
 * loginInternal asks the delegate to sign in. On success, loadUserProfile reads the current Games
 * player into userProfile, and onLoginResult reports the outcome. A completed login registers a
 * game-request listener, drains requests the delegate stashed earlier, and loads inbound and
 * outbound gift requests. Inbound gifts are accepted, then decoded into a sender ID and a trailing
 * signature. Friends come page by page from Google+, and profiles by ID come from one Games load
 * per ID, tracked by shared counters.
 */
package com.ralvanex.acountry.socnetapi;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.OnRequestReceivedListener;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.gson.Gson;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Globals;
import com.ralvanex.acountry.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results flow back through the inherited on*Complete and on*Error hooks, and several of those
 * hooks are overridden further down to add request-listener handling.
 */
public class GooglePlayServicesAdapter extends NetworkAdapter
{
	public GooglePlayServicesAdapter(ACountry activity, NetworkFactory factory)
	{
		super(activity, factory);
		Logger.info("[GooglePlayServices] create adapter");
	}

	@Override
	public boolean checkUID(String uid) {
		// TextUtils.isEmpty is true for both null and a zero-length string, so any other string is
		// accepted with no format check.
		return !TextUtils.isEmpty(uid);
	}

	@Override
	public boolean queryFriends()
	{		
		Logger.info("[GooglePlayServices] adapter queryFriends");
		
		// The list is replaced before each query, so results start empty; LoadPlusFriendsListener
		// appends each page to it, and loadPeopleError uses its size to choose between partial
		// success and error.
		friendsProfiles = new ArrayList<UserProfile>();
		
		if (activity.getGooglePlayServices().isConnectedPlus())
		{
			Logger.info("[GooglePlayServices] querying friends from plus client");
			// Order 0 with a null page token asks for the first page; the listener chains further
			// pages itself until the token runs out.
			Plus.PeopleApi.loadVisible(activity.getGooglePlayServices().getGooglePlusClient(), 0, null).setResultCallback(new LoadPlusFriendsListener());
		}
		else
		{
			// With no Plus connection, completion is reported at once with the empty list rather
			// than as an error.
			onQueryFriendsComplete();
			Logger.info("[GooglePlayServices] can't query friends. No connected to Plus");
		}
		// Returns true on both branches; the real outcome arrives only through the completion or
		// error hooks.
		return true;
	}
	 
	@Override
	public boolean inviteFriend(String friendsIDs, String customMessage) {	
		// Only null is rejected here; an empty string is passed through to the delegate.
		if(friendsIDs == null) {				
			Logger.error("[GooglePlayServices] inviteFriend: userId is null");
			return false;
		}
		return activity.getGooglePlayServices().inviteFriend(friendsIDs, customMessage, this);
	}
	
	@Override
	public String getTargetUrl() {
		return "";
	}
	
	/**
	 * Yields null unless the Games client is connected; handleRequest treats a null player as "not
	 * available".
	 */
	Player getCurrentPlayer ()
	{
		Player current_player = null;
		if (activity.getGooglePlayServices().isConnectedGames())
		{
			current_player = Games.Players.getCurrentPlayer(activity.getGooglePlayServices().getGoogleGamesClient());
		}
		return current_player;
	}
	
	/**
	 * Yields null unless Plus is connected, which makes getGooglePlusCurrentUserId return an empty
	 * string.
	 */
	Person getCurrentPerson ()
	{
		Person current_person = null;
		if (activity.getGooglePlayServices().isConnectedPlus())
		{
			current_person = Plus.PeopleApi.getCurrentPerson(activity.getGooglePlayServices().getGooglePlusClient());
		}
		return current_person;
	}
	
	@Override
	public int getFlags()
	{
		// Fixed value that does not depend on connection state.
		return 22846;
	}

	@Override
	public boolean isLogged()
	{
		return activity.getGooglePlayServices().isLogged();
	}	
	
	/**
	 * A failure forwards the delegate's error code unchanged; success does not finish login by
	 * itself but defers to loadUserProfile, which needs a readable Games player.
	 */
	public void loginInternal()
	{
		activity.getGooglePlayServices().login(new NetworkDelegate.LoginListener() {
			
			@Override
			public void onError(int error) {
				Logger.error("[GooglePlayServices] login error: " + error);
				onLoginError(error);
			}
			
			@Override
			public void onComplete()
			{		
				Logger.info("[GooglePlayServices] login completed. Trying to load user profile.");
				loadUserProfile();
			}
		});		
	}
	
	@Override
	public boolean login(String authenticate_server) {
		
		// new Handler() binds to the calling thread's Looper and throws if that thread has none.
		Handler timerHandler = new Handler();
		Runnable timerRunnable = new Runnable() {

		    @Override
		    public void run()
		    {
		    	// The runOnUiThread hop makes loginInternal run on the UI thread whichever Looper
		    	// the handler belongs to.
		    	activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loginInternal();
					}
				});
		    }
		};

		// A zero delay still defers the work until after this call returns, so login reports true
		// before sign-in has even started; authenticate_server is not used.
		timerHandler.postDelayed(timerRunnable, 0);

		return true;
	}
	
	@Override
	public boolean logout()
	{
		boolean res = true;
		Logger.info("[GooglePlayServices] start logout");
			
		// On success the overridden onLogoutComplete runs, which also unregisters the request
		// listener; a failure maps to the general-failure code.
		if (activity.getGooglePlayServices().logout(true))
			onLogoutComplete();
		else
		{
			onLogoutError(Globals.sqc_network_error_general_failure);
			res = false;
		}
		return res;
	}	
	
	@Override
	protected void onLogoutComplete()
	{
		// The base hook runs first, and the listener added in onLoginComplete is removed only
		// while the Games client is still connected.
		super.onLogoutComplete();

		if (activity.getGooglePlayServices().isConnectedGames())
		{
			Games.Requests.unregisterRequestListener(activity.getGooglePlayServices().getGoogleGamesClient());
		}
	}

	@Override 
	public boolean sendScore(String category, int value)
	{
		boolean res = true;
		
		// The delegate answers synchronously, so the hook fires before this method returns;
		// failure uses code -4, the same code the friends query uses.
		if (activity.getGooglePlayServices().sendScore(category, value))
			onSendScoreComplete();
		else
		{
			onSendScoreError(-4);
			res = false;
		}
		return res;
	}

	@Override
	public HashMap<String, String> getSocialRequest(boolean doClear)
	{
		return activity.getGooglePlayServices().getSocialRequest(doClear);
	}
	
	@Override
	public boolean logoutGooglePlus()
	{
		// A successful Google+ sign-out is reported through onLoginComplete, so the override below
		// re-registers the request listener and reloads request counts.
		boolean res = activity.getGooglePlayServices().logoutGooglePlus();
		if(res) {
			Logger.info("[GooglePlayServices] logoutGooglePlus success");
			onLoginComplete();		
		}
		else {
			Logger.info("[GooglePlayServices] logoutGooglePlus fail");
			onLoginError(Globals.sqc_network_error_general_failure);
		}
		return res;
	}
	
	@Override
	public boolean isGooglePlusLogged() {
		return activity.getGooglePlayServices().isConnectedPlus();
	}
	
	
	@Override
	public boolean loginGooglePlus() {
		// When Plus is already connected this returns false and no callback fires; otherwise the
		// adapter is handed to the delegate before the connection attempt.
		boolean res = false;
		if(!activity.getGooglePlayServices().isConnectedPlus()) {
			res = true;
			activity.getGooglePlayServices().setAdapter(this);
			activity.getGooglePlayServices().connectPlusClient(new NetworkDelegate.LoginListener() {
				
				@Override
				public void onError(int error) {
					Logger.error("[GooglePlayServices] login error: " + error);
					onLoginError(error);
				}
				
				@Override
				public void onComplete()
				{		
					Logger.info("[GooglePlayServices] login Plus completed. Trying to load user profile.");
					// Success is judged by a non-empty Google+ user ID, which is empty whenever no
					// current person can be read.
					String gplusId = getGooglePlusCurrentUserId();
					onLoginResult(!gplusId.isEmpty());
				}
			});
		}
		return res;
	}
	
	@Override
	public String getGooglePlusCurrentUserId() {
		// Stays empty when Plus is not connected or no current person is available.
		String uid = "";	
		final Person p = getCurrentPerson();
		if(p != null) {
			uid = parseUserProfilePlus(p).getUserID();
		}	
		Logger.info("[GooglePlayServices] getGooglePlusCurrentUserId: " + uid);
		return uid;
	}

	@Override
	public boolean sendAchievement(HashMap<String, String> values)
	{
		boolean res = false;
		
		Logger.info("[GooglePlayServices] start send achievement");
		
		// Each guard that fails only logs, leaving the result false.
		if (activity.getGooglePlayServices().getGoogleGamesClient() == null)
		{
			Logger.info("[GooglePlayServices] sendAchievement have no game client");
		}
		else if (!activity.getGooglePlayServices().getGoogleGamesClient().isConnected())
		{
			Logger.info("[GooglePlayServices] sendAchievement not connected");
		}
		else
		{
			try
			{
				String og_action = values.get("og_action");
				if (og_action == null)
				{
					Logger.info("[GooglePlayServices] sendAchievement empty action");
				}
				else
				{
					String og_object = values.get("og_object");
					if (og_object == null)
					{
						Logger.info("[GooglePlayServices] sendAchievement empty object");
					}
					else
					{
						Logger.info("[GooglePlayServices] sendAchievement action: " + og_action + ", object: " + og_object);
						
						// check if it's obtaining the badge
						if (og_action.compareTo("obtain") == 0 && og_object.compareTo("badge") == 0)
						{
							String achievementId = values.get("android_item_type_name");
							if (achievementId == null)
							{
								Logger.info("[GooglePlayServices] sendAchievement achievement id is empty");
							}
							else
							{
								// The unlock is fire-and-forget, so true means the call was
								// issued, not that the server confirmed it.
								Games.Achievements.unlock(activity.getGooglePlayServices().getGoogleGamesClient(), achievementId);
								Logger.info("[GooglePlayServices] achievement '" + achievementId + "' is unlocked");
								res = true;
							}
						}
						else
						{
							res = true;
						}
					}
				}
			}
			catch (Exception ex)
			{
				Logger.info("[GooglePlayServices] unlock achievement exception: " + ex.toString());
				res = false;
			}
		}
		
		return res;
	}
	
	@Override
	public boolean syncAchievements(String achievement_ids)
	{
		boolean res = false;
		
		if (activity.getGooglePlayServices().getGoogleGamesClient() == null)
		{
			Logger.info("[GooglePlayServices] syncAchievement have no game client");
		}
		else if (!activity.getGooglePlayServices().getGoogleGamesClient().isConnected())
		{
			Logger.info("[GooglePlayServices] syncAchievement not connected");
		}
		else
		{
			try
			{
				// The result is set to true before parsing. A null input, which Gson maps to null,
				// or malformed JSON ends in the catch and flips it back to false.
				res = true;

				Gson gson = new Gson();
				String ids[] = gson.fromJson(achievement_ids, String[].class);

				// For "[\"a\",\"b\"]" this unlocks a and then b; an exception partway leaves the
				// earlier unlocks issued but still returns false.
				for (String achievementId : ids)
				{
					Games.Achievements.unlock(activity.getGooglePlayServices().getGoogleGamesClient(), achievementId);
				}
			}
			catch (Exception ex)
			{
				Logger.info("[GooglePlayServices] synchronizing achievements exception: " + ex.toString());
				res = false;
			}
		}

		return res;
	}

	@Override
	public boolean sendToWall(HashMap<String, String> values, int[] imageData, int imageWidth, int imageHeight) {
		// Wall posting is not offered on this network.
		return false;
	}

	@Override
	public boolean canShowSettings()
	{
		return true;
	}

	@Override
	public boolean showSettings()
	{
		boolean res = true;
		// Without an activity this logs and returns false; otherwise the delegate's result is
		// returned, with this adapter passed along to it.
		if (activity == null)
		{
			Logger.error("[GooglePlayServices]  showSettings activity is null.");
			res = false;
		}
		else {
			res = activity.getGooglePlayServices().showSettings(this);
		}
		return res;
	}
	
	@Override
	public boolean showLeaderboards()
	{
		boolean res = true;		
		if (activity == null) {
			Logger.error("[GooglePlayServices]  showLeaderboards activity is null.");
			res = false;
		}
		else {
			res = activity.getGooglePlayServices().showLeaderboards(this);
		}
		
		return res;
	}
	
	@Override
	public boolean showAchievments()
	{
		boolean res = true;		
		if (activity == null) {
			Logger.error("[GooglePlayServices]  showAchievments activity is null.");
			res = false;
		}
		else {
			res = activity.getGooglePlayServices().showAchievments(this);
		}
		return res;
	}
	
	@Override
	public boolean showInviteFriends(String userIdFrom, String msg) 
	{
		boolean res = true;		
		if (activity == null) {
			Logger.error("[GooglePlayServices]  showInviteFriends activity is null.");
			res = false;
		}
		else {
			res = activity.getGooglePlayServices().showInviteFriends(userIdFrom, msg, this);
		}
		return res;	
	}

	@Override
	public void deInit()
	{
	}
	
	@Override
	public boolean removeSocialRequest(HashMap<String, String> values) {
		return false;
	}
	
	/**
	 * Reads FLAG_DEBUGGABLE from the installed package's ApplicationInfo; a lookup failure from
	 * getPackageInfo propagates to the caller.
	 */
	public boolean isDebugBuild() throws Exception {
	    PackageManager pm = activity.getPackageManager();
	    PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
	    return (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	@Override
	public boolean setSocnetNoLoginFlag(boolean set)
	{
		// The flag is held by the delegate, and getSocnetNoLoginFlag reads the same value back.
		activity.getGooglePlayServices().setFlagLoginCancel(set);
		return true;
	}
	
	@Override
	public boolean getSocnetNoLoginFlag()
	{
		return activity.getGooglePlayServices().getFlagLoginCancel();
	}
	
	@Override 
	public String getRequests() {
		// Requests are not listed through this method; they arrive through the Games request
		// listener and the social-request queue instead.
		return "";
	}

	@Override
	public boolean queryRequests() {
		return false;
	}
	
	/**
	 * Login succeeds only if Games is connected and a non-null current player parses into
	 * userProfile; a Plus connection alone ends in a login error.
	 */
	public void loadUserProfile()
	{	
		boolean loadResult = false;
		
		if (activity.getGooglePlayServices().isConnectedGames())
		{
			Player current_player = Games.Players.getCurrentPlayer(activity.getGooglePlayServices().getGoogleGamesClient());
			loadResult = loadGameUser(current_player);
			if(loadResult)
				Logger.info("[GooglePlayServices]  loading user profile from game client");
		}
		onLoginResult(loadResult);
		
	}

	
	/**
	 * Both login paths funnel through here, so a success always passes through the overridden
	 * onLoginComplete below.
	 */
	public void onLoginResult(boolean success)
	{
		if (success)
		{				
			onLoginComplete();
		}
		else
		{
			Logger.info("[GooglePlayServices] can't get user profile. No connected clients");
			onLoginError(Globals.sqc_network_error_general_failure);
		}
	}

	/**
	 * The inherited userProfile is overwritten only on success; on a null player or an exception
	 * it keeps its previous value.
	 */
	protected boolean loadGameUser(Player player) {
		boolean result = false;		
		if (player != null) {
			try {
				userProfile = parseUserProfileGame(player);
				result = true;
			}
			catch (Exception ex) {
				Logger.error("[GooglePlayServices]" + " loadGameUser exception: " + ex.getMessage());
			}
		} else {
			Logger.info("[GooglePlayServices] loadGameUser: error occurred while communicating with the games service.");
		}
		
		return result;
	}
	/**
	 * Any exception after construction is logged, and the partly filled profile is still returned.
	 * A null player, for instance, yields a non-null profile with only the empty() reset applied.
	 */
	static public UserProfile parseUserProfileGame(Player player)
	{
		UserProfile profile = null;
		try
		{
			profile = new UserProfile();
			profile.empty();
						
			profile.setUserID(player.getPlayerId());
			profile.setUserFirstName( player.getDisplayName());
			if(player.hasIconImage())
				profile.setAvatar( player.getIconImageUrl());
			profile.setNetworkID("GPG");
			
			Logger.verbose("[GooglePlayServices] games profile: " + profile.getUserID() + " name: " + profile.getUserFirstName());

		}
		catch (Exception e)
		{
			Logger.error("[GooglePlayServices]" + " parseUserProfileGame exception: " + e.getMessage());
		}
		return profile;
	}
	
	/**
	 * A structured given and family name is preferred over the display name. Every gender value
	 * other than MALE is written as "female", and "GS" marks the profile as coming from Google+
	 * rather than Games ("GPG").
	 */
	UserProfile parseUserProfilePlus(Person person)
	{
		UserProfile profile = null;
		try
		{
			profile = new UserProfile();
			profile.empty();						
			
			if(person.hasId())
				profile.setUserID( person.getId());
			
			if(person.hasName()) {
				profile.setUserFirstName( person.getName().getGivenName());
				profile.setUserLastName(person.getName().getFamilyName());
			} else if(person.hasDisplayName())
				profile.setUserFirstName( person.getDisplayName());
			
			if(person.hasNickname())
				profile.setUserAlias( person.getNickname());
			
			if(person.hasGender())
				profile.setGender((person.getGender() == Person.Gender.MALE) ? "male" : "female");
			// The avatar URL is normalised by formattedAvatar to a fixed size.
			if(person.hasImage() && person.getImage().hasUrl()) {
				profile.setAvatar( formattedAvatar(person.getImage().getUrl()));
			}
			
			if(person.hasCurrentLocation()) {
				// The current-location text is stored as the country without any parsing.
				profile.setCountry(person.getCurrentLocation());
			}
			
			profile.setNetworkID("GS");
			
			Logger.verbose("[GooglePlayServices] plus profile: " + profile.getUserID() + " name: " + profile.getUserFirstName());
		}
		catch (Exception e)
		{
			Logger.error("[GooglePlayServices]" + " parseUserProfilePlus exception: " + e.getMessage());
		}
		return profile;
	}		
	
	/**
	 * Strips any query string and appends a fixed size parameter. For example, "a/photo.jpg?sz=50"
	 * becomes "a/photo.jpg?sz=100", and "a/photo.jpg" gains "?sz=100". A null URL throws, which
	 * the caller's catch absorbs.
	 */
	static String formattedAvatar(String url)
	{
		int params_pos = url.indexOf("?");
		if (params_pos != -1)
			url = url.substring(0, params_pos);
		return url + "?sz=100";
	}
	
	/**
	 * Replaced on each requestUsersProfiles call and filled by QueryUsersFromGamesListener as
	 * results arrive.
	 */
	private List<UserProfile> requestedProfiles;
	
	/**
	 * These static counters are shared by all instances and track only one batch at a time: how
	 * many loads were issued and how many have answered. Each new request resets both.
	 */
	static private int queryPlayersIdsCount = 0;
	static private int loadPlayerResultsCount = 0;
	
	@Override
	public boolean requestUsersProfiles(String ids, long query_id)
	{
		requestedProfiles = new ArrayList<UserProfile>();
		Logger.info("[GooglePlayServices] query_users: " + ids);
		
		// "a,b,c" starts three loads and sets the expected count to 3. An empty string splits to a
		// single empty ID, so one load is still issued.
		String[] idsArray = ids.split(",");
		queryPlayersIdsCount = idsArray.length;
		loadPlayerResultsCount = 0;
		for (String player_id : idsArray) {
			// Each callback carries the query ID and the ID that was asked for, so the resulting
			// profile is keyed by the caller's ID.
			Games.Players.loadPlayer(activity.getGooglePlayServices().getGoogleGamesClient(), player_id).setResultCallback(new QueryUsersFromGamesListener(query_id, player_id));
		}
		
		return true;
	}
	
	/**
	 * The payload is the user ID bytes followed by exactly digit_size signature bytes. For a
	 * 10-byte payload and a size of 4, bytes 0–5 become the ID and bytes 6–9 the signature; both
	 * are decoded with the platform default charset.
	 */
	private void getParsedGameRequestData(byte[] payload, String [] parsedData)
	{
		int len = payload.length;
		int digit_size = GooglePlayServicesDelegate.CLIENT_INVITE_REQ_DIGIT_SIGN_SIZE; // It is just size, not length
		byte[] user_id_array = new byte[len - digit_size];
		byte[] sign_array = new byte[digit_size];
		System.arraycopy(payload, 0, user_id_array, 0, len - digit_size); // parse user id
		System.arraycopy(payload, len - digit_size, sign_array, 0, digit_size); // parse digit signature
		parsedData[0] = new String(user_id_array);
		parsedData[1] = new String(sign_array);
	}
	
	/**
	 * Needs the game main object, the current player and the sender. A request the current player
	 * sent itself reports its recipients as an invite completion. A request from someone else is
	 * queued with the delegate as a social request.
	 */
	private void handleRequest(GameRequest request) 
	{
		Logger.info("[GooglePlayServices] handleRequest request id: " + request.getRequestId());
		GameMain game_main = activity.getGooglePlayServices().getGameMain();
		Player current_player = getCurrentPlayer();
		Player sender_player = request.getSender();
		boolean allAvailable = (game_main != null) & (current_player != null) & (sender_player != null);
		if (!allAvailable)
		{
			Logger.error("[GooglePlayServices] handleRequest GameMain is null");
		}
		else 
		{
			final String current_player_id = current_player.getPlayerId();
			final String sender_player_id = sender_player.getPlayerId();
			byte[] payload = request.getData();
			// The payload must be strictly longer than the signature, so the user ID part has at
			// least one byte.
			if (payload.length > GooglePlayServicesDelegate.CLIENT_INVITE_REQ_DIGIT_SIGN_SIZE)
			{
				String [] parsedData = new String[2]; // parsed[0] = user id, parsed[1] = digit signature
				getParsedGameRequestData(payload, parsedData);
				Logger.info("[GooglePlayServices] handleRequest CurrentPlayerId: " + current_player_id + " SenderPlayerId: " + sender_player_id + " ParsedData: " + parsedData[0]);
				if (current_player_id.equals(sender_player_id)) 
				{
					List<Player> recipients = request.getRecipients();
					JSONArray recipientIds = new JSONArray();
					// With no recipients the JSON is {"recipients":[]}, and the completion is
					// still reported.
					if (recipients.size() > 0) {
						Iterator<Player> iterator = recipients.iterator();
						while (iterator.hasNext()) {
							Player recipient = iterator.next();
							recipientIds.put(recipient.getPlayerId());
						}
					}
					JSONObject recipientsJson = new JSONObject();
					try {
						recipientsJson.put("recipients", recipientIds);
						// Only the signature part of the payload travels with the recipient list;
						// the parsed user ID is used just for logging on this branch.
						onShowInviteFriendComplete(recipientsJson.toString(), parsedData[1]);
					} catch (JSONException e) {
						Logger.error("[GooglePlayServices] handleRequest unable to make json for invite_complete ");
					}
					
					Logger.info("[GooglePlayServices] handleRequest list of recipients " + recipientsJson.toString());
				}
				else
				{
					JSONObject inviteResponse = new JSONObject();
					try {
						inviteResponse.put("digit_sign", parsedData[1]);
						// The sender written here is the ID parsed from the payload, not the Games
						// player ID of the request's sender.
						inviteResponse.put("sender", parsedData[0]); 
						// Queued JSON is later read back through getSocialRequest.
						activity.getGooglePlayServices().addSocialRequest(inviteResponse.toString());
						Logger.info("[GooglePlayServices] handleRequest on app start inbound invite from user: "+parsedData[0]+" token: "+parsedData[1]);
						
					} catch (JSONException e) {
						Logger.error("[GooglePlayServices] handleRequest unable to create json for invite_response ");
					}
				}
			}
			else
			{
				Logger.error("[GooglePlayServices] handleRequest payload of received request is less than needed");
			}
		}
	}

	// Loads the inbound gift requests of the current player
	private void updateInboundRequestCounts() 
	{
	   	// Loads inbound gifts ordered with the soonest-expiring first; the callback passes them on
	   	// for acceptance.
	   	PendingResult<Requests.LoadRequestsResult> result_in = Games.Requests
	   			.loadRequests(activity.getGooglePlayServices().getGoogleGamesClient(),	Requests.REQUEST_DIRECTION_INBOUND, GameRequest.TYPE_GIFT, Requests.SORT_ORDER_EXPIRING_SOON_FIRST);
	   	result_in.setResultCallback(mLoadInboundRequestsCallback);
	}
	
	private final ResultCallback<Requests.LoadRequestsResult> mLoadInboundRequestsCallback =
			new ResultCallback<Requests.LoadRequestsResult>() 
	{
		@Override public void onResult(Requests.LoadRequestsResult result) 
		{
			int count = 0;
			GameRequestBuffer buf = result.getRequests(GameRequest.TYPE_GIFT);
			// A missing buffer counts as zero, and nothing is handled.
			if (buf != null) 
			{
				count = buf.getCount();
			}
			if (count > 0) 
			{
				ArrayList<GameRequest> requests = new ArrayList<GameRequest>();
				Iterator<GameRequest> iter = buf.iterator();                
			    while (iter.hasNext()) 
			    {
			    	GameRequest request = iter.next();
			    	Logger.verbose("[GooglePlayServices] inbound request id: "+request.getRequestId());
			    	requests.add(request);
			    }
			    // Inbound gifts are not decoded here; handleRequest runs on them only after
			    // acceptRequests reports success.
			    handleInboundRequests(requests);
			
			}
			Logger.info("[GooglePlayServices] inbound requests count: " + count);
		}
	};

	// Determines if there are new requests sent by current player
	int lastOutboundWishCountFromServer = -1; 
	
	/**
	 * Outbound gifts are compared by count against lastOutboundWishCountFromServer, where -1 means
	 * no baseline has been taken yet.
	 */
	public void updateOutboundRequestCounts()
	{
		
	   	PendingResult<Requests.LoadRequestsResult> result_out = Games.Requests
	   			.loadRequests(activity.getGooglePlayServices().getGoogleGamesClient(), Requests.REQUEST_DIRECTION_OUTBOUND, GameRequest.TYPE_GIFT, Requests.SORT_ORDER_EXPIRING_SOON_FIRST);
	   	result_out.setResultCallback(mLoadOutboundRequestsCallback);
	}
	
//-------------------------------------------------------------------------------------------------------------------------------------------
	private final ResultCallback<Requests.LoadRequestsResult> mLoadOutboundRequestsCallback =
		new ResultCallback<Requests.LoadRequestsResult>() 
	{
		@Override public void onResult(Requests.LoadRequestsResult result) 
		{	
			int count = 0;
			GameRequestBuffer buf = result.getRequests(GameRequest.TYPE_GIFT);
			if (buf != null) 
			{
				count = buf.getCount();
			}
			// Check if at the start this value set to -1
			if (lastOutboundWishCountFromServer == -1)
			{
				// The first result after start only records a baseline, so gifts sent before that
				// point are never handled.
				lastOutboundWishCountFromServer = count;
			}
			
			else
			{
				// Only growth triggers handling; a lower count skips this block but still lowers
				// the baseline below.
				if ( count > lastOutboundWishCountFromServer )
				{
				    	Iterator<GameRequest> iter = buf.iterator();                
				    	int current = 1;
					    while (iter.hasNext()) 
					    {
					    	GameRequest request = iter.next();
					    	
					    	List<Player> recipients = request.getRecipients();
							for (Player recipient : recipients) {
								String status = "pending";
								String rec_id = recipient.getPlayerId();
								if (request.getRecipientStatus(rec_id) == GameRequest.RECIPIENT_STATUS_ACCEPTED) {
									status = "accepted";
								}
								Logger.verbose("[GooglePlayServices] outbound request id: " + request.getRequestId() + " is " + status + " for recipient: " +rec_id);
							}
					    	
							// Positions follow the expiring-soon-first order of the load. With a
							// baseline of 2 and a new count of 3, positions 1 and 2 are only
							// logged, and position 3 goes to handleRequest.
							if (current > lastOutboundWishCountFromServer)
					    		handleRequest(request);
					    	current++;
					    }
				}
				// Updating the baseline after handling keeps the same requests from being handled
				// again on the next reload.
				lastOutboundWishCountFromServer = count;
			}
			// The buffer may be null when the result held no gift list, hence the check before
			// release.
			if (buf != null) buf.release();
			Logger.info("[GooglePlayServices] outbound requests count: " + count);
		}
	};
//-------------------------------------------------------------------------------------------------------------------------------------------		
	
	private OnRequestReceivedListener mRequestListener = new OnRequestReceivedListener() {
	    @Override
	    public void onRequestReceived(GameRequest request) 
	    {
	    	String typeName = "";
	    	// Gifts and wishes both trigger a reload of both directions; any other type returns
	    	// early without reloading.
	    	switch ( request.getType() ) 
	    	{
	    		case GameRequest.TYPE_GIFT:
	    			typeName = "gift";
	    			Logger.verbose("[GooglePlayServices] onRequestReceived type: " + typeName + " requestId: " + request.getRequestId());
	    			break;
	    		case GameRequest.TYPE_WISH:
	    			typeName = "wish";
	    			Logger.verbose("[GooglePlayServices] onRequestReceived type: " + typeName + " requestId: " + request.getRequestId());
	    			break;
	    		default:
	    			typeName = "unknown";
	    			Logger.verbose("[GooglePlayServices] onRequestReceived type: " + typeName + " requestId: " + request.getRequestId());
	    			return;
	    	}	    	
	    	// Inbound reload accepts new gifts, and outbound reload handles newly sent ones by
	    	// count.
	    	updateInboundRequestCounts();
	    	updateOutboundRequestCounts();
	    }

	    @Override
	    public void onRequestRemoved(String requestId)
	    {
	    	Logger.info("[GooglePlayServices] onRequestRemoved RequestId: " + requestId);
	    }	   
	};
	
	/**
	 * A null list is ignored.
	 */
	void handleInboundRequests(ArrayList<GameRequest> requests)
	{
		if (requests != null)
		{
			acceptInboundRequests(requests);
		}
	}
	private void acceptInboundRequests(ArrayList<GameRequest> requests) 
	{
		// Collect the request ids and map them to their requests
		final HashMap<String, GameRequest> gameRequestMap = new HashMap<String, GameRequest>();
		ArrayList<String> requestIds = new ArrayList<String>();
        for (GameRequest request : requests) 
        {
            final String requestId = request.getRequestId();
        	requestIds.add(requestId);
        	gameRequestMap.put(requestId, request);
        }
        
        // Acceptance is asynchronous. Only successfully accepted gifts reach handleRequest;
        // accepted wishes go no further.
        Games.Requests.acceptRequests( activity.getGooglePlayServices().getGoogleGamesClient(), requestIds
        ).setResultCallback(
            new ResultCallback<Requests.UpdateRequestsResult>()
            {
	            @Override
	            public void onResult(Requests.UpdateRequestsResult result)
	            {
	                for (String requestId : result.getRequestIds())
	                {
	                    // Handle only the requests that were accepted successfully
	                    if (gameRequestMap.containsKey(requestId) && result.getRequestOutcome(requestId) == Requests.REQUEST_UPDATE_OUTCOME_SUCCESS)
	                    {
	                    	int type = gameRequestMap.get(requestId).getType();
	                    	switch (type)
	                    	{
	                    		case GameRequest.TYPE_GIFT:
	        	                	handleRequest(gameRequestMap.get(requestId) );
	        	                    break;
	                    		default:
	                    	}
	                    	// Runs once per successful acceptance, so accepting three requests
	                    	// starts three inbound reloads.
	                    	updateInboundRequestCounts(); // Reloads the inbound requests after accepting
	        	        }                    
	        	    }
	        	}
	    	}
		);
	}
	
	/**
	 * Registers the listener before the base hook runs. Requests stashed by the delegate are
	 * handled once and then cleared so they are not handled twice, and both directions are loaded
	 * to set the outbound baseline.
	 */
	@Override
	protected void onLoginComplete()
	{
		Games.Requests.registerRequestListener(activity.getGooglePlayServices().getGoogleGamesClient(), mRequestListener);
		if (activity.getGooglePlayServices().hasRequests())
		{
			handleInboundRequests(activity.getGooglePlayServices().getRequests());
			activity.getGooglePlayServices().clearRequests();
		}
		updateInboundRequestCounts();
		updateOutboundRequestCounts();
		super.onLoginComplete();
	}
//------------------------------------------------------------------------------------------------------------------------------------------	
	class QueryUsersFromGamesListener implements ResultCallback<Players.LoadPlayersResult>
	{
		/**
		 * The query ID is echoed as a string to both the completion and error hooks.
		 */
		private long m_query_id = 0;
		private String requestedPlayerId = "";
		
		public QueryUsersFromGamesListener(long query_id, String player_id)
		{
			m_query_id = query_id;
			requestedPlayerId = player_id;
		}
		@Override
		public void onResult(Players.LoadPlayersResult result)
		{		
			// Every result counts, success or failure, so the completion check below fires once
			// every issued load has answered.
			loadPlayerResultsCount++;
			
			if (result.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS)
			{
				PlayerBuffer buffer = result.getPlayers();
				if(buffer.getCount() > 0) {
					Player p = buffer.get(0);
					UserProfile profile = parseUserProfileGame(p);
					// The profile's ID is overwritten with the one requested, so the caller can
					// match it to the ID it sent.
					profile.setUserID(requestedPlayerId);
					requestedProfiles.add(profile);
				}
				buffer.release();						
			}
			else
			{
				Logger.error("[GooglePlayServices] QueryUsersFromGames result: " + result.getStatus().getStatusCode());
				// Errors are reported per failed load, yet the batch can still complete later.
				// With three IDs and one failure, the caller gets an error at once and then a
				// completion with two profiles.
				onUsersProfilesRequestError(result.getStatus().getStatusCode(), Long.toString(m_query_id));
			}
			if(loadPlayerResultsCount == queryPlayersIdsCount) {
				// Code 0 is reported when no profile loaded at all.
				if(requestedProfiles.size() == 0)
					onUsersProfilesRequestError(0, Long.toString(m_query_id));
				else {
					if(requestedProfiles.size() !=  queryPlayersIdsCount) {
						Logger.error("[GooglePlayServices] сould not load all friends");
					}
					onUsersProfilesRequestComplete(requestedProfiles, Long.toString(m_query_id));
				}
			}
			
		}		
	}
//------------------------------------------------------------------------------------------------------------------------------------------
	class LoadPlusFriendsListener implements ResultCallback<People.LoadPeopleResult>
	{
		@Override
		public void onResult(People.LoadPeopleResult peopleData)
		{			
			// On success each person on the page is parsed and appended before the next page is
			// requested; any other status goes to loadPeopleError.
			if(peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) 
			{
				Logger.verbose("[GooglePlayServices] LoadPlusFriendsListener onPeopleLoaded: CommonStatusCodes.SUCCESS");
				PersonBuffer personBuffer = peopleData.getPersonBuffer();
				try {
					int count = personBuffer.getCount();
					
					for (int i = 0; i < count; i++) {
						UserProfile profile = parseUserProfilePlus(personBuffer.get(i));
						friendsProfiles.add(profile);
					}
		
					loadNextPage(peopleData.getNextPageToken());
				}
				catch (Exception ex) {
					Logger.error("[GooglePlayServices] onPeopleLoaded exception: " + ex.getMessage());
					loadPeopleError();
				}
				finally {
					// The buffer is closed after the next page request has been issued, whether
					// parsing succeeded or threw.
					personBuffer.close();
				}				
			}
			else {
				Logger.error("[GooglePlayServices] load friend error: " + peopleData.getStatus().getStatusCode());
				loadPeopleError();
			}
		}
		
		private void loadNextPage(String nextPageToken) {
			try {
				// A non-empty token means more pages remain; the same listener is reused, so pages
				// keep accumulating in friendsProfiles.
				if(nextPageToken != null  &&  nextPageToken.length() != 0 ) {
					if (activity.getGooglePlayServices().isConnectedPlus()) {
						Plus.PeopleApi.loadVisible(activity.getGooglePlayServices().getGooglePlusClient(), 0, nextPageToken).setResultCallback(this);
						Logger.info("[GooglePlayServices] continue loading friends from plus client page token: " + nextPageToken);
					}
					else {
						Logger.error("[GooglePlayServices] loading friends from next page error: plus client is null or not connected");
						loadPeopleError();
					}
				}
				else {
					loadPeopleComplete();
					Logger.info("[GooglePlayServices] friends are loaded");
				}
				
			} 
			catch (Exception ex) {
				Logger.error("[GooglePlayServices] loading friends from next page exception: " + ex.getMessage());
				loadPeopleError();
			}
		}
		
		private void loadPeopleComplete(){
			onQueryFriendsComplete();
		}
		
		/**
		 * If some friends loaded, the partial list is reported as complete; only an empty list
		 * yields error -4.
		 */
		private void loadPeopleError(){
			if (friendsProfiles.size() != 0) {
				onQueryFriendsComplete();
				Logger.info("[GooglePlayServices] WARNING!!! сould not load all friends");
			}
			else
				onQueryFriendsError(-4);
		}
	}
}
