/*
 * Forwards statistics events to Fabric's Answers and Crashlytics kits through the
 * StatisticsService hooks for revenue, custom events and user identity. Each send method first
 * checks the country's enable flag for the kit it uses and returns false when that kit is off.
 * Revenue and custom events look up their keys in the "Fabric_android" key table. Custom events
 * also carry attributes built by getPartnerStats. Errors in the two Answers methods are logged and
 * reported as false rather than thrown.
 */
package com.ralvanex.acountry.advertising.statistics;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.statistics.StatisticsService;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

public class FabricStatistics extends StatisticsService {

    public static final String SERVICE_NAME = "Fabric";
    /**
     * Appended to SERVICE_NAME to form the key-table name "Fabric_android" used for revenue and
     * custom-event lookups.
     */
    public static String PLATFORM_CODE = "_android";

    public FabricStatistics(ACountry country) {
        super(country, SERVICE_NAME);
    }

    @Override
    public boolean sendRevenueTracking(String userID, HashMap<String, String> event) {
        boolean result = false;
        try {
            // When Answers is not enabled for this country nothing is sent, and the false result
            // tells the caller the event was dropped.
            if (!country.getFabricAnswersEnable()) {
                Logger.verbose("[FabricStatistics] Answers didn't initialize, skip sendRevenueTracking");
                return result;
            }

            if (AdvertisingKeys.hasEnabled(SERVICE_NAME + PLATFORM_CODE, REVENUE_KEY)) {
                AdvertisingKeys.Entry keys = AdvertisingKeys.getKeys(SERVICE_NAME + PLATFORM_CODE, "sale_revenue");
                AdvertisingKeys.verifyKeys(keys);

                // The first key becomes the purchase item name; if it is empty no purchase is
                // logged and false is returned.
                final String saleRevenue = keys.key_0;
                if (!TextUtils.isEmpty(saleRevenue)) {
                    String priceText = event.get(PARAM_PRICE);
                    // The price arrives in hundredths, so "499" is logged as 4.99; a missing or
                    // non-numeric price throws and is caught below, giving false.
                    double price = Double.parseDouble(priceText) / 100;
                    String product_id = event.get(PARAM_PRODUCT_ID);

                    // The currency is fixed to USD whatever the event contains.
                    Answers.getInstance().logPurchase(new PurchaseEvent()
                            .putItemPrice(BigDecimal.valueOf(price))
                            .putCurrency(Currency.getInstance("USD"))
                            .putItemName(saleRevenue)
                            .putItemId(product_id)
                    );
                    Logger.verbose("[FabricStatistics] sendRevenueTracking: " + price + " done");

                    result = true;
                }
            }
        } catch (Throwable ex) {
            Logger.verbose("[FabricStatistics] sendRevenueTracking exception: " + ex.toString());
        }
        return result;
    }

    @Override
    public boolean sendCustomEvent(String userID, HashMap<String, String> event) {
        boolean result = false;
        try {
            if (!country.getFabricAnswersEnable()) {
                Logger.verbose("[FabricStatistics] Answers didn't initialize, skip sendCustomEvent");
                return result;
            }

            // A null key means the event has no mapping for this platform, so nothing is logged
            // and false is returned.
            String eventKey = parseCustomEvent(SERVICE_NAME + PLATFORM_CODE, event);
            if (eventKey != null) {
                HashMap<String, String> map = getPartnerStats(event);

                // The mapped key, not the raw event name, becomes the Answers event name.
                CustomEvent answers_event = new CustomEvent(eventKey);
                for(String key : map.keySet()) {
                    String value = map.get(key);
                    answers_event.putCustomAttribute(key, value);
                    Logger.verbose("[FabricStatistics] added custom attr: " + key + "=" + value);
                }
                Answers.getInstance().logCustom(answers_event);
                result = true;
            }
        } catch (Exception ex) {
            Logger.error("[FabricStatistics] sendCustomEvent exception: " + ex.toString());
        }
        return result;
    }

    @SuppressWarnings("deprecation")
	@Override
    public boolean sendUserInfo(String userID, HashMap<String, String> event) {
    	
    	if (!country.getFabricCrashlyticsEnable()) {
    		Logger.verbose("[FabricStatistics] Crashlytics didn't initialize, skip sendUserInfo");
    		return false;
    	}
    	
        String user_id = null;

        Logger.verbose("[FabricStatistics] sendUserInfo called with params: " + userID + " " + event.toString());

        // An explicit "user_id" entry in the event takes precedence over the userID argument.
        user_id = event.get("user_id");
        if (user_id == null) {
            user_id = userID;
        }
        Logger.verbose("[FabricStatistics] sendUserInfo userID: " + user_id);

        Crashlytics.setUserIdentifier(user_id);
        return true;
    }

    /**
     * Resolves the event name against the plain "Fabric" key table and returns an empty map unless
     * it is "LevelUp" with a non-empty level, which becomes the "ui_level" attribute.
     */
    HashMap<String, String> getPartnerStats(HashMap<String, String> event) {
        HashMap<String, String> map = new HashMap<>();
        String event_name = parseCustomEvent(SERVICE_NAME, event);
        if (event_name != null) {
            String level = null;
            if (event_name.compareTo("LevelUp") == 0) {
                // The first six characters are dropped without checking the prefix, so "level_12"
                // gives "12"; a shorter category throws, and sendCustomEvent catches it.
                level = getCustomCategory(event).substring("level_".length());
            }
            if (level != null && level.length() != 0) {
                map.put("ui_level", level);
            }
        }
        return map;
    }
}
