/*
 * Hosts a single GameMain instance and forwards every Android lifecycle callback (create, start,
 * resume, pause, stop, destroy, focus, low memory, activity results) to it and to the
 * social-network, Play Services and Helpshift delegates. onCreate builds the game and, only if its
 * init succeeds, sets up crash reporting (configured from settings.ini), Helpshift, and audio
 * focus. A handler-driven runnable keeps retrying audio focus until it is granted. Static helpers
 * build stacked notifications whose message history lives in SharedPreferences, and that history
 * is cleared when the activity is opened from one of them. Deep-link URLs from the intent reach
 * the game once, guarded by a "used" extra that onPause sets.
 */
package com.ralvanex.acountry;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.fortumo.android.PaymentRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.ralvanex.acountry.socnetapi.AuthDialog;
import com.ralvanex.acountry.socnetapi.FacebookDelegate;
import com.ralvanex.acountry.socnetapi.GooglePlayServicesDelegate;
import com.ralvanex.acountry.socnetapi.JAuthDialog;
import com.ralvanex.acountry.socnetapi.KakaoServiceDelegate;
import com.ralvanex.acountry.socnetapi.OdnoklassnikiDelegate;
import com.ralvanex.acountry.support.HelpshiftSupportDelegateImpl;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.ini4j.Ini;
import org.ini4j.Profile;

/**
 * ACountry - implementation of Android activity, which uses a GameMain instance 
 * also override some callback methods of Android Activity and pass them to GameMain
 **/

public abstract class ACountry extends Activity {
	
	/**
	 * Value of hs_type in openHelpShiftSupportWindow that opens the FAQ screen; any other value,
	 * including HS_CONVERSATION, opens a conversation instead.
	 */
	private static final int HS_FAQ = 0;
	private static final int HS_CONVERSATION = 1; 
	
	/**
	 * Set true in onCreate right after Core.init and before Core.install, so it stays true even if
	 * the install throws; static, so it keeps its value across activity instances in one process.
	 */
	private static boolean HS_INITIALIZED = false;
	/**
	 * Set true when a support window is opened and reset in onResume, so it is true only while the
	 * activity is covered by the support screen it launched.
	 */
	private static boolean hs_opened = false;
	/**
	 * Created only after Core.install succeeds; it stays null otherwise, and every use below
	 * checks for null.
	 */
	private HelpshiftSupportDelegateImpl helpshiftDelegate = null;


	public static boolean	isHSOpened(){
		return hs_opened;
	}

	/**
	 * A null token is only logged. A token is registered only when Helpshift is initialized and
	 * the token is non-empty; otherwise the log says which condition failed. Exceptions from the
	 * SDK are logged and never reach the caller.
	 */
	public void setFCMTokenForHelpshift(String token) {
		try{
			if(token == null){
				Logger.verbose("setFcmTokenForHelpshift tkoen is null");
			}
			else if(HS_INITIALIZED && (!token.isEmpty())) {
				Core.registerDeviceToken(this, token);
				Logger.verbose("Set fcm token for HS success");
			}
			else{
				Logger.info("Set fcm token for HS failed: helpshift is " + (HS_INITIALIZED ? "" : "not ") 
						+ "initialized, and token is " + (token.isEmpty() ? "" : "not ") + "empty...");
			}
		}
		catch(Exception e){
			Logger.error("Set fcm token for HS catch exception: " + e.getMessage());
		}
	}
	
	
	/**
	 * Logs out first so the previous identity is dropped before the new login, and sets the SDK
	 * language before logging in. The login's third argument is passed as an empty string. The
	 * unread-count request runs only if the delegate was created in onCreate.
	 */
	public void loginHelpshiftWithIdentifier(final String user_id, final String farm_name, final String sdk_language) {    	
    	Logger.info("loginHelpshiftWithIdentifier user_id:" + user_id + " farm_name:" + farm_name);
    	Core.logout();
    	Support.setSDKLanguage(sdk_language);
    	Core.login(user_id, farm_name, "");
    	if(helpshiftDelegate !=null){
    		helpshiftDelegate.getNotificationCount();
    	}
    }
	
	public boolean isActiveHelpshiftSession(){
		return Support.isConversationActive();
	}
	
	/**
	 * params must be non-null, since it is iterated and copied. Its entries are copied into an
	 * Object-valued map because Metadata takes that type. The FAQ path also enables search when a
	 * new conversation is started. Always returns true.
	 */
	public boolean openHelpShiftSupportWindow(final int hs_type, final HashMap<String, String> params) {
		hs_opened = true;
		Logger.verbose("[ACTIVITY] openHelpShiftSupportWindow with type: " + hs_type);
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			Logger.verbose("[ACTIVITY] openHelpShiftSupportWindow medata params: " + entry.getKey() + " : " + entry.getValue());
		}
		ApiConfig.Builder configBuilder = new ApiConfig.Builder();
		HashMap<String, Object> userData = new HashMap<String, Object>();
		userData.putAll(params);
		Metadata metadata = new Metadata(userData);
		configBuilder.setCustomMetadata(metadata);
		
		if (hs_type == HS_FAQ) {
			configBuilder.setShowSearchOnNewConversation(true);
			Support.showFAQs(this, configBuilder.build());
        } else {
        	Support.showConversation(this, configBuilder.build());
        }
		
