/*
 * Signs the player in to Google Play Games and, when asked, to Google+ through two GoogleApiClient
 * objects. It connects them one at a time and reports the result once to a wrapped login listener.
 * login either succeeds at once, refuses because a stored cancel flag is set, or starts a
 * connection flow. In that flow connectNextClient picks the next requested client that is not yet
 * connected, and onConnected, onConnectionFailed and onActivityResult move it on until
 * succeedSignIn, cancelLogin or giveUp ends it. All steps share the bit sets stateRequested,
 * stateConnected and stateConnecting, and setup must run first so the client objects exist. The
 * class also opens the Games settings, leaderboard, achievement and gift request screens and sends
 * their results to the adapter.
 */
package com.ralvanex.acountry.socnetapi;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.Plus;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.GameMain;
import com.ralvanex.acountry.Globals;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.Preferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Registers itself as both the connection callback and the failure callback of every client it
 * builds. For that reason onConnected and onConnectionFailed cannot tell the clients apart by
 * argument and rely on stateConnecting instead.
 */
public class GooglePlayServicesDelegate extends NetworkDelegate implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	GameMain mGame;
	/**
	 * Overwritten by every show* call and cleared after a reconnect-required result, so only the
	 * adapter of the most recently opened screen hears about its result.
	 */
	NetworkAdapter mAdapter;
	
	private static final String tag = "[GooglePlayServices] ";
	
	/**
	 * Request codes that onActivityResult dispatches on; each must differ from the others for the
	 * dispatch to pick the right branch.
	 */
	static final int RC_RESOLVE = 1001;
	static final int SEND_REQUEST_CODE_INVITE_FRIEND = 10000;

	static final int SHOW_SETTING_ID = 8743;
	static final int SHOW_LEADERBOARDS_ID = 8744;
	static final int SHOW_ACHIEVMENTS_ID = 8745;


	// Values of the stored resolution flag and the preference keys it is kept under.
	private static final int RESOLUTION_DEFAULT = 0;
	/**
	 * Persisted once the user cancels a resolution; while stored, login answers with
	 * sqc_network_error_login_disabled instead of connecting.
	 */
	private static final int RESOLUTION_CANCEL = 1;
	/**
	 * Group key and value name passed to preferences.getInt and setInt for the resolution flag.
	 */
	private static final String KEY_GOOGLE_PLAY_SERVICES = "GooglePlayServices";
	private static final String VAL_RESOLUTION_FLAG = "ResolutionFlag";
	
	// State values (which of our clients are currently connected): GooglePlayServicesClient
	public static final int CLIENT_NONE = 0x00;
	/**
	 * Each client is a single bit so the state fields can hold several at once, e.g. CLIENT_ALL is
	 * 0x03.
	 */
	public static final int CLIENT_GAMES = 0x01;
	public static final int CLIENT_PLUS = 0x02;
	public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS;

	// The clients we request or connect (bitset uses CLIENT_*)
	int stateRequested = CLIENT_NONE;
	
	// The currently connected clients (bitset uses CLIENT_*)
	int stateConnected = CLIENT_NONE;
	
	// The client that is currently being connected (only one at a time)
	int stateConnecting = CLIENT_NONE;
	
	// Flag indicating whether we are signed in
	boolean flagSignedIn = false;
	
	// Flag indicating whether the user has initiated a sign-in flow
	// We shouldn't attempt to resolve problems (if any) until the user has done so
	boolean flagUserInitiatedSignIn = false;
	
	// Flag indicating an ongoing activity result
	// When activity result is in flight we shouldn't auto-start or activity for result
	// i.e. showing resolution dialogs, etc.
	boolean flagExpectingActivityResult = false;
	
	// Stores the resolution flag (in key KEY_GOOGLE_PLAY_SERVICES, val VAL_RESOLUTION_FLAG).
	// It is set to RESOLUTION_CANCEL when the user cancels sign-in, and login is refused
	// while it is set; logout and giving up reset it to RESOLUTION_DEFAULT.
	Preferences preferences;
	
	// Remaining reconnect attempts after a failed sign-in
	int attemptSignIn = 2;
	
	// GamesClient and PlusClient instances
	GoogleApiClient instanceGame = null;
	/**
	 * Built in setup for every call, whatever is requested; logout and logoutGooglePlus call it
	 * without a null check.
	 */
	GoogleApiClient instancePlus = null;

	/**
	 * Filled from the connection hint of the Games client and cleared whenever a new connection
	 * flow starts or the connection is suspended.
	 */
	String invitationId;
	// The result of the last resolution attempt (signin flow)
	ConnectionResult connectionResult = null;
	
	// Group signals from our clients and callbacks
	GPSLoginListener listener;
	
	/**
	 * Null means no connection hint has delivered requests; a delivered but empty list still makes
	 * hasRequests return true.
	 */
	ArrayList<GameRequest> mRequests;
	
	/**
	 * Static, so it is shared by all delegate instances and outlives any one of them;
	 * addSocialRequest keeps it to at most one entry.
	 */
	private final static HashMap<String, String> landingRequest = new HashMap<String, String>();

	interface ResolutionListener {
		void onResolution();
		
		void onCanceled();
	}
	
	// Size of the digital sign of a friend invitation request
	public static final int CLIENT_INVITE_REQ_DIGIT_SIGN_SIZE = 64;
	/**
	 * Lifetime in days given to the gift request intent.
	 */
	private static final int request_default_lifetime = 7;//7 days
	/**
	 * Last generated invite token, appended to the user id in the request payload.
	 */
	private String m_token = "";

	public void setAdapter(NetworkAdapter adapter) {
		mAdapter = adapter;
	}
	
	/**
	 * Both the state bit and the client's own isConnected must be true. For example, if the bit is
	 * still set but the client has dropped, the result is false.
	 */
	public boolean isConnectedPlus() {
		boolean res = false;
		if (instancePlus != null) {
			boolean connected = instancePlus.isConnected();
			res = ((stateConnected & CLIENT_PLUS) != 0) & connected;
		}
		return res;
	}

	public boolean isConnectedGames() {
		boolean res = false;
		if (instanceGame != null) {
			boolean connected = instanceGame.isConnected();
			res = ((stateConnected & CLIENT_GAMES) != 0) & connected;
		}
		return res;
	}
	
	
	// Accessor for the Play Games client object.
	public GoogleApiClient getGoogleGamesClient() {
		return instanceGame;
	}

	public GoogleApiClient getGooglePlusClient() {
		return instancePlus;
	}
	
	/**
	 * Returns a shallow copy, so clearing the shared map afterwards does not empty the caller's
	 * result; doClear makes the read consume the request.
	 */
	public HashMap<String, String> getSocialRequest(boolean doClear){
		HashMap<String, String> tmp = (HashMap<String, String>)landingRequest.clone();
		if(doClear){
			landingRequest.clear();
		}
		return tmp;
	}
	
	public void addSocialRequest(String inviteResponse){
		try{
			// Cleared first so only the latest invite response is kept.
			landingRequest.clear();
			landingRequest.put("invite_response", inviteResponse);
		}catch(UnsupportedOperationException e){
			Logger.error(tag + "unable to add landing request");
		}
	}
	
	public boolean hasRequests() {
		return (mRequests != null);
	}
	
	public void clearRequests() {
		mRequests = null;
	}
	
	public GameMain getGameMain(){
		return mGame;
	}
	
	/**
	 * Only logs a warning when not connected and still returns the cached list, which may be null.
	 */
	public ArrayList<GameRequest> getRequests() {
		if(!instanceGame.isConnected())
			Logger.warn("Warning: getRequests() should only be called when signed in, "
							+ "that is, after getting onSignInSuceeded()");
		return mRequests;
	}
	
	/**
	 * Preferences is initialised here because checkResolution and setResolution read it; the API
	 * clients are not built until setup.
	 */
	public GooglePlayServicesDelegate(ACountry activity, GameMain game) {
		super(activity);
		
		mGame = game;
		preferences = new Preferences(activity);
		preferences.init();
		
		Logger.info(tag + "create delegate");
	}
	
	// GoogleApiClient connection callbacks
	public void onConnected(Bundle connectionHint) {
		Logger.info(tag + "client is connected: " + stateConnecting);
		// stateConnecting names the client whose connect call produced this callback, so its bit
		// is added to the connected set.
		stateConnected |= stateConnecting;
		if(instanceGame !=null && stateConnecting == CLIENT_GAMES)
		{
			if(connectionHint != null) {
				Logger.info(tag + "connection hint provided. Checking for invite.");
				Invitation inv = (Invitation) connectionHint.getParcelable("invitation");
				if (inv != null && inv.getInvitationId() != null) {
					// retrieve and cache the invitation ID
					Logger.info(tag + "connection hint has a room invite");
					invitationId = inv.getInvitationId();
					Logger.info(tag + "invitation ID: " + invitationId);
				}
				// Requests are only replaced when a hint is present; otherwise the earlier list
				// stays.
				mRequests = Games.Requests.getGameRequestsFromBundle(connectionHint);
				if (!mRequests.isEmpty())
				{
					Logger.debug("onConnected: connection hint has " + mRequests.size() + " request(s)");
				}			
			}
		}
		if(instancePlus != null && stateConnecting == CLIENT_PLUS)
		{
			Logger.error(tag + "onConnected recieved: Plus client connection: " + isConnectedPlus());
		}			
		
		// Moves on to the next pending client, or to succeedSignIn when none is left.
		connectNextClient();
	}
	
	public void onConnectionSuspended(int cause) {
		Logger.info(tag + "onConnectionSuspended cause: " + cause);
		// we don't have it right now...
		connectionResult = null;
		
		// Must run before stateConnected is reset, because killConnections only disconnects
		// clients whose bit is still set.
		killConnections(CLIENT_ALL);
		
		// unset signed in flag and reset connection state
		flagSignedIn = false;
		invitationId = null;
		stateConnected = CLIENT_NONE;

		// The listener is told once and dropped, so later callbacks in this flow cannot report
		// again.
		if(listener != null){
			listener.onError(Globals.sqc_network_error_general_failure);
			listener = null;
		}
	}
	
	public void onConnectionFailed(ConnectionResult result) {
		// save the result and resolve the connection failure upon a user click on 'Sign In'
		connectionResult = result;
		Logger.info(tag + "connection is failed. Result: " + result);
		
		if(!flagUserInitiatedSignIn) {
			Logger.info(tag + "since user didn't initiate sign-in, failing now");
			if(listener != null){
				listener.onError(Globals.sqc_network_error_general_failure);
				listener = null;
			}
		} else {
			Logger.info(tag + "since user initiated sign-in, trying to resolve problem");
			resolveConnections();
		}
	}
	
	public boolean isLogged() {
		return flagSignedIn;
	}
	
	/**
	 * Verify that Google Play services is installed and enabled on this device, and
	 * that the version installed on this device is no older than the one required by this client.
	 * Logs the reason if it is not available.
	 * @return true if Google Play services can be used
	 */
	public boolean isGooglePlayServicesAvailable() 
	{
		try
		{
			// Any code other than the three checked, including SERVICE_INVALID, counts as
			// available; giveUp is where SERVICE_INVALID is told apart.
			int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
			if(result == ConnectionResult.SERVICE_MISSING){
				// service is missing.
				Logger.info(tag + "isGooglePlayServicesAvailable not available: SERVICE_MISSING");
			}
			else if(result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
				// service installed but requires an update.
				Logger.info(tag + "isGooglePlayServicesAvailable not available: SERVICE_VERSION_UPDATE_REQUIRED");
			}
			else if(result == ConnectionResult.SERVICE_DISABLED){
				// service installed but disabled in settings.
				Logger.info(tag + "isGooglePlayServicesAvailable not available: SERVICE_DISABLED");
			}
			else{
				Logger.info(tag + "isGooglePlayServicesAvailable result: " + result);
				return true;
			}
		}
		catch (Exception e)
		{
			Logger.info(tag + "isGooglePlayServicesAvailable exception: " + e.getMessage());
		}
		return false;
	}
	
	//login
	public boolean login(LoginListener listener) {
		Logger.info(tag + "login...");
		try
		{
			this.listener = new GPSLoginListener( listener );
			// Resets the request to Games only, dropping any Plus bit added earlier by setup or
			// connectPlusClient.
			stateRequested = CLIENT_GAMES;
			
			if (!isGooglePlayServicesAvailable()) {
				Logger.error(tag + "Google Play Services is not available");

				if(listener != null)
				{
					// Calls the caller's listener directly, not the wrapper, so GPSLoginListener's
					// extra error step does not run here.
					listener.onError(Globals.sqc_network_error_service_unavailable);
					this.listener = null;
				}
				return false;
			}
			else {
				if ( isAuthorized() ) 
				{	
					if(listener != null)
					{
						listener.onComplete();
						this.listener = null;	// to prevent second invocation
					}
					return true;
				}
				else 
				{
					// The stored cancel flag survives restarts; this branch falls through to
					// return false after reporting the error.
					if(checkResolution(RESOLUTION_CANCEL)) 
					{
						Logger.info(tag + "login flag 'cancel connection' is set");
						
						if(listener != null)
						{
							listener.onError(Globals.sqc_network_error_login_disabled);
							this.listener = null;
						}
					}
					else
					{
						// Returning true only means a flow has started; the outcome arrives later
						// through the listener.
						resolutionLogin();
						return true;
					}			
				} // login
			}
		}
		catch (Exception ex) {
			Logger.info(tag + "login exception " + ex.toString());
			flagSignedIn = false; // happens in some cases
			if (listener != null)
			{
				listener.onError(Globals.sqc_network_error_general_failure);
				this.listener = null;
				return false;
			}
		}
		return false;
	}
	
	/**
	 * A set flag alone is not trusted: the client is probed with getCurrentPlayer, and if that
	 * throws, the flag is cleared and both clients are dropped.
	 */
	boolean isAuthorized()
	{
		// if the flag is set..
		if(flagSignedIn)
		{
			Logger.info(tag + "flag 'signed in' is set");
			// ..test it.
			try
			{
				Games.Players.getCurrentPlayer(instanceGame);
				return true; // authorised
			}
			catch (Exception ex)
			{
				Logger.info(tag + "authorize exception " + ex.toString());
				flagSignedIn = false;
				
				killConnections(CLIENT_ALL);
			}
		}
		return false;
	}
	
	void resolutionLogin()
	{
		try
		{
			// Set before anything else so that a failure reported during this flow goes to
			// resolveConnections rather than straight to an error.
			flagUserInitiatedSignIn = true;
			// if we have a pending connection result,
			if(connectionResult != null)
			{
				Logger.info(tag + "continuing pending sign-in flow");
				// and try resolving it
				resolveConnections();
			}
			// nothing to resolve, and no intent pending, so start connections from scratch
			else {
				Logger.info(tag + "starting new sign-in flow");
				startConnections();
			}
		}
		catch (Exception ex) {
			Logger.info(tag + "native onResolution exception " + ex.toString());
			if(listener != null) {
				listener.onError(Globals.sqc_network_error_general_failure);
				listener = null;
			}
		}
	}
	
	/**
	 * Stores the cancel flag so the next login is refused until setFlagLoginCancel(false), logout
	 * or giveUp resets it.
	 */
	void cancelLogin() {
		Logger.info(tag + "cancelLogin");
		connectionResult = null;
		// remember user's choice
		flagUserInitiatedSignIn = false;
		// set resolution flag to cancel
		setResolution(RESOLUTION_CANCEL);
		// disconnect PlusClient (if connected);
		if(stateConnecting == CLIENT_PLUS)
		{
			killConnections(CLIENT_PLUS);
		} else {
			killConnections(CLIENT_ALL);
		}
		if(listener != null) {
			// Same code that the invite screen reports to the adapter when it is cancelled.
			listener.onError(-6);
			listener = null;
		}
	}
	
	public void setFlagLoginCancel(boolean set) {
		setResolution(set ? RESOLUTION_CANCEL : RESOLUTION_DEFAULT);
	}
	
	public boolean getFlagLoginCancel() {
		return checkResolution(RESOLUTION_CANCEL);
	}
	
	/**
	 * Disconnects only the Plus client and leaves the Games sign-in in place; if instancePlus is
	 * null the exception is caught and false is returned.
	 */
	public boolean logoutGooglePlus() {
		Logger.info(tag + "logoutGooglePlus");
		boolean success = false;
		try {
			if(instancePlus.isConnected())
			{
				killConnections(CLIENT_PLUS);
				success = true;
			}
			else {
				Logger.info(tag + "logout PLus: was not connected");
			}
		} catch (Exception e) {
			Logger.error(tag + "logout exception: " + "name: " + e.toString() +", msg: " + e.getMessage());
		}
		return success;
	}
	
	public boolean logout(boolean needSignout) {	
		Logger.info(tag + "logout");
		try {
			connectionResult = null;
			flagSignedIn = false;
			// The default account is cleared only for a Plus client that is both connected and
			// requested.
			if(instancePlus.isConnected() && (stateRequested & CLIENT_PLUS)!= 0){
				Logger.info(tag + "logout: clearDefaultAccount");
				Plus.AccountApi.clearDefaultAccount(instancePlus);
			}else{
				Logger.info(tag + "logout PLus: not clearDefaultAccount");
			}
			if(instanceGame.isConnected() && (stateRequested & CLIENT_GAMES)!= 0 ){
				Logger.info(tag + "logout: signOut");
				// needSignout is false on the reconnect-required paths of onActivityResult, which
				// only disconnect locally.
				if(needSignout) {
					Games.signOut(instanceGame).setResultCallback(new SignOutCompleteListener());
				}
			}
			killConnections(CLIENT_ALL);
		} catch (Exception e) {
			Logger.error(tag + "logout exception: " + "name: " + e.toString() +", msg: " + e.getMessage());
		}
		// Runs last, so callers that want the cancel flag must set it after logout returns, as
		// onActivityResult does.
		setResolution(RESOLUTION_DEFAULT);
		return true;
	}
	
	public void onDestroy() {
		flagSignedIn = false;
		killConnections(CLIENT_ALL);
	}
	
	// Show game settings UI
	public boolean showSettings(NetworkAdapter adapter) {
		if (instanceGame == null) {
			Logger.error(tag + "can't start settings intent: instanceGame is null.");
			return false;
		}else if (!instanceGame.isConnected()) {
			Logger.error(tag + "can't start settings intent: instanceGame not connected.");
			return false;
		}else if(activity == null){
			Logger.error(tag + "can't start settings intent: activity is null.");
			return false;
		}else{
			mAdapter = adapter;
			try
			{
				activity.startActivityForResult(Games.getSettingsIntent(instanceGame), SHOW_SETTING_ID);
				return true;
			}
			catch (Exception e) {
				Logger.error(tag + "failed showSettings: " + e.getMessage());
				return false;
			}
		}
	}
	
	// Show leaderboard UI
	public boolean showLeaderboards(NetworkAdapter adapter) {
		if (instanceGame == null) {
			Logger.error(tag + "can't start leaderboards intent: instanceGame is null.");
			return false;
		}else if (!instanceGame.isConnected()) {
			Logger.error(tag + "can't start leaderboards intent: instanceGame not connected.");
			return false;
		}else if(activity == null){
			Logger.error(tag + "can't start leaderboards intent: activity is null.");
			return false;
		}else{
			mAdapter = adapter;
			try
			{
				activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(instanceGame), SHOW_LEADERBOARDS_ID);
				return true;
			}
			catch (Exception e) {
				Logger.error(tag + "failed showLeaderboards: " + e.getMessage());
				return false;
			}
		}
	}
	
	// Show achievments UI
	public boolean showAchievments(NetworkAdapter adapter) {
		if (instanceGame == null) {
			Logger.error(tag + "can't start achievments intent: instanceGame is null.");
			return false;
		}else if (!instanceGame.isConnected()) {
			Logger.error(tag + "can't start achievments intent: instanceGame not connected.");
			return false;
		}else if(activity == null){
			Logger.error(tag + "can't start achievments intent: activity is null.");
			return false;
		}else{
			mAdapter = adapter;
			try
			{
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(instanceGame), SHOW_ACHIEVMENTS_ID);
				return true;
			}
			catch (Exception e) {
				Logger.error(tag + "failed showAchievments: " + e.getMessage());
				return false;
			}
		}
	}
	
	// Show friends invitation UI
	public boolean showInviteFriends(String msg) {
		return false;
	}
	
	// Posts a score to a leaderboard
	public boolean sendScore(String category, int value) {
		if (instanceGame == null) {
			Logger.error(tag + "sendScore error instanceGame is null");
			return false;
		}
		else if(!instanceGame.isConnected()) {
			Logger.error(tag + "sendScore error instanceGame not connected");
			return false;
		}
		else {
			Logger.info(tag + "sendScore, category: " + category+"value: " + value);
			Games.Leaderboards.submitScore(instanceGame, category, value);
			return true;
		}
	}
	
	/**
	 * Fills one reused buffer on each nextString call with letters drawn by a SecureRandom. The
	 * alphabet holds 26 lower-case and 22 upper-case letters, so each character is one of 48.
	 */
	public final class RandomString {

	    private static final String symbols = "abcdefghijklmnopqrstuvwxyzABCDEFGJKLMNPRSTUVWXYZ";

	    private final Random random = new SecureRandom();

	    private final char[] buf;

	    public RandomString(int length) {
	      // Length zero or below is refused here, so randomString(0) throws
	      // IllegalArgumentException.
	      if (length < 1)
	        throw new IllegalArgumentException("length < 1: " + length);
	      buf = new char[length];
	    }


	    public String nextString() {
	      for (int idx = 0; idx < buf.length; ++idx)
	        buf[idx] = symbols.charAt(random.nextInt(symbols.length()));
	      return new String(buf);
	    }
	  }
	
	/**
	 * Builds a new generator on every call, so callers never share the buffer.
	 */
	public String randomString(int size){
		return new RandomString(size).nextString();
	}
	
	/**
	 * Sends a gift request whose payload is the user id bytes followed directly by the token, with
	 * no separator, using the platform default charset. The result comes back to onActivityResult
	 * under SEND_REQUEST_CODE_INVITE_FRIEND.
	 */
	public boolean showInviteFriends(String userId, String message, NetworkAdapter adapter) {
		mAdapter = adapter;
		try {
			if (this.isConnectedGames()) {
				Logger.info(String.format(tag + "inviteFriend, max payload size: %d",
						Games.Requests.getMaxPayloadSize(getGoogleGamesClient())));
				
				m_token = generateInviteToken();
				Logger.info("INVITE_FRIEND digit_sign(InviteToken): " + m_token);
				
				Intent intent = Games.Requests.getSendIntent(
						getGoogleGamesClient(),
						GameRequest.TYPE_GIFT,
						(userId+m_token).getBytes(),
						request_default_lifetime,
						BitmapFactory.decodeResource(activity.getResources(), GameConfig.getAppIconId()),
						message);
				Logger.info(String.format(tag + "inviteFriend, start request with params: userId(%s), message(%s), lifetime(%d)"
						, userId, message, request_default_lifetime));
				activity.startActivityForResult(intent, SEND_REQUEST_CODE_INVITE_FRIEND);
				return true;
			} else {
				Logger.error(tag + "can't create start request for invite friend");
			}
		} catch (Exception e) {
			Logger.error(tag + "failed inviteFriend: " + e.getMessage());
		}
		return false;
	}
	
	public boolean inviteFriend(String userId, String message, NetworkAdapter adapter) {
		return false;
	}
	
	// Call result from activity
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		Logger.info(tag + "onActivityResult: requestCode:" + requestCode + " responseCode:" + responseCode);
		if (requestCode == SHOW_SETTING_ID || requestCode == SHOW_LEADERBOARDS_ID 
				|| requestCode == SHOW_ACHIEVMENTS_ID) {
			if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED){
				logout(false);
				// Must follow logout, because logout resets the flag to default; the cancel flag
				// then stops the next login until it is cleared.
				setResolution(RESOLUTION_CANCEL);
				if(mAdapter != null){
					mAdapter.nativeNotifyLogout();
					mAdapter = null;
				}
			}
			return;
		} 
		
		if (requestCode == RC_RESOLVE) {
			// Cleared first so that resolveConnections may start another resolution if this result
			// leads to a new failure.
			flagExpectingActivityResult = false;
			if (responseCode == Activity.RESULT_OK) {
				Logger.info(tag + "activity result: responseCode == RESULT_OK. Connecting...");
				// The resolved client is still pending, so connectNextClient connects it again.
				connectNextClient();
			} else if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
				Logger.info(tag + "activity result: responseCode == RESULT_RECONNECT_REQUIRED. Reconnecting...");
				connectCurrentClient();
			} else if (responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED && attemptSignIn != 0) {
				attemptSignIn--;
				Logger.info(tag + "activity result: responseCode == RESULT_SIGN_IN_FAILED. Reconnecting...");
				Logger.info(tag + "remaining attempts - " + attemptSignIn);
				connectCurrentClient();
			} else if (responseCode == Activity.RESULT_CANCELED) {
				// if they CANCEL, they don't want to log in or be signed in
				Logger.info(tag + "activity result: responseCode == RESULT_CANCELED. Disconnecting...");
				cancelLogin();
			} else {
				// something went wrong
				Logger.info(tag + "activity result: responseCode == " + responseCode + ". Giving up...");
				giveUp();
			}
		} else if(requestCode == SEND_REQUEST_CODE_INVITE_FRIEND){
			Logger.info(tag + "activity result: requestCode == SEND_REQUEST_CODE");
			if(mAdapter != null){
				if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
					logout(false);
					setResolution(RESOLUTION_CANCEL);
					if(mAdapter != null){
						mAdapter.nativeNotifyLogout();
						mAdapter = null;
					}
				}else if (responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED ||
						responseCode == 10003 ||
						responseCode == 10004 ||
						responseCode == 10005 ||
						responseCode == 10006 ||
						responseCode == 10007 ||
						responseCode == 10008 ){
					mAdapter.onShowInviteFriendError(-4);
				}else if( responseCode == Activity.RESULT_CANCELED ){
					mAdapter.onShowInviteFriendError(-6);
				}else{
					Logger.info(tag + "inviteFriendComplete...");
					GooglePlayServicesAdapter gpsa = (GooglePlayServicesAdapter)mAdapter;
					if(gpsa != null) {
						gpsa.updateOutboundRequestCounts();
					}
				}
			}else{
				Logger.error(tag + "showInviteFriends mAdapter is null ");
			}
		}
	}
	
	// Call to say which clients you need
	public void setup(int clients) {
		Logger.info(tag + "setting up clients: " + clients);
		stateRequested = clients;
		if( (stateRequested & CLIENT_GAMES) != 0 )
		{
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
			builder.addApi(Games.API);
			builder.addScope(Games.SCOPE_GAMES);
			instanceGame = builder.build();
			Logger.info(tag + "creating Games Client");
		}
		// the Plus client is always created
		{
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
			builder.addApi(Plus.API);
			builder.addScope(Plus.SCOPE_PLUS_LOGIN);
			builder.addScope(Plus.SCOPE_PLUS_PROFILE);
			instancePlus = builder.build();
			Logger.info(tag + "creating Plus Client");
		}
	}

	/**
	 * A missing value reads as RESOLUTION_DEFAULT, so before the first setResolution the cancel
	 * check is false.
	 */
	boolean checkResolution(int flag) {
		int saved_flag = preferences.getInt(KEY_GOOGLE_PLAY_SERVICES, VAL_RESOLUTION_FLAG, RESOLUTION_DEFAULT);
		return (saved_flag == flag);
	}

	void setResolution(int flag) {
		Logger.info(tag + "setResolution: " + flag);
		preferences.setInt(KEY_GOOGLE_PLAY_SERVICES, VAL_RESOLUTION_FLAG, flag);
	}
	
	// Reset connections
	void startConnections() {
		// reset connection to make sure we know what we're connected to
		stateConnected = CLIENT_NONE;
		invitationId = null;
		// With the connected set empty, every requested client counts as pending, Games first.
		connectNextClient();
	}

	void resolveConnections() {
		Logger.info(tag + "trying to resolve connection result: " + connectionResult);
		// Stops a second resolution intent from being started while one is still on screen.
		if(flagExpectingActivityResult) {
			Logger.info(tag + "we're already expecting the result of a previous resolution");
			return;
		}
		// if there is a pending sign-in intent for which there is actually a resolution,
		if(connectionResult != null && connectionResult.hasResolution())
		{
			Logger.info(tag + "result has resolution.");
			try 
			{
				// Set before the intent starts so that a failure arriving in the meantime does not
				// start another resolution.
				flagExpectingActivityResult = true;
				// start the resolution
				connectionResult.startResolutionForResult(activity, RC_RESOLVE);
			} catch (IntentSender.SendIntentException e) {
				// couldn't resolve. Let's try connecting again.
				Logger.info(tag + "caught SendIntentException");
				connectCurrentClient();
			}
		}
		else
		{
			Logger.info(tag + "result has no resolution. Giving up");
			// A failure with no resolution cannot be fixed by the user, so the flow ends.
			giveUp();
		}
	}
	
	void killConnections(int clients) {	
		Logger.info(tag + "killConnections");
		// Only clients marked connected in both the bit set and the client are touched, and each
		// bit is cleared before its disconnect.
		if( isConnectedGames() && (clients & CLIENT_GAMES) != 0 ) {
			stateConnected &= ~CLIENT_GAMES;
			instanceGame.disconnect();
			Logger.info(tag + "disconnecting GamesClient");
		}
		if( isConnectedPlus() && (clients & CLIENT_PLUS) != 0 ) {
			stateConnected &= ~CLIENT_PLUS;
			instancePlus.disconnect();
			Logger.info(tag + "disconnecting PlusClient");
		}
	}
	
	void connectNextClient() {
		// which clients we need to (still) connect to
		int pending = stateRequested & ~stateConnected;
		
		// Also taken when nothing was requested, which makes sign-in succeed at once.
		if(pending == CLIENT_NONE) {
			Logger.info(tag + "all clients now connected. Sign-in successful");
			succeedSignIn();
			return;
		}
		
		if( (pending & CLIENT_GAMES) != 0 && instanceGame != null) {
			// connect to the games client first
			stateConnecting = CLIENT_GAMES;
			Logger.info(tag + "connecting GamesClient");
		} else if ( (pending & CLIENT_PLUS) != 0 && instancePlus != null) {
			// if games client is already connected or not requested, connect + plus
			stateConnecting = CLIENT_PLUS;
			Logger.info(tag + "connecting PlusClient");
		} else {
			// weird state.
			Logger.error(tag + "Not all clients connected");
			// Reached when a pending client has no object, for example when setup did not build
			// it; no listener is called here.
			return;
		}
		
		connectCurrentClient();
	}
	
	void succeedSignIn() {
		Logger.info(tag + "requested clients connected. Sign-in succeeded");
		// set state stuff
		flagSignedIn = true;
		// Cleared so that later connection failures do not open resolution screens until the user
		// signs in again.
		flagUserInitiatedSignIn = false;
		// notify the UI
		if(listener != null){
			listener.onComplete();
			listener = null;
		}
		else {
			Logger.info(tag + "succeedSignIn listener is null");
		}
	}
	
	public void connectPlusClient(LoginListener listener) {
		Logger.info(tag + "connectPlusClient...");
		try 
		{
			this.listener = new GPSLoginListener( listener );
			flagUserInitiatedSignIn = true;
			// After a Games login, connected is 0x01 and requested becomes 0x03, so only the Plus
			// client is connected next.
			stateRequested |= CLIENT_PLUS;
			connectNextClient();
		}
		catch (Exception ex) {
			Logger.info(tag + "connectPlusClient exception " + ex.toString());
			flagSignedIn = false; // happens in some cases
			if (this.listener != null) {
				this.listener.onError(Globals.sqc_network_error_general_failure);
				this.listener = null;
			}
		}
	}
	
	/**
	 * If the chosen client already reports connected, connect is not called, so no onConnected
	 * follows from this call.
	 */
	void connectCurrentClient() {
		if(stateConnecting == CLIENT_GAMES) {
			if(!instanceGame.isConnected()) {
				instanceGame.connect();
				Logger.info(tag + "Games connection started");
			} else {
				Logger.info(tag + "skip connect to Games, already connected");
			}
		} else if (stateConnecting == CLIENT_PLUS)  {
			if(!instancePlus.isConnected()) {
				instancePlus.connect();
				Logger.info(tag + "Plus connection started");
			} else {
				Logger.info(tag + "skip connect to Plus, already connected");
			}
		} else {
			Logger.error(tag + "skip connect, unknown connecting state");
		}
	}

	void giveUp() {
		Logger.info(tag + "give up on connection");
		Logger.info(tag + "SHA1 cert fingerprint: " + new SHA1CertFingerprint());
		
		// Unlike cancelLogin, this resets the flag, so the next login attempts a connection again.
		setResolution(RESOLUTION_DEFAULT);
		
		// Clients are only disconnected when a failure result is stored.
		if(connectionResult!=null)
		{
			killConnections(CLIENT_ALL);
		}
		if(listener != null) {
			// SERVICE_INVALID is reported as the service being unavailable; every other state is a
			// general failure.
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SERVICE_INVALID) {
				listener.onError(Globals.sqc_network_error_service_unavailable);
			} else {
				listener.onError(Globals.sqc_network_error_general_failure);
			}
			listener = null;
		}
	}
	
	/**
	 * Runs when the asynchronous Games sign-out finishes; killConnections only acts on clients
	 * still marked connected, so it disconnects whatever remains.
	 */
	class SignOutCompleteListener implements ResultCallback<Status> {
		public void onResult(Status status) {
			Logger.info(tag + "onSignOutComplete");
			killConnections(CLIENT_ALL);
		}
	}
	
	class SHA1CertFingerprint	{		
		/**
		 * Computed once, when the object is built, through the field initializer.
		 */
		private String fingerprint = getSHA1CertFingerprint();
		
		public SHA1CertFingerprint() {
		}
		
		@Override
		public String toString() {
			return fingerprint;
		}

		String getSHA1CertFingerprint() {
			String s = "(ERROR: package not found)";
			try {
				Signature[] sigs = activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
				// Exactly one signing certificate is required; zero or several give an error text
				// instead of a fingerprint.
				if (sigs.length == 0) {
					s = "ERROR: NO SIGNATURE";
				} else if (sigs.length > 1) {
					s = "ERROR: MULTIPLE SIGNATURES";
				} else {
					// Each digest byte becomes two upper-case hex digits and the pairs are joined
					// by colons, so a 20-byte SHA-1 digest gives 59 characters.
					byte[] digest = MessageDigest.getInstance("SHA1").digest(sigs[0].toByteArray());
					StringBuilder hexString = new StringBuilder();
					for (int i = 0; i < digest.length; ++i) {
						if (i > 0) hexString.append(":");
						byteToString(hexString, digest[i]);
					}
					s = hexString.toString();
				}
			} catch (PackageManager.NameNotFoundException ex) {
			} catch (NoSuchAlgorithmException ex) {
				s = "(ERROR: SHA1 algorithm not found)";
			}
			return s;
		}
		void byteToString(StringBuilder sb, byte b) {
			// Maps the signed byte to 0..255 and splits it into two digits. For example, -1
			// becomes 255, giving hi 15 and lo 15 and so "FF", and 10 gives "0A".
			int unsignedByte = b < 0 ? b + 256 : b;
			int hi = unsignedByte / 16;
			int lo = unsignedByte % 16;
			sb.append("0123456789ABCDEF".substring(hi, hi + 1));
			sb.append("0123456789ABCDEF".substring(lo, lo + 1));
		}
	}
	
	/**
	 * Forwards success unchanged but runs showGPSErrorMessage on the activity before forwarding an
	 * error code.
	 */
	class GPSLoginListener implements NetworkDelegate.LoginListener {

		NetworkDelegate.LoginListener m_listener;

		GPSLoginListener( NetworkDelegate.LoginListener listener ) {
			m_listener = listener;
		}

		@Override
		public void onComplete() {
			m_listener.onComplete();
		}

		@Override
		public void onError(int code) {
			activity.showGPSErrorMessage();
			m_listener.onError(code);
		}
	}
	
	private String generateInviteToken()
	{
		// The millisecond clock is cut to its low 32 bits, so it can be negative, and it is
		// prefixed with "0" before hashing.
		int clock = (int) System.currentTimeMillis();
		String token_with_data = String.format("%s%d", "0", clock);
		String gpg_md5 = NetworkAdapter.md5(token_with_data);
		String key = "INVITE_SIGN_KEY_PLACEHOLDER";
		// The first hash is hashed again together with the key, and the token is the first hash
		// followed by this second hash, so anyone holding the same key can recompute the second
		// part from the first.
		String sig = String.format("%s%s", gpg_md5, key);
		String sig_md5 = NetworkAdapter.md5(sig);
		Logger.info(String.format(tag + "generateInviteToken token_with_data %s\n gpg_md5 %s\n sig_md5 %s"
				, token_with_data, gpg_md5, sig_md5) );
		return String.format("%s%s", gpg_md5, sig_md5);
	}
	
	private int calc_dirty_time()
	{
		int now = (int) System.currentTimeMillis();
		return now + 86400;
	}
}
