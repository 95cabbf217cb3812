/*
 * Exercises ACity's Helpshift and push-token bridge under Robolectric, reading Helpshift calls and
 * native messages from Host.log() and started support screens from the shadow activity. Opening a
 * support window sets flags that the activity's pause and resume clear. Unread-reply counts reach
 * the engine only once the activity is in front.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.helpshift.Core;
import com.ralvanex.acity.ACity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

	@Test
	public void helpshiftShowsFaqOrConversationWithTheParams() {
		ActivityController<ACity> controller = Host.launch();
		ACity activity = controller.get();
		assertTrue(Host.log().contains("Core.install apiKey=" + GameConfig.getHelpshiftAppKey()
				+ " domain=" + GameConfig.getHelpshiftDomainName() + " appId=" + GameConfig.getHelpshiftAppId()));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", "12");
		// Mode 0 opens the FAQ screen and the params become string extras on the started intent.
		// Only mode 1, a conversation, counts as an active session.
		activity.openHelpShiftSupportWindow(0, params);
		Intent faq = shadowOf(activity).getNextStartedActivity();
		assertEquals("faq", faq.getStringExtra("mode"));
		assertEquals("12", faq.getStringExtra("level"));
		assertTrue(ACountry.isHSOpened());
		assertFalse(activity.isActiveHelpshiftSession());

		activity.openHelpShiftSupportWindow(1, params);
		assertEquals("conversation", shadowOf(activity).getNextStartedActivity().getStringExtra("mode"));
		assertTrue(activity.isActiveHelpshiftSession());
		// A pause followed by a resume clears the opened flag.
		controller.pause().resume();
		assertFalse(ACountry.isHSOpened());
	}

	@Test
	public void unreadRepliesReachTheGameWhileInFront() {
		ActivityController<ACity> controller = Host.launch();
		controller.get().loginHelpshiftWithIdentifier("u1", "Farm", "en");
		// Runs what login posted to the main thread before any push arrives.
		shadowOf(Looper.getMainLooper()).idle();
		Core.handlePush(RuntimeEnvironment.getApplication(), Collections.singletonMap("origin", "helpshift"));
		controller.pause();
		// This push comes while paused, so its count is held back: the log shows 0 and 1 but not 2
		// until the resume below delivers it.
		Core.handlePush(RuntimeEnvironment.getApplication(), Collections.singletonMap("origin", "helpshift"));
		String log = Host.log();
		assertTrue(log.contains("Core.login identifier=u1 name=Farm"));
		assertTrue(log.contains("message: nativeOnUnreadCount(0)"));
		assertTrue(log.contains("message: nativeOnUnreadCount(1)"));
		assertFalse(log.contains("nativeOnUnreadCount(2)"));
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Host.log().contains("message: nativeOnUnreadCount(2)"));
	}

	@Test
	public void pushTokensReachTheGameAndHelpshift() {
		ACity activity = Host.launch().get();
		FirebaseInstanceId.getInstance().onTokenReceived("fcm-token-1");
		try {
			// Returns false yet still hands the received token to the engine. The finally block
			// resets the token so no other test sees it.
			assertFalse(activity.InitializePushNotifications());
			activity.setFCMTokenForHelpshift(null);
			// A null token and an empty token each log a refusal, while the real token below
			// reaches Core.registerDeviceToken.
			activity.setFCMTokenForHelpshift("");
			activity.setFCMTokenForHelpshift("fcm-token-1");
		} finally {
			FirebaseInstanceId.getInstance().onTokenReceived(null);
		}
		String log = Host.log();
		assertTrue(log.contains("message: nativeSetGCMRegistrationId(fcm-token-1)"));
		assertTrue(log.contains("tkoen is null"));
		assertTrue(log.contains("Set fcm token for HS failed: helpshift is initialized, and token is empty"));
		assertTrue(log.contains("Core.registerDeviceToken fcm-token-1"));
	}
}