		return true;		
	}
	
	/**
	 * The error dialog always receives an empty parameter map.
	 */
	public boolean openHtmlProviderErrorWindow(final String data)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		return HttpDialog.showProviderError(this, data, params);
	}
	
	/**
	 * Created in onCreate for the games client; null before that, and null when onCreate finished
	 * early because a game already existed.
	 */
	private GooglePlayServicesDelegate gpsDelegate = null;
	public GooglePlayServicesDelegate getGooglePlayServices() {return gpsDelegate;}
	
	public void showGPSErrorMessage(){}
	
	/**
	 * Runs before onCreate and writes the static delegate fields, so each new activity instance
	 * replaces the delegates of the one before it.
	 */
	public ACountry() {
		facebookDelegate = new FacebookDelegate(this);
		odnoklassnikiDelegate = new OdnoklassnikiDelegate();
		kakaoDelegate = new KakaoServiceDelegate(this);
	}
	
	public AuthDialog createAuthDialog() {
		return new JAuthDialog(this);
	}
	
	private long probeCounter = 0;
	/**
	 * Logs only on every 100th call, then resets the counter. Native sizes are divided as doubles
	 * and truncated to whole MiB; for example, 157,286,400 bytes gives 150.
	 */
	private void memoryProbe(){
		probeCounter++;
		if(probeCounter == 100){
			probeCounter = 0;
			Runtime rt = Runtime.getRuntime();
			long native_alloc = (long)(Debug.getNativeHeapAllocatedSize() / 1024.0 / 1024.0);
			long native_avail = (long)(Debug.getNativeHeapSize() / 1024.0 / 1024.0);
			long native_free = (long)(Debug.getNativeHeapFreeSize() / 1024.0 / 1024.0);
			long java_max = rt.maxMemory() / 1024 / 1024;
			long java_total = rt.totalMemory() / 1024 / 1024;
			long java_free = rt.freeMemory() / 1024 / 1024;
			Logger.info("[memory] native alocated:" + native_alloc + " free:" + native_free + " available:"+native_avail);
			Logger.info("[memory]        java max:" + java_max + " free:" + java_free + " total:" + java_total);
		}
	}

	/**
	 * Reads the token that is already cached; if it is non-empty and a game exists, the game
	 * receives it. Returns false on every path.
	 */
	public boolean InitializePushNotifications(){

		final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		if (refreshedToken != null && refreshedToken.length() > 0) {
			Logger.info("[FcmInstanceIDListenerService] already has the refreshedToken: " + refreshedToken);
			GameMain game = GameMain.instance();
			if (game != null)
				game.setGCMRegistrationId(refreshedToken);
		}

		return false;
	}
	
	public void deinitPushNotifications(){
		Logger.info("[GCM] deinitPushNotifications (dummy)");
	}
	
	@Override
	protected void onNewIntent (Intent intent){
		try{
			// Intents built by generateNotification carry this extra, so opening from a
			// notification wipes the stored message history. An intent with no extras throws here,
			// and the catch only logs it.
			if(intent.getExtras().containsKey(ACountry.INTENT_NOTIFICATION)){ 	
				clearNotifications(this);
			}
		}
		catch(Exception e){
			Logger.info("[NOTIFICATIONS] onNewIntent clear notifications exeption: " + e.getMessage());
		}
		Logger.info("[NOTIFICATIONS] onNewIntent");
		super.onNewIntent(intent);
		// setIntent has to come before handleUrl, which reads getIntent(); without it the URL of
		// the earlier launching intent would be examined instead.
		this.setIntent(intent);
		// A started game handles the URL now; a stopped one leaves it to onStart.
		if(game_main != null && !game_main.isStopped()) {
			handleUrl();
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Logger.info("[ACTIVITY] onStart instance=0x"+this);
		if(game_main != null) {
			game_main.onStart();
			handleUrl();
			// call only after game_main.onStart()
			if( facebookDelegate != null ) {
				facebookDelegate.onStart();
			}
			if( kakaoDelegate != null ) {
				kakaoDelegate.onStart();
			}
		}
		Logger.info("[ACTIVITY] done onStart instance=0x"+this);
	}
	
	
	@Override
	public void onRestart() {
		Logger.info("[ACTIVITY] onRestart instance=0x"+this);
		super.onRestart();
	}
	
	public boolean isTablet(Context context) {
		  // Large and xlarge layouts count as tablets.
		  boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		  boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		  return (xlarge || large);
	}
	
	
	
	public void startSplash(){}
	
	/**
	 * Opens Fortumo's payment screen; the payment's status comes back through Fortumo's payment
	 * broadcast (iap.FortumoPaymentReceiver).
	 */
	public void makeFortumoPayment(PaymentRequest request) {
		Logger.info("[ACTIVITY] makeFortumoPayment");
		startActivity(request.toIntent(this));
	}
	
	abstract public String getApplicationName();
	abstract public String getLocalizeApplicationName();
	
	// functions for run HTML dialog
	abstract public boolean openHtmlHelpWindow(final String page, final HashMap<String, String> params);
	abstract public boolean openHtmlSupportWindow(final String page);
	
	/**
	 * Null whenever no game instance exists: before onCreate, after a failed init, or after
	 * onDestroy or forceFinish.
	 */
	public ACountryView getCountryView() {
		return (game_main != null) ? game_main.getCountryView() : null;
	}
	
	public Preferences getSharedPrefs() {
		return (game_main != null) ? game_main.getSharedPrefs() : null;
	}
	
	// return true if back button pressed
	public boolean onBackButtonPressed() {
		// Returns false when there is no game instance.
		return (game_main != null) ? game_main.onBackButtonPressed() : false;
	}
	
	
	
	
	// return true, if all ok and application can start
	public boolean checkCreate(){ 
		return true; 
	}
	
	/**
	 * Returns false before KitKat. Otherwise it looks up the framework bool resource by name: an
	 * id of 0 means the resource does not exist, and any exception also leaves the result false.
	 */
	public boolean areTranslucentBarsAvailable() {
		boolean result = false;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Logger.info("[ACTIVITY] areTranslucentBarsAvailable: no, not supported OS");	
		}
		else
		{
			try {
				int resourceId = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
				if (resourceId == 0) {
					Logger.info("[ACTIVITY] areTranslucentBarsAvailable: no, not found resource");
				}
				else {
					result = getResources().getBoolean(resourceId);
					Logger.info("[ACTIVITY] areTranslucentBarsAvailable: " + (result ? "yes" : "no"));
				}			
			} catch (Exception e) {
				Logger.error("[ACTIVITY] areTranslucentBarsAvailable exception: " + e.toString());
			}
		}
		return result;
	}
	
	/**
	 * Shared by the focus-change callback and the visibility listener, both of which post
	 * mHideRunnable with a 2000 ms delay to re-apply immersive mode.
	 */
	Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
        	hideSystemUi();
        }
    };
    
    /**
     * Immersive flags are applied only where the framework reports translucent decor as enabled.
     */
    private void hideSystemUi() {
    	if(areTranslucentBarsAvailable()) {
    		enableEmmersive();
    	}
    }
	
	private void registerListenerNavigationBarReappears() {
		if(areTranslucentBarsAvailable()) {
    		createListenerNavigationBarReappears();
    	}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
    public void enableEmmersive(){  
		try {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				    | View.SYSTEM_UI_FLAG_FULLSCREEN
				    | View.SYSTEM_UI_FLAG_IMMERSIVE);
		} catch (Exception e) {
			Logger.error("[ACTIVITY] enableEmmersive exception: " + e.toString());
		}   		
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
    public void createListenerNavigationBarReappears() {
    	try {
	        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
	        (new View.OnSystemUiVisibilityChangeListener() {
	            @Override
	            public void onSystemUiVisibilityChange(int visibility) {
	                // Navigation bar reappears !	                
	                if(visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
	                 // The system bars came back; they are hidden again after 2000 ms.
	                 mHideHandler.postDelayed(mHideRunnable, 2000);
	                }
	            }
	        });
	    } catch (Exception e) {
	    	Logger.error("[ACTIVITY] createListenerNavigationBarReappears exception: " + e.toString());
	    }
    }
	
	public boolean getFabricAnswersEnable (){ return answers_enable; }
	public boolean getFabricCrashlyticsEnable (){ return crashlytics_enable; }
	public boolean getFabricDebugMode (){ return debug_mode; }
	
	/**
	 * Defaults before the settings file is read; initCrashlytics resets them to these values and
	 * then overwrites them from settings.ini.
	 */
	private boolean answers_enable = true;
	private boolean crashlytics_enable = true;
	private boolean debug_mode = false;

	public String getStringFromSettings(String section, String key) {
		String result = "";
		try {
			final ApplicationActivityDirectory aad = new ApplicationActivityDirectory(getSharedPrefs(), this);
			final String settings_ini = aad.getDocumentDirectory() + "/settings.ini";
			final Ini ini;
			// try-with-resources closes the reader even when parsing throws.
			try (FileReader reader = new FileReader(settings_ini)) { ini = new Ini(reader); }
			if (ini != null ) {
				final Profile.Section sct = ini.get(section);
				if (sct != null ) {
					final String res = sct.get(key);
					if (res != null) {
						result = res;
					}
				}
			}
		} catch (Exception e) {
			Logger.info("[ACTIVITY] reading settings : section: " + section + " key: " + key + " error: " + e);
		}
		return result;
	}

	/**
	 * Because a missing key reads as "", Answers and Crashlytics stay enabled unless their value
	 * is exactly "0", and debug mode turns on only for exactly "1"; for example,
	 * answers_enable=false still enables Answers. The NDK kit is added only together with
	 * Crashlytics. If both kits are off, Fabric is started with an empty kit array.
	 */
	public void initCrashlytics() {
		this.answers_enable = true;
		this.crashlytics_enable = true;
		this.debug_mode = false;
		try {
			this.answers_enable = !(getStringFromSettings("fabric", "answers_enable").equals("0"));
			this.crashlytics_enable = !(getStringFromSettings("fabric", "crashlytics_enable").equals("0"));
			this.debug_mode = (getStringFromSettings("fabric", "debug_mode").equals("1"));
		}
		catch (Exception e) {
			Logger.info("[ACTIVITY] reading crashlytics settings error: " + e);
		}
		
		Logger.info("[ACTIVITY] init Fabric");
		final List<Kit> kits = new ArrayList<Kit>();
		if (this.answers_enable) {
			Logger.info("[ACTIVITY] will init Fabric with Answers");
			kits.add(new Answers());
		} else {
			Logger.info("[ACTIVITY] Answers is disabled in settings");
		}
		if (this.crashlytics_enable) {
			Logger.info("[ACTIVITY] will init Fabric with Crashlytics");
			kits.add(new Crashlytics());
			kits.add(new CrashlyticsNdk());
		} else {
			Logger.info("[ACTIVITY] Crashlytics is disabled in settings");
		}
		final Fabric fabric = new Fabric.Builder(this)
				.kits(kits.toArray(new Kit[kits.size()]))
				.debuggable(this.debug_mode)
				.build();
		Fabric.with(fabric);
		Logger.info("[ACTIVITY] init Fabric done");
	}
	
	/**
	 * Kept static and created once per process, so it captures the handler that existed before the
	 * first install. Later activity instances reinstall the same object instead of wrapping the
	 * previous wrapper.
	 */
	private static UnhandledExceptionHandler exceptHandler = null;	
	/**
	 * Static HTTP client and connection manager, replaced on every successful onCreate by
	 * initDefaultHttpClient.
	 */
	private static DefaultHttpClient httpClient = null;
    private static ClientConnectionManager httpCm = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("[ACTIVITY] onCreate activity instance=0x"+this);
		
		if( exceptHandler == null ){
			exceptHandler = new UnhandledExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(exceptHandler);
		
		// A game already held by this instance means the activity finishes instead of building a
		// second one.
		if(game_main != null){
			Logger.info("[ACTIVITY] onCreate activity skip, invalid case: have game main");
			this.finish();
		}
		else{
							
			// requestWindowFeature must be called before any content view is set, so it comes
			// first in this branch.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Logger.info("[ACTIVITY] request window features");
			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			hideSystemUi();
			registerListenerNavigationBarReappears();
			
			// A GameMain left over from another activity instance is torn down first, so create
			// always starts from a state with no live game.
			if(GameMain.haveInstance()){ 
				Logger.info("[ACTIVITY] onCreate activity skip, invalid case: failed create game main");
				GameMain.forceFinishPrevInstance(this);
			}
			
			game_main = GameMain.create(this);
			// The keep-screen-on flag follows a game setting and is added only when sleep mode is
			// disabled.
			if(game_main.isDisableSleepMode()){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			
			initDefaultHttpClient();
						
			CookieSyncManager.createInstance(this);
					
			gpsDelegate = new GooglePlayServicesDelegate(this, game_main);
			gpsDelegate.setup(GooglePlayServicesDelegate.CLIENT_GAMES);
						
			// On init failure the game is destroyed and nulled, so every later lifecycle callback
			// skips it. Helpshift, audio focus and mHandler are not set up on this path.
			if(!game_main.init()){
				
				game_main.destroy();
				game_main = null;
			
				Logger.info("[ACTIVITY] onCreate activity skip, invalid case: failed init game main");
				this.finish();
			}
			else{		
				if( facebookDelegate != null ) {
					facebookDelegate.onCreate(savedInstanceState);
				}
				
				try{
					if(getIntent().getExtras().containsKey(ACountry.INTENT_NOTIFICATION)){ 	
						clearNotifications(this);
					}
				}
				catch(Exception e){
					Logger.info("[NOTIFICATIONS] onCreate clear notifications exeption: " + e.getMessage());
				}

				// Runs after the game is created because getStringFromSettings locates
				// settings.ini through the game's shared prefs.
				initCrashlytics();

				// Helpshift
				Logger.info("[ACTIVITY] Initialize Helpshift");

				Core.init(All.getInstance());
				HS_INITIALIZED = true;

				// In-app Helpshift notifications are disabled; both notification icons come from
				// GameConfig.
				InstallConfig installConfig = new InstallConfig.Builder()
						.setEnableInAppNotification(false)
						.setNotificationIcon(GameConfig.getSmallNotificationIcon())
						.setLargeNotificationIcon(GameConfig.getNotificationIcon())
						.build();
				try {
					String hsAppKey = GameConfig.getHelpshiftAppKey();
					String hsDomain = GameConfig.getHelpshiftDomainName();
					String hsAppId = GameConfig.getHelpshiftAppId();
					Logger.verbose("[ACTIVITY] helpshift app_key: " + hsAppKey + " domain: " + hsDomain + " app_id: " + hsAppId);
					// If install throws InstallException, helpshiftDelegate stays null and no
					// support delegate is registered, but HS_INITIALIZED is already true.
					Core.install(getApplication(), hsAppKey, hsDomain, hsAppId, installConfig);
					helpshiftDelegate = new HelpshiftSupportDelegateImpl();
					Support.setDelegate(helpshiftDelegate);
				} catch (InstallException e) {
					Logger.error("[ACTIVITY] Helpshift install call : " + e);
				}

				// Just in case the token is already available...
				String fcmToken = FirebaseInstanceId.getInstance().getToken();
				setFCMTokenForHelpshift(fcmToken);

				Logger.info("[ACTIVITY] Helpshift version 7.3.0");
				// Helpshift end
				
				mHandler = new Handler();
				
				audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);		        
		        afListenerMusic = new AFListener(game_main);
		        
		        try{
			        // On failure the music volume is lowered and notNeedToRequestAudioFocus stays
			        // false, so onResume starts the retry runnable. On success the flag becomes
			        // true and no retries happen.
			        int result = audioManager.requestAudioFocus(afListenerMusic, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			        if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED){
			        			        	
			        	if(game_main != null && game_main.getSoundManager() != null){
			        		game_main.getSoundManager().reduceMusicVolume();
			        	}
			        	else {
		        			Logger.error("[ACTIVITY] null reference[1] for requestAudioFocus");
		        		}
			        	
			        } 
			        else {
			        	notNeedToRequestAudioFocus = true;
			        }
			        
			        Logger.info("[ACTIVITY] requestAudioFocus[1] - " + result);
			     
		        } catch (Exception e) {
		        	Logger.info("[ACTIVITY] requestAudioFocus error: " + e.toString());
		        }
		        
		        Logger.info("[ACTIVITY] " + "onCreate done activity instance=0x"+this);
			}
		}
		
	}
	
	@Override
	public void onResume()
	{
		
		Logger.info("[ACTIVITY] onResume activity instance=0x"+this);
		super.onResume();
		hs_opened = false;
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		
		screenreceiver.setGameMain(game_main);
		registerReceiver(screenreceiver, filter);
		Logger.info("[NOTIFICATIONS] ScreenBroadcast Receiver registered");
		
		// Passing a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
		// registering anything.
		Intent batteryStatus = registerReceiver(null, 
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));		

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1); 
		Logger.info("[BATTERY_STATUS] level= " + level);

		int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		Logger.info("[BATTERY_STATUS] scale= " + scale);
		// The division is skipped when the scale is missing (-1) or 0; for example, level 45 with
		// scale 100 logs 0.45.
		if( scale > 0) {
	      float batteryPct = (float)level/scale;
	      Logger.info("[BATTERY_STATUS] batteryPct= " + batteryPct);
	    }
		
		if( facebookDelegate != null ) {
			facebookDelegate.onResume();
		}
		
		if( game_main != null ) {
			game_main.onResume();
		}
		// Locks on the same listener object as mRunnable so the flag is not read while the
		// runnable updates it. A delay of 0 runs the runnable on the next pass of the main loop.
		synchronized(afListenerMusic){
			if(!notNeedToRequestAudioFocus){
				mHandler.postDelayed(mRunnable,0);
			}
		}
		
		if(helpshiftDelegate != null){
			Logger.info("[ACTIVITY] OnResume called for helpshiftDelegate");
			helpshiftDelegate.onResume();
		}
		
		Logger.info("[ACTIVITY] "+"onResume done activity instance=0x"+this);
	}
	
		/**
		 * Package-private state shared by the lifecycle callbacks and mRunnable;
		 * notNeedToRequestAudioFocus becomes true once focus is held and music is at full volume.
		 */
		GameMain game_main = null;
		AudioManager audioManager;
	    AFListener afListenerMusic;
	    boolean notNeedToRequestAudioFocus = false;
	    
		/**
		 * Retries audio focus. It stops when focus is already held or when there is no game or
		 * sound manager. On a grant with reduced music it restores the volume, plays the "menu"
		 * sample if it loads (-1 means not loaded) and sets the flag. On a refusal it reposts
		 * itself every 500 ms until onPause removes it.
		 */
		private Runnable mRunnable = new Runnable() {
			
			@Override
			public void run() {
				synchronized(afListenerMusic){
					try{
						Logger.info("[ACTIVITY] try to restore audiofocus: audioManager=" + audioManager + "  afListenerMusic="+ afListenerMusic + 
		        				" game_main="+game_main);
						
						if(notNeedToRequestAudioFocus || game_main == null || game_main.getSoundManager() == null){
							return;
						}
						
						int result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
						
						try{
							 result = audioManager.requestAudioFocus(afListenerMusic, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN); 
						} catch(Exception e){
							Logger.info("[ACTIVITY] requestAudioFocus error");
						}
						Logger.info("[ACTIVITY] requestAudioFocus[2] result: - " + result);
						
				        // When focus is granted but the music was never reduced, the flag stays
				        // false and nothing is reposted, so the next onResume tries again.
				        if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
				
			        	    if(game_main.getSoundManager().isMusicVolumeReduced()){
						    	game_main.getSoundManager().restoreMusicVolume(); 
						    	int id = game_main.getSoundManager().loadSample("menu");
						    	if(id != -1) {
						    		game_main.getSoundManager().playSample(id);
								}
								notNeedToRequestAudioFocus = true;
								Logger.info("[ACTIVITY] music and audiofocus restored by timer");
							}
				        	
				        }
				        else {
				        	mHandler.postDelayed(mRunnable, 500);
				        }
					} catch(Exception e) {
						Logger.error("[ACTIVITY] requestAudioFocus or restoreMusicVolume exception: " + e.getMessage());
					}
				}
			}
		};
				
		/**
		 * Static, registered in onResume and unregistered in onPause. Unregistering a receiver
		 * that is not registered throws, and the catch below absorbs that.
		 */
		private static ScreenBroadcastReceiver screenreceiver = new ScreenBroadcastReceiver();
		Handler mHandler;
		
		
		@Override
		public void onPause()
		{
			Logger.info("[ACTIVITY] onPause activity instance=0x"+this);
			super.onPause();

			// Stops the 500 ms audio-focus retry loop while the activity is not in the foreground.
			mHandler.removeCallbacks(mRunnable);
			
			try {
				if(screenreceiver!=null){
					unregisterReceiver(screenreceiver);
				}
				
			} catch (Exception e) {
				Logger.info("[ACTIVITY] onPause: screenreceiver not registered");
				e.printStackTrace();
			}
			
			if( facebookDelegate != null ) {
				facebookDelegate.onPause();
			}
			
			if( game_main != null ) {
				game_main.onPause();
			}

			// Marks the current intent so handleUrl skips it on a later onStart and the same deep
			// link is not processed twice.
			if(getIntent() != null) {
				getIntent().putExtra("used", true);
			}
			
			if(helpshiftDelegate != null){
				Logger.info("[ACTIVITY] OnPause called for helpshiftDelegate");
				helpshiftDelegate.onPause();
			}
			Logger.info("[ACTIVITY] "+"onPause done activity instance=0x"+this);
		}
		
		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			super.onWindowFocusChanged(hasFocus);
			Logger.info("[ACTIVITY] onWindowFocusChanged activity has focus - "+hasFocus);
			
			if( game_main != null ) {
				game_main.onWindowFocusChanged(hasFocus);
			}

			// Each focus change schedules the bars to be hidden again 2000 ms later.
			mHideHandler.postDelayed(mHideRunnable, 2000);
		}
		
		@Override
		public void onLowMemory()
		{
			Logger.info("[ACTIVITY] onLowMemory recieve memory warning activity=0x"+this);
			super.onLowMemory();
			if( game_main != null ) {
				game_main.onLowMemory();
			}
		}
		
		/**
		 * PREFS_TAG is the preferences key for the message history, stored as one string joined
		 * with SPLIT_SEPARATOR; INTENT_NOTIFICATION marks intents that come from a notification.
		 */
		private static String PREFS_TAG = "notifications";
		private static String SPLIT_SEPARATOR = ":::";
		private static String INTENT_NOTIFICATION = "INTENT_NOTIFICATION";

		private final static String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";

		/**
		 * Registered on the application context whenever a notification is built before Android O.
		 * When the user dismisses the notification, it clears the stored history and unregisters
		 * itself.
		 */
		private static final BroadcastReceiver receiver	= new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Logger.info("[NOTIFICATIONS] BroadcastReceiver clear");
				clearNotifications(context);
				context.getApplicationContext().unregisterReceiver(this);
			}
		};
		
		/**
		 * Uses the same preferences file as generateNotification. Putting null removes the key, so
		 * the next notification starts from an empty history.
		 */
		private static void clearNotifications(Context context) {
			Logger.info("[NOTIFICATIONS] clear");
			SharedPreferences prefs = context.getSharedPreferences(GameConfig.getPackageName(), MODE_MULTI_PROCESS);
			try{
				SharedPreferences.Editor editor = prefs.edit();
				if(editor!=null){
					editor.putString(PREFS_TAG, null);
					editor.commit();
				}
			} catch (Exception e) {
				Logger.error("[NOTIFICATIONS] notifications not cleared: " + e.getMessage());
			}
		}
		
		/**
		 * Appends msg to the stored history, builds one notification (an inbox list when more than
		 * one message is stored, big text otherwise) that reopens the app class, posts it under a
		 * fixed id, and, before Android O, stores the trimmed history back. custom_data must be
		 * non-null.
		 */
		public static void generateNotification(Context context, String title, String msg, HashMap<String,String> custom_data, boolean is_remote, boolean sound_on){
			long when = System.currentTimeMillis();
			Intent notificationIntent = new Intent(context, GameConfig.getAppClass());
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			SharedPreferences prefs = context.getSharedPreferences(GameConfig.getPackageName(), MODE_MULTI_PROCESS);
			String notificationsStr = prefs.getString(PREFS_TAG, "");
			String[] notifications = null;
			
			try{
				// For example, a stored "A" gives "A:::B" and splits to ["A","B"]. An empty store
				// gives ":::B", which splits to ["", "B"], and the empty entry is skipped below.
				notificationsStr += SPLIT_SEPARATOR+msg;
				notifications = notificationsStr.split(SPLIT_SEPARATOR);
			} catch(Exception e){
				Logger.error("[NOTIFICATIONS] notify failed, skip generation: " + e.getMessage());
				return;
			}
			
			int notifType = 0;
			// Custom data goes under the remote or the local extra key depending on the source.
			// notification_type is parsed as an integer that selects the custom layout; it
			// defaults to 0.
			if (!custom_data.isEmpty()) {
				if (is_remote) {
					notificationIntent.putExtra(Globals.REMOTE_NOTIFY_CUSTOM_DATA, custom_data);
				} else {					
					notificationIntent.putExtra(Globals.LOCAL_NOTIFY_CUSTOM_DATA, custom_data);	
				}
				if (custom_data.containsKey("notification_type")) {
					notifType = Integer.parseInt(custom_data.get("notification_type"));
					Logger.info("[NOTIFICATIONS] notif_type " + custom_data.get("notification_type")
							+		" integer " + notifType);
				}
			}
            notificationIntent.putExtra(INTENT_NOTIFICATION, true);
            
			// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces
			// its extras, so tapping opens the app with the newest message's data.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			if (sound_on) builder.setDefaults(Notification.DEFAULT_SOUND);
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			int counter = 0;
			// Walks from newest to oldest so the inbox lists recent messages first; counter counts
			// only the non-empty entries.
			for(int i = notifications.length-1; i>=0; --i){
				if(notifications[i].isEmpty()) continue;
				counter++;
				inboxStyle.addLine(notifications[i]);
			}		
			if(counter == 1){
				bigTextStyle.bigText(msg);
			}
			// The delete intent and the history save below are both limited to pre-O devices,
			// where dismissing the notification clears the history.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
				Intent deleteIntent = new Intent(NOTIFICATION_DELETED_ACTION);
				PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context,	0, deleteIntent,	0);
				context.getApplicationContext().registerReceiver(receiver, new IntentFilter(NOTIFICATION_DELETED_ACTION));
				Logger.info("[NOTIFICATIONS] BroadcastReceiver register");
				builder.setDeleteIntent(deletePendingIntent);
			}
			builder.setSmallIcon(GameConfig.getSmallNotificationIcon(), 0)
				.setContentTitle(title)
				.setTicker(msg)
				.setContentText(msg)
				.setWhen(when)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				;
			// With more than one message the notification shows its count and the inbox list; with
			// one it shows msg as big text.
			if(counter > 1){
				builder.setNumber(counter)
					.setStyle(inboxStyle);
			} else {
				builder.setStyle(bigTextStyle);
			}
			if (GameConfig.useLargeNotifyIcon()) {
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), GameConfig.getNotificationIcon()));
			}
			// A custom collapsed layout from GameConfig replaces the standard content only when it
			// is non-null.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				RemoteViews content = GameConfig.getRemoteViews(0, notifType, title, msg);
		    	if (content != null) builder.setContent(content);
		    }

			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Every notification uses one channel with high importance.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				// Creating a channel whose id already exists does not change its importance.
				int importance = NotificationManager.IMPORTANCE_HIGH;
				String channel_id = "channel_01";
				NotificationChannel notificationChannel = new NotificationChannel(channel_id, "channel_1", importance);
				nm.createNotificationChannel(notificationChannel);
				builder.setChannelId(channel_id);
			}
			Notification notification = builder.build();
			// The expanded layout is requested with variant 1, versus 0 for the collapsed one.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				RemoteViews bigContent = GameConfig.getRemoteViews(1, notifType, title, msg);
		    	if (bigContent != null) notification.bigContentView = bigContent;
			}

			// A fixed id makes each new notification replace the previous one, which is why
			// earlier messages are carried in the inbox history.
			int notificationId = 0;
			try{
				nm.notify(notificationId, notification);
			} catch(Exception e) {
				Logger.error("[NOTIFICATIONS] notify failed: " + e.getMessage());
			}
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
				try{
					SharedPreferences.Editor editor = prefs.edit();
					if(editor!=null){
						String array = "";
						// The array is ordered oldest first and the newest 21 entries are kept;
						// e.g. 30 entries keep indices 9 to 29.
						int first = Math.max(0, notifications.length-21);
						for(int i=first; i<notifications.length; i++){
							if(i>first) array += SPLIT_SEPARATOR;
							array += notifications[i];
						}
						editor.putString(PREFS_TAG, array);
						editor.commit();
					}
				} catch (Exception e) {
					Logger.error("[NOTIFICATIONS] notifications not saved: " + e.getMessage());
				}
			}
		}
		
		public void onViewCreated() {
			Logger.info("[ACTIVITY] view is created, instance=0x"+this);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			Logger.info("[ACTIVITY] onActivityResult");
			Logger.info("[ACTIVITY] requestCode: " + requestCode);
			Logger.info("[ACTIVITY] resultCode: " + resultCode);
			super.onActivityResult(requestCode, resultCode, data);
			try{
				if( game_main != null ) {
					game_main.onActivityResult(requestCode, resultCode, data);
				}
				if( gpsDelegate != null ) {
					gpsDelegate.onActivityResult(requestCode, resultCode, data);
				}
				if( facebookDelegate != null ) {
					facebookDelegate.onActivityResult(this, requestCode, resultCode, data);
				}
				
				if(odnoklassnikiDelegate!=null){
					odnoklassnikiDelegate.onActivityResult(requestCode, resultCode, data);
				}
				if(kakaoDelegate!=null){
					kakaoDelegate.onActivityResult(requestCode, resultCode, data);
				}
			}
			catch(Exception e){
				Logger.error("[ACTIVITY] onActivityResult exception :" + e.getMessage());
			}
			Logger.info("[ACTIVITY] onActivityResult done");
		}
		
		
		/**
		 * Static, assigned in the constructor, so they refer to the delegates of the most recently
		 * constructed activity.
		 */
		public static FacebookDelegate facebookDelegate = null;
		public static OdnoklassnikiDelegate odnoklassnikiDelegate = null;
		public static KakaoServiceDelegate kakaoDelegate = null;
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			Logger.info("[ACTIVITY] onSaveInstanceState: " + outState.toString());
	        super.onSaveInstanceState(outState);
	        if( facebookDelegate != null ) {
	        	facebookDelegate.onSaveInstanceState(outState);
	        }
	    }

		Bundle mLastSavedInstanceState = null;
			
		@Override
		public void onStop()
		{					
			Logger.info("[ACTIVITY] OnStop activity instance=0x"+this);

			super.onStop();
			if(helpshiftDelegate != null){
				Logger.info("[ACTIVITY] OnStop called for helpshiftDelegate");
				helpshiftDelegate.onStop();
			}
            
			if( game_main != null ) {
				game_main.onStop();
			}
			if( game_main != null && game_main.isStopped() ) {
				if( facebookDelegate != null ) {
	            	facebookDelegate.onStop();
				}
            }
			if( kakaoDelegate != null ) {
				kakaoDelegate.onStop();
			}
			
			Logger.info("[ACTIVITY] OnStop done activity instance=0x"+this);
		}
		
		@Override
	    public void onDestroy() { 
			Logger.info("[ACTIVITY] onDestroy activity instance=0x"+this);
	        super.onDestroy();
	        if( game_main != null && !game_main.isStopped() ) {
	        	
	        	game_main.onStop();
	        	if( facebookDelegate != null ) {
	        		facebookDelegate.onDestroy();
	        	}
	        }
	        
	        if(gpsDelegate != null) {
	        	gpsDelegate.onDestroy();
	        }
	        
	        try{
	        	if(notNeedToRequestAudioFocus && afListenerMusic != null){
			        audioManager.abandonAudioFocus(afListenerMusic);
					Logger.info("[ACTIVITY] abandonAudioFocus ");
				}
			} catch(Exception e) {
				Logger.info("[ACTIVITY] onPause: abandonAudioFocus error");
			}
					    
	        afListenerMusic = null;
	        
	        if( game_main != null ) {
	        	game_main.destroy();
	        	game_main = null;
            	this.deinitPushNotifications();
   	        }
	       
	        Logger.info("[ACTIVITY] onDestroy done activity instance=0x"+this);
		}
		
		
		/**
		 * Performs the same stop-then-destroy teardown as onDestroy without touching audio focus,
		 * then finishes the activity.
		 */
		public void forceFinish(){
			Logger.info("[ACTIVITY] forceFinish instance=0x"+this);
			if( game_main != null ) {
				if( !game_main.isStopped() ) {
					game_main.onStop();			        	
		        }
				game_main.destroy();
	        	game_main = null;
            	this.deinitPushNotifications();
			}
			finish();	
			Logger.info("[ACTIVITY] done forceFinish instance=0x"+this);
		}
		
		
		public static boolean isSdPresent() {
			return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		}

		/**
		 * Uses external storage when it is mounted, otherwise the data directory. The product is
		 * computed in long; for example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is
		 * above the int range.
		 */
		public Long getStorageFreeSpace() {

			File path = isSdPresent() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();

			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();

			return availableBlocks * blockSize;
		}

		private boolean timerIsEnable = false;
		public void cancelTimer() {
			timerIsEnable = false;
		}

		public void startTimer() {
			timerIsEnable = true;
		}
		
		
		public void OnFatalError(String text){
			Logger.error("[ACTIVITY] fatal error: "+text);
		}
		public void OnMessage(String text){
			Logger.info("[ACTIVITY] message: "+text);
		}
		
		
		
		/**
		 * Captures the default handler that was installed when it was constructed. It logs the
		 * full stack trace, then passes the exception to that handler, or exits with status 1 if
		 * there was none.
		 */
		public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {
	    	
	        private Thread.UncaughtExceptionHandler defaultHandler = null;
	    	
	        public UnhandledExceptionHandler(){
	        	defaultHandler = Thread.getDefaultUncaughtExceptionHandler();	
	        	Logger.info("UncaughtExceptionHandler:"+defaultHandler);
	        }

	        @Override
	        public void uncaughtException(Thread t, Throwable e) {
	            Logger.fatal("ASSERTION (EXCEPTION!!!) JavaUnhandledExceptionHandler, thread: "+t);
	            final Writer result = new StringWriter();
	            final PrintWriter printWriter = new PrintWriter(result);
	            e.printStackTrace(printWriter);
	            String stacktrace = result.toString();
	            printWriter.close();
	     
	            Logger.fatal(stacktrace);                

	            if( defaultHandler != null ) {
	            	defaultHandler.uncaughtException(t, e);
	            } else {
	            	System.exit(1);
	            }   
	        }
	    }
		
		public static boolean mNativeLibIsLoaded = false;	
		
		/**
		 * Registers only the plain http scheme on port 80. The thread-safe connection manager lets
		 * the static client be shared through getDefaultHttpClient.
		 */
		protected void initDefaultHttpClient()
	    {
	        HttpParams params = new BasicHttpParams();
	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

	        httpCm = new ThreadSafeClientConnManager(params, registry);
	        httpClient = new DefaultHttpClient(httpCm, params);
	    }
		public static synchronized DefaultHttpClient getDefaultHttpClient(){
			return httpClient;
		}
		
		/**
		 * return the contents of the asset file
		 * @param assetFileName
		 * @return byte array for the contents of asset file
		 */
		public byte[] getAssetFileBuffer(String assetFileName)
		{
			byte[] buffer = null;
			
			try
			{
				InputStream is = getAssets().open(assetFileName);
				int size = is.available();
				buffer = new byte[size];
				is.read(buffer);
				is.close();
			}
			catch(IOException e)
			{		
				Logger.error("[ASSETS] unable to read: '" + assetFileName + "' " + e.getMessage());				
			}
			
			return buffer;
		}
		
		/**
		 * Skips intents marked "used" by onPause. The game gets the URL first and the platform UI
		 * only if the game declines. Returns whether either one consumed it. Callers must ensure
		 * game_main is non-null.
		 */
		public boolean handleUrl() {
	           boolean used = false;
	           try {
	        	   // check if intent has been used
	        	   if(getIntent() != null && !getIntent().hasExtra("used")) {
	                   Uri uri = getIntent().getData();
	                   if (uri != null) {
	                       String url = uri.toString();
	                       if (url != null) {
	                           Logger.info("[ACTIVITY] url: " + url);
	                           used = game_main.handleUrl(url);
	                           if(!used) {
	                        	   used = game_main.getPlatformUI().handleOpenUrl(url);
	                           }
	                       }
	                   }
	               }
	   			} catch (UnsupportedOperationException e) {
	   				e.printStackTrace();
	   			}
	           return used;
	    }
		
		/**
		 * Passes the flag straight to the game, so game_main must be non-null when this is called.
		 */
		public void setSkipTerminate(boolean skip)
		{
			game_main.setSkipTerminate(skip);
		}
}
