/*
 * Logs purchases and three custom game events through the Facebook AppEventsLogger. Both send
 * methods fetch this service's key entry, run verifyKeys on it and create a logger with key_0 as
 * the application id before logging anything. The revenue key switch gates revenue, and a mapping
 * from parseCustomEvent gates custom events. Exceptions, including a price that does not parse,
 * are logged and give false.
 */
package com.ralvanex.acountry.statistics.services;

import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.statistics.StatisticsService;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

public class FacebookStatistics extends StatisticsService {

	public final static String SERVICE_NAME = "Facebook";
	
	public FacebookStatistics(ACountry country) {
		super(country,SERVICE_NAME);
	}

	public boolean sendRevenueTracking(String app_key,HashMap<String, String> params)
	{		
		boolean ret = false;
		try
		{
			 if (AdvertisingKeys.hasEnabled(SERVICE_NAME, REVENUE_KEY))
			 {
				 AdvertisingKeys.Entry keys = AdvertisingKeys.getKeys(SERVICE_NAME);
				 AdvertisingKeys.verifyKeys(keys);
				 
				 // The price must parse as a decimal number; "0.99" is logged as 0.99 USD.
				 BigDecimal revenue = new BigDecimal(params.get(PARAM_PRICE));
				 // A new logger is created on every call and none is kept between calls.
				 AppEventsLogger logger = AppEventsLogger.newLogger(country, keys.key_0);
				 logger.logPurchase(revenue, Currency.getInstance("USD"));
				 Logger.verbose("[FacebookStatistics] sendRevenueTracking done");
				 ret = true;
				 
				 Logger.verbose("[FacebookStatistics] logEvent: EVENT_NAME_PURCHASED");
			 }
		} 
		catch (Exception ex)
		{
			Logger.verbose("[FacebookStatistics] sendRevenueTracking exception: "+ ex.toString());
		}
		return ret;
	}
	
	public boolean sendCustomEvent(String app_key,HashMap<String, String> params)
	{
		boolean ret = false;
		try	
		{
			String action = parseCustomEvent(SERVICE_NAME, params);
			if (action != null)
			{
				AdvertisingKeys.Entry keys 	 = AdvertisingKeys.getKeys(SERVICE_NAME);
				AdvertisingKeys.verifyKeys(keys);
				
				AppEventsLogger logger   	 = AppEventsLogger.newLogger(country, keys.key_0);
				Logger.verbose("[FacebookStatistics] sendCustomEvent done");
				
				// Compares the mapped event name returned by parseCustomEvent, not the raw subtype
				// values.
				if (action.compareTo("LevelUp") == 0)
				{
					String category = getCustomCategory(params);
					// Category "level_7" becomes fb_level "7".
					String value = category.substring("level_".length());
					Bundle parameters = new Bundle();
					parameters.putString("fb_level", value);   
					logger.logEvent("fb_mobile_level_achieved",parameters);
					Logger.verbose("[FacebookStatistics] logEvent: EVENT_NAME_ACHIEVED_LEVEL");
				}
				else if (action.compareTo("PayWindow") == 0)
				{
					logger.logEvent("fb_mobile_initiated_checkout");
					Logger.verbose("[FacebookStatistics] logEvent: EVENT_NAME_INITIATED_CHECKOUT");
				}
				else if (action.compareTo("TutorFinish") == 0)
				{
					logger.logEvent("fb_mobile_tutorial_completion");	
					Logger.verbose("[FacebookStatistics] logEvent: EVENT_NAME_COMPLETED_TUTORIAL");
				}
				// Returns true for any mapped action, even one that matches none of the three
				// branches and so logs no event.
				ret = true;
			}
		}
		catch (Exception ex)
		{
			Logger.verbose("[FacebookStatistics] sendCustomEvent exception: "+ ex.toString());	
		}
		return ret;
	}
}
