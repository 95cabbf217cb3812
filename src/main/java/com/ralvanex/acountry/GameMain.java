/*
 * Connects the Android activity to the native engine. create makes the single static instance.
 * init then builds preferences, sound, platform UI and the view, starts the engine with the
 * documents directory, and registers the purchase, social network, ad and statistics objects with
 * it. Lifecycle, touch, surface and screen events are forwarded to native calls, and the engine
 * talks back through the Natives listener. Frames are drawn on the main looper by mFrame, which
 * runs only between onResume and onPause.
 */
package com.ralvanex.acountry;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.ralvanex.acountry.socnetapi.NetworkFactory;

/**
 * The game inside an ACountry activity: creates the view, the sound and the services the engine
 * uses, hands the activity's lifecycle to the native engine and listens to its events.
 * One instance lives at a time.
 */
public class GameMain implements Natives.EventListener {

	/**
	 * Set by create, and cleared by forceFinishPrevInstance or by destroy on the same object;
	 * instance() hands it to code that has no reference.
	 */
	private static GameMain sInstance = null;

	private final ACountry mActivity;
	private ACountryView mView = null;
	private Preferences mPrefs = null;
	private SoundManager mSoundManager = null;
	private PlatformUI mPlatformUI = null;
	private NetworkFactory mNetworkFactory = null;
	private CinemaVideoView mVideoView = null;
	private InAppPurchase mInAppPurchase = null;
	AdManager mAdManager = null;
	Statistics mStatistics = null;
	GoogleAnalitics mGoogleAnalitics = null;
	com.ralvanex.acountry.statistics.Statistics mStatisticsServices = null;

	private boolean mStopped = false;
	private boolean mRunning = false;

