/*
 * Asks Helpshift for the unread count through two main-thread handlers and passes each count to
 * the native side only while the activity is active and the native library is loaded. onResume
 * turns delivery back on and asks again. onPause and onStop turn it off, so counts that arrive
 * then are only logged.
 */
package com.ralvanex.acountry.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.helpshift.support.Support;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;

/**
 * Hands Helpshift's count of unread support replies to the game while the activity is in front.
 */
public class HelpshiftSupportDelegateImpl implements Support.Delegate {

	private boolean mActive = true;

	private final Handler mCountHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The count arrives in the message's data under "value"; a missing value reads as 0.
			didReceiveNotification(msg.getData().getInt("value", 0));
		}
	};

	private final Handler mFailHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Logger.error("[Helpshift] unable to get the unread count");
		}
	};

	/**
	 * Asks Helpshift for the unread count; it arrives in didReceiveNotification.
	 */
	public void getNotificationCount() {
		Support.getNotificationCount(mCountHandler, mFailHandler);
	}

	@Override
	public void didReceiveNotification(int newMessagesCount) {
		Logger.info("[Helpshift] unread count: " + newMessagesCount);
		// The library check matters because calling a native method before its library is loaded
		// throws UnsatisfiedLinkError.
		if (mActive && ACountry.mNativeLibIsLoaded) {
			nativeOnUnreadCount(newMessagesCount);
		}
	}

	public void onResume() {
		mActive = true;
		getNotificationCount();
	}

	public void onPause() {
		mActive = false;
	}

	public void onStop() {
		mActive = false;
	}

	private static native void nativeOnUnreadCount(int count);
}
