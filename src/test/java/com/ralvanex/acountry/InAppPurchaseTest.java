/*
 * Tests the game's in-app purchase layer across its payment systems on a Robolectric activity.
 * Each test builds InAppPurchase objects as GameMain does, or uses GameMain's own instance. It
 * feeds them store events through the test doubles, activity results and broadcasts, then reads
 * the engine's messages back from the log. Every instance made through iap is destroyed after each
 * test. Signed purchases are produced with generated RSA keys to check verification.
 */
package com.ralvanex.acountry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.billingclient.api.BillingClient;
import com.fortumo.android.Fortumo;
import com.fortumo.android.FortumoActivity;
import com.ralvanex.acity.ACity;
import com.ralvanex.acountry.iap.ItemVO;
import com.ralvanex.acountry.iap.SamsungIapHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
	private ACity activity;
	private final List<InAppPurchase> made = new ArrayList<InAppPurchase>();

	@Before
	public void launch() {
		// AsyncTasks run inline, so store work finishes inside each call.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Host.launch().get();
		PackageInfo playStore = new PackageInfo();
		playStore.packageName = "com.android.vending";
		// The test installs a package under this store name, so the path that checks for the store
		// finds it.
		shadowOf(activity.getPackageManager()).installPackage(playStore);
	}

	@After
	public void destroy() {
		// Destroys every instance a test made so that none of them outlives its test.
		for (InAppPurchase iap : made) {
			iap.destroy();
		}
	}

	/** Made as GameMain makes it, for another build's primary system. */
	private InAppPurchase iap(int primary) {
		made.add(new InAppPurchase(activity, activity.getSharedPrefs(), primary));
		return made.get(made.size() - 1);
	}

	/** Made so, and handed the activity's results as GameMain hands them. */
	private InAppPurchase primary(int primary) {
		InAppPurchase iap = iap(primary);
		// Replacing GameMain's field routes the activity results that GameMain hands on to this
		// instance.
		ReflectionHelpers.setField(GameMain.instance(), "mInAppPurchase", iap);
		return iap;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void result(int requestCode, int resultCode, Intent data) {
		shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
	}

	/** The engine's messages named name, in order. */
	private static List<String> engine(String name) {
		List<String> messages = new ArrayList<String>();
		for (String line : Host.log().split("\n")) {
			if (line.contains("message: " + name + "(")) {
				// Starting at the name drops the log tag and the "message: " prefix. This leaves
				// just "name(args)".
				messages.add(line.substring(line.indexOf(name)));
			}
		}
		return messages;
	}

	private static String sign(PrivateKey key, String data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(data.getBytes("UTF-8"));
		// SHA1withRSA over UTF-8 bytes, Base64-encoded with no line breaks. The next test checks
		// that verifyPurchase accepts this form.
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	private void installSamsungIap(boolean signed) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.sec.android.iap";
		if (signed) {
			// Without signatures, the installed package makes the start fail as invalid.
			info.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("0a0b0c") };
		}
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void eachIndexChoosesAndRunsItsSystem() {
		assertEquals("[nativeRegisterInAppPurchase(GOOGLE_PLAY)]", engine("nativeRegisterInAppPurchase").toString());
		// Columns: index passed to the constructor, expected system name, start result,
		// isPurchaseAvailable, purchase result, and the log text that stop must produce. Index 7
		// maps to no system.
		Object[][] systems = {
				{ 0, "GOOGLE_PLAY", true, 0, true, "[PS_GP] stop" },
				{ 1, "SAMSUNG", true, -15, false, "PaymentSystemSamsung_V2 stop" },
				{ 2, "AMAZON", true, 0, true, "[PS_AMAZON] stop" },
				{ 7, "NO_PAYMENT_SYSTEM", false, -26, false, "stop error: no active payment system" } };
		for (Object[] system : systems) {
			InAppPurchase iap = iap((Integer) system[0]);
			assertEquals(system[1], iap.getPrimaryPaymentSystemAsString());
			assertEquals(system[2], iap.start());
			idle();
			iap.onUiCreated();
			assertEquals(system[3], iap.isPurchaseAvailable());
			assertEquals(system[4], iap.purchase("com.ralvanex.acity.sq.10mega"));
			iap.stop();
			idle();
			assertTrue(Host.log().contains((String) system[5]));
		}
	}

	@Test
	public void googlePlayCompletesNoPurchaseThatTheGamesKeyDidNotSign() throws Exception {
		InAppPurchase iap = GameMain.instance().getInAppPurchase();
		// Purchases report -15 as unavailable until start has run.
		assertEquals(-15, iap.isPurchaseAvailable());
		iap.start();
		idle();
		assertTrue(iap.purchase("com.ralvanex.acity.sq.10mega"));
		idle();
		// The next purchase is paid but signed with a fresh key instead of the game's. It is
		// reported as error -1 and never completes.
		BillingClient.payNextPurchase(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		assertTrue(iap.purchase("com.ralvanex.acity.sq.30mega"));
		idle();
		assertEquals("[nativePurchaseError(com.ralvanex.acity.sq.10mega, -20), nativePurchaseError(com.ralvanex.acity.sq.30mega, -1)]",
				engine("nativePurchaseError").toString());
		assertTrue(engine("nativePurchaseComplete").isEmpty());
	}

	@Test
	public void aSignatureVerifiesOnlyWithItsSignersKeyOverTheSameData() throws Exception {
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
		String data = "{\"productId\":\"com.ralvanex.acity.sq.10mega\"}";
		String signature = sign(pair.getPrivate(), data);
		assertTrue(PaymentSystemGP.verifyPurchase(key, data, signature));
		// Verification fails with the wrong key, with changed data, with a signature that isn't
		// Base64, and with null.
		assertFalse(PaymentSystemGP.verifyPurchase(GameConfig.getBase64EncodedPublicKey(), data, signature));
		assertFalse(PaymentSystemGP.verifyPurchase(key, data.replace("10mega", "30mega"), signature));
		assertFalse(PaymentSystemGP.verifyPurchase(key, data, "!"));
		assertFalse(PaymentSystemGP.verifyPurchase(key, data, null));
	}

	@Test
	public void samsungStartsOnlyWithAValidIapPackage() {
		// With no package installed, start still returns true but shows an install prompt.
		assertTrue(iap(1).start());
		assertTrue(Host.log().contains("dialog: Samsung In-App Purchase: Install"));
		installSamsungIap(false);
		assertFalse(iap(1).start());
		assertTrue(Host.log().contains("The in-app purchase package is invalid"));
		installSamsungIap(true);
		assertTrue(iap(1).start());
		// With a valid package, start opens the account screen with request code 2.
		assertEquals(2, shadowOf(activity).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void samsungBuysByPlasmaIdAndReportsItsScreensResults() {
		InAppPurchase iap = primary(1);
		iap.start();
		assertFalse(iap.purchase("com.ralvanex.acity.sq.10mega"));
		assertTrue(Host.log().contains("(unable to locate group id)"));
		assertFalse(iap.purchase("com.ralvanex.acity.unknown"));
		assertTrue(Host.log().contains("(unable to locate plasma item_id)"));

		String bought = "{\"mItemId\":\"000000056183\",\"mPaymentId\":\"p1\",\"mPurchaseId\":\"u1\",\"mVerifyUrl\":\"https://v\"}";
		// Of the five results for request 1, only the status-0 one completes, with the item's ids
		// in the payload. The assertions below show that the rest become three errors, one of them
		// with an empty product id.
		result(1, Activity.RESULT_OK, new Intent().putExtra("STATUS_CODE", 0).putExtra("RESULT_OBJECT", bought));
		result(1, Activity.RESULT_OK, new Intent().putExtra("STATUS_CODE", -1003).putExtra("RESULT_OBJECT", bought));
		result(1, Activity.RESULT_CANCELED, new Intent().putExtra("STATUS_CODE", 1).putExtra("RESULT_OBJECT", bought));
		result(1, Activity.RESULT_OK, new Intent());
		result(1, Activity.RESULT_OK, null);
		// A cancelled account screen shows the authentication-cancelled dialog.
		result(2, Activity.RESULT_CANCELED, null);
		assertEquals("[nativePurchaseComplete(com.ralvanex.acity.sq.10mega, { \"product_id\": \"com.ralvanex.acity.sq.10mega\", "
				+ "\"item_id\": \"000000056183\", \"purchase_id\": \"u1\", \"verify_url\": \"https://v\", } )]",
				engine("nativePurchaseComplete").toString());
		assertEquals("[nativePurchaseError(com.ralvanex.acity.sq.10mega, -4), nativePurchaseError(com.ralvanex.acity.sq.10mega, -20), "
				+ "nativePurchaseError(, -20)]", engine("nativePurchaseError").toString());
		assertTrue(Host.log().contains("dialog: Samsung account authentication: Authentication has been cancelled."));
	}

	@Test
	public void samsungLoadsPricesOnceAndSkipsUnknownItems() throws Exception {
		installSamsungIap(true);
		InAppPurchase iap = primary(1);
		iap.start();
		assertEquals(-15, iap.isPurchaseAvailable());
		result(2, Activity.RESULT_OK, null);
		// An OK from the account screen makes purchases available.
		assertEquals(0, iap.isPurchaseAvailable());
		SamsungIapHelper.putItemList("", new ArrayList<ItemVO>(Arrays.asList(
				new ItemVO("{\"mItemId\":\"000000056183\",\"mItemPriceString\":\"$1.99\"}"),
				new ItemVO("{\"mItemId\":\"000000099999\",\"mItemPriceString\":\"$9.99\"}"))));
		String[] products = { "com.ralvanex.acity.sq.10mega" };
		assertTrue(iap.QueryPrices(products));
		idle();
		// Prices load only once, so the second query is refused. The unknown item id is logged and
		// left out.
		assertFalse(iap.QueryPrices(products));
		assertEquals("[nativeOnLoadPriceComplete([com.ralvanex.acity.sq.10mega], [$1.99])]", engine("nativeOnLoadPriceComplete").toString());
		assertTrue(Host.log().contains("empty sq id for: 000000099999"));
	}

	@Test
	public void amazonKeepsEachUsersPurchasesFromTheirOffset() {
		InAppPurchase iap = iap(2);
		// Each signed-in user gets their own preferences file, which holds the saved offset and
		// one flag per sku.
		PurchasingManager.signIn("amazon-user-1");
		iap.start();
		idle();
		PurchasingManager.payNextPurchase(Item.ItemType.ENTITLED);
		iap.purchase("sku.a");
		iap.purchase("sku.unpaid");
		PurchasingManager.payNextPurchase(Item.ItemType.ENTITLED);
		iap.purchase("sku.b");
		// The revoked sku is stored as false after the restart, and the unpaid one is never
		// stored.
		PurchasingManager.revoke("amazon-user-1", "sku.a");
		idle();
		iap.start();
		idle();
		assertTrue(Host.log().matches("(?s).*Status:SUCCESSFUL.*Status:FAILED.*Status:SUCCESSFUL.*Another Purchase Updates with offset: 2.*"));
		android.content.SharedPreferences first = activity.getSharedPreferences("amazon-user-1", Context.MODE_PRIVATE);
		assertEquals("3", first.getString("offset", null));
		assertFalse(first.getBoolean("sku.a", true));
		assertTrue(first.getBoolean("sku.b", false));
		assertFalse(first.contains("sku.unpaid"));

		PurchasingManager.signIn("amazon-user-2");
		iap.start();
		idle();
		android.content.SharedPreferences second = activity.getSharedPreferences("amazon-user-2", Context.MODE_PRIVATE);
		// A new user starts at offset 0 and sees none of the first user's skus.
		assertEquals("0", second.getString("offset", null));
		assertFalse(second.contains("sku.b"));

		PurchasingManager.payNextPurchase(Item.ItemType.CONSUMABLE);
		iap.purchase("sku.paid");
		iap.purchase("sku.unpaid");
		idle();
		// An empty sku is refused with -14.
		iap.purchase("");
		idle();
		List<String> complete = engine("nativePurchaseComplete"), error = engine("nativePurchaseError");
		assertEquals("nativePurchaseComplete(sku.paid, Receipt(sku=sku.paid itemType=CONSUMABLE subscriptionPeriod=null))",
				complete.get(complete.size() - 1));
		assertEquals("[nativePurchaseError(sku.unpaid, -20), nativePurchaseError(, -14)]", error.subList(error.size() - 2, error.size()).toString());
	}

	@Test
	public void fortumoSmsPaymentsReachTheEngineWithTheirStatus() {
		InAppPurchase iap = GameMain.instance().getInAppPurchase();
		iap.start();
		// Index 5 is refused. Index 1 opens the payment screen with its service id.
		assertFalse(iap.fortumoPurchase(5, "user-1", "10 mega", false));
		assertTrue(iap.fortumoPurchase(1, "user-1", "10 mega", false));
		Intent screen = shadowOf(activity).getNextStartedActivity();
		assertEquals("YOUR_FORTUMO_MEGA_SERVICE_ID", screen.getStringExtra("service_id"));
		Robolectric.buildActivity(FortumoActivity.class, screen).create();
		idle();
		int[] statuses = { Fortumo.MESSAGE_STATUS_BILLED, Fortumo.MESSAGE_STATUS_PENDING, Fortumo.MESSAGE_STATUS_FAILED, Fortumo.MESSAGE_STATUS_NOT_SENT };
		for (int status : statuses) {
			for (String credit : new String[] { "10", null }) {
				// Each status is sent once with a credit amount and once without, with the package
				// and permission set.
				activity.sendBroadcast(new Intent(Fortumo.ACTION_PAYMENT_STATUS_CHANGED).setPackage(activity.getPackageName())
						.putExtra("billing_status", status).putExtra("credit_amount", credit).putExtra("credit_name", "mega"),
						"com.ralvanex.acountry.PAYMENT_BROADCAST_PERMISSION");
				idle();
			}
		}
		// The first entry, with no credit name, comes before the eight broadcast entries. A null
		// credit always gives 1. A billed or pending status with credit gives 3, failed gives 1,
		// and not sent gives 0.
		assertEquals("[nativeFortumoPurchaseComplete(null null, 1), nativeFortumoPurchaseComplete(10 mega, 3), "
				+ "nativeFortumoPurchaseComplete(null mega, 1), nativeFortumoPurchaseComplete(10 mega, 3), "
				+ "nativeFortumoPurchaseComplete(null mega, 1), nativeFortumoPurchaseComplete(10 mega, 1), "
				+ "nativeFortumoPurchaseComplete(null mega, 1), nativeFortumoPurchaseComplete(10 mega, 0), "
				+ "nativeFortumoPurchaseComplete(null mega, 1)]", engine("nativeFortumoPurchaseComplete").toString());
	}
}