	/**
	 * Frames are posted to the main looper, so rendering shares a thread with the activity's
	 * callbacks.
	 */
	private final Handler mFrameHandler = new Handler(Looper.getMainLooper());
	/**
	 * Wrapped as a Runnable so runWithContext can run the native draw while the EGL context is
	 * current.
	 */
	private final Runnable mRenderEngine = new Runnable() {
		@Override
		public void run() {
			nativeRender();
		}
	};
	// Draws one frame while the game runs on a ready surface, then schedules the next one.
	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			// Checked first, so a post still queued when onPause clears the flag draws nothing and
			// ends the chain.
			if (!mRunning) {
				return;
			}
			if (mView != null && mView.isReady()) {
				mView.runWithContext(mRenderEngine);
				mView.swap();
			}
			// Reposts itself after a fixed 1000 / FPS_LIMIT ms, using integer division (a limit of
			// 30 gives 33 ms); draw time is added on top, so the real rate stays at or below the
			// limit.
			mFrameHandler.postDelayed(this, 1000 / GameConfig.FPS_LIMIT);
		}
	};

	private GameMain(ACountry activity) {
		mActivity = activity;
	}

	public static GameMain create(ACountry activity) {
		// Overwrites any earlier instance without destroying or finishing it.
		sInstance = new GameMain(activity);
		Logger.info("[GameMain] created for activity 0x" + activity);
		return sInstance;
	}

	public static GameMain instance() {
		return sInstance;
	}

	public static boolean haveInstance() {
		return sInstance != null;
	}

	/**
	 * Ends the activity of the game that still lives, so that a new activity can start its own.
	 */
	public static void forceFinishPrevInstance(ACountry activity) {
		// The previous game is finished only when it belongs to a different activity; either way
		// the static reference is dropped, so the next create starts fresh.
		if (sInstance != null && sInstance.mActivity != activity) {
			Logger.info("[GameMain] force finish previous activity 0x" + sInstance.mActivity);
			sInstance.mActivity.forceFinish();
		}
		sInstance = null;
	}

	public boolean init() {
		Logger.info("[GameMain] init");
		// Set before nativeInit runs, so the listener is in place while the engine starts up.
		Natives.setListener(this);

		mPrefs = new Preferences(mActivity);
		// Must run before any getInt or setInt, since it opens the shared preferences.
		mPrefs.init();
		mSoundManager = new SoundManager(mActivity);
		mPlatformUI = new PlatformUI(mActivity);

		mView = new ACountryView(mActivity, this);
		mView.init();
		// The view is put on screen before the library check, so the activity has content even
		// when init then fails.
		mActivity.setContentView(mView);
		mActivity.onViewCreated();

		// Without the engine library every native call would fail, so init stops here before
		// making any.
		if (!ACountry.mNativeLibIsLoaded) {
			Logger.error("[GameMain] init failed: the engine library is not loaded");
			return false;
		}
		String documents = new ApplicationActivityDirectory(mPrefs, mActivity).getDocumentDirectory();
		if (!nativeInit(mActivity, documents)) {
			Logger.error("[GameMain] init failed: the engine refused to start");
			return false;
		}
		// In-app purchase: Amazon builds sell through Amazon, the others through Google Play.
		mInAppPurchase = new InAppPurchase(mActivity, mPrefs, GameConfig.isBuildAmazon() ? 2 : 0);
		nativeRegisterInAppPurchase(mInAppPurchase);

		// social networks: the engine creates their adapters through the factory
		mNetworkFactory = new NetworkFactory(mActivity);
		nativeRegisterNetworkFactory(mNetworkFactory);

		// ads and statistics: the engine starts and feeds them
		mAdManager = new AdManager();
		mStatistics = new Statistics(mActivity);
		mGoogleAnalitics = new GoogleAnalitics(mActivity);
		mStatisticsServices = new com.ralvanex.acountry.statistics.Statistics(mActivity);
		nativeRegisterStatistics(mAdManager, mStatistics, mGoogleAnalitics, mStatisticsServices);
		Logger.info("[GameMain] init done");
		return true;
	}

	public void destroy() {
		Logger.info("[GameMain] destroy");
		mRunning = false;
		// The pending frame is removed after the flag is cleared, so no draw runs on the view
		// released below.
		mFrameHandler.removeCallbacks(mFrame);
		if (mView != null) {
			mView.release();
		}
		if (mSoundManager != null) {
			mSoundManager.release();
		}
		if (mInAppPurchase != null) {
			mInAppPurchase.destroy();
		}
		// Skipped when the library never loaded, because nativeInit never ran in that case.
		if (ACountry.mNativeLibIsLoaded) {
			nativeDestroy();
		}
		// Only the current instance clears the static reference and the listener, so destroying an
		// old game does not detach a newer one.
		if (sInstance == this) {
			sInstance = null;
			Natives.setListener(null);
		}
	}

	public boolean isStopped() {
		return mStopped;
	}

	public void onStart() {
		Logger.info("[GameMain] onStart");
		mStopped = false;
		nativeStart();
	}

	public void onResume() {
		Logger.info("[GameMain] onResume");
		nativeResume();
		if (mNetworkFactory != null) {
			mNetworkFactory.onResume();
		}
		// Uses mSoundManager without a null check, so onResume and onPause rely on init having run
		// first.
		mSoundManager.getMusic().resumeMusic();
		// The flag is set before posting so the first mFrame run draws; removing first keeps a
		// repeated onResume from starting a second frame chain.
		mRunning = true;
		mFrameHandler.removeCallbacks(mFrame);
		mFrameHandler.post(mFrame);
	}

	public void onPause() {
		Logger.info("[GameMain] onPause");
		// Cleared before the native pause, so no frame is drawn while the engine is paused.
		mRunning = false;
		mFrameHandler.removeCallbacks(mFrame);
		mSoundManager.getMusic().pauseMusic();
		nativePause();
	}

	public void onStop() {
		Logger.info("[GameMain] onStop");
		mStopped = true;
		nativeStop();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		nativeWindowFocusChanged(hasFocus);
	}

	public void onLowMemory() {
		nativeLowMemory();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("[GameMain] onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
		// Every result goes to both the network factory and the purchase object, whatever its
		// request code.
		if (mNetworkFactory != null) {
			mNetworkFactory.onActivityResult(requestCode, resultCode, data);
		}
		if (mInAppPurchase != null) {
			mInAppPurchase.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * @return true when the game took the back press
	 */
	public boolean onBackButtonPressed() {
		return nativeBackPressed();
	}

	/**
	 * @return true when the game took the URL
	 */
	public boolean handleUrl(String url) {
		return nativeHandleUrl(url);
	}

	/**
	 * Screen on, screen off and user present broadcasts.
	 */
	public void onScreenEvent(String action) {
		Logger.info("[GameMain] screen event: " + action);
		nativeScreenEvent(action);
	}

	public boolean isDisableSleepMode() {
		return true;
	}

	public PlatformUI getPlatformUI() {
		return mPlatformUI;
	}

	public ACountryView getCountryView() {
		return mView;
	}

	public InAppPurchase getInAppPurchase() {
		return mInAppPurchase;
	}

	public Preferences getSharedPrefs() {
		return mPrefs;
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public void setGCMRegistrationId(String id) {
		nativeSetGCMRegistrationId(id);
	}

	public void setSkipTerminate(boolean skip) {
		nativeSetSkipTerminate(skip);
	}

	public void setParadigmAndScale(int width, int height) {
		nativeSetParadigmAndScale(width, height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Logger.info("[GameMain] surfaceCreated");
		nativeSurfaceCreated();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.info("[GameMain] surfaceDestroyed");
		nativeSurfaceDestroyed();
	}

	/**
	 * Runs inside the renderer's context; the engine's answer says whether it took the touch. A move
	 * sends every pointer, so a second finger's movement reaches the engine too.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// A move event carries every active pointer, so each pointer is sent on its own; with two
		// fingers down that is two nativeTouch calls, and the result is true if the engine took
		// either one.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			boolean result = false;
			for (int i = 0; i < event.getPointerCount(); i++)
				result |= nativeTouch(MotionEvent.ACTION_MOVE, event.getPointerId(i), event.getX(i), event.getY(i));
			return result;
		}
		// For down, up and pointer down/up, the action index names the one pointer that changed;
		// its id, not its index, is what stays stable for the engine across events.
		int index = event.getActionIndex();
		return nativeTouch(event.getActionMasked(), event.getPointerId(index), event.getX(index), event.getY(index));
	}

	/**
	 * The engine asks for a video: it plays over the game until it ends or the user closes it, and
	 * the engine is told which of the two happened.
	 */
	public void playVideo(final String url) {
		Logger.info("[GameMain] play video: " + url);
		// Views may only be built and attached on the UI thread, so the work is posted there.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any video still showing is removed first, so only one plays at a time.
				closeVideo();
				mVideoView = new CinemaVideoView(mActivity, url, new IVideoCallbacks() {
					@Override
					public void onVideoClosed() {
						// Each callback removes the overlay before notifying the engine, so the
						// engine learns of the outcome only once the video is gone.
						closeVideo();
						nativeOnVideoClosed();
					}

					@Override
					public void onVideoEnded(boolean completed) {
						closeVideo();
						nativeOnVideoEnded(completed);
					}
				});
				// Added on top of the game view and fills the window.
				mActivity.addContentView(mVideoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}

	private void closeVideo() {
		if (mVideoView != null) {
			((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
			mVideoView = null;
		}
	}

	@Override
	public void OnMessage(String message) {
		mActivity.OnMessage(message);
	}

	@Override
	public void OnFatalError(String message) {
		mActivity.OnFatalError(message);
	}

	@Override
	public void OnQuit(int code) {
		Logger.info("[GameMain] quit requested by the game, code: " + code);
		// The quit request arrives through the engine's listener call, so finishing is posted to
		// the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.forceFinish();
			}
		});
	}

	/**
	 * Implemented in the engine library; calling any of these before the library loads throws
	 * UnsatisfiedLinkError.
	 */
	private static native boolean nativeInit(ACountry activity, String documentDirectory);
	private static native void nativeDestroy();
	private static native void nativeStart();
	private static native void nativeResume();
	private static native void nativePause();
	private static native void nativeStop();
	private static native void nativeWindowFocusChanged(boolean hasFocus);
	private static native void nativeLowMemory();
	private static native boolean nativeBackPressed();
	private static native boolean nativeHandleUrl(String url);
	private static native void nativeScreenEvent(String action);
	private static native void nativeSetGCMRegistrationId(String id);
	private static native void nativeSetSkipTerminate(boolean skip);
	private static native void nativeSetParadigmAndScale(int width, int height);
	private static native void nativeSurfaceCreated();
	private static native void nativeSurfaceDestroyed();
	private static native boolean nativeTouch(int action, int pointerId, float x, float y);
	private static native void nativeRender();
	private static native void nativeRegisterNetworkFactory(NetworkFactory factory);
	private static native void nativeOnVideoEnded(boolean completed);
	private static native void nativeOnVideoClosed();
	private static native void nativeRegisterInAppPurchase(InAppPurchase iap);
	private static native void nativeRegisterStatistics(AdManager adManager, Statistics statistics,
			GoogleAnalitics googleAnalitics, com.ralvanex.acountry.statistics.Statistics statisticsServices);
}
