/*
 * Sends purchase revenue to AppsFlyer as an "IAP" event carrying the raw price string, only when
 * this service's revenue key is enabled. Every other event uses the base-class default and returns
 * false, and exceptions are logged and return false.
 */
package com.ralvanex.acountry.statistics.services;

import com.appsflyer.AppsFlyerLib;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.statistics.StatisticsService;

import java.util.HashMap;

public class AppsflyerStatistics extends StatisticsService {

	public final static String SERVICE_NAME = "AppsFlyer";
	
	public AppsflyerStatistics(ACountry country) {
		super(country,SERVICE_NAME);
	}

	public boolean sendRevenueTracking(String app_key,HashMap<String, String> params)
	{
		boolean ret = false;
		try
		{
			 if (AdvertisingKeys.hasEnabled(SERVICE_NAME, REVENUE_KEY))
			 {
				 String price = params.get(PARAM_PRICE);
				 AppsFlyerLib.sendTrackingWithEvent(country, "IAP", price);
				 Logger.verbose("[appsflyer] sendRevenueTracking done");
				 ret = true;
			 }
		}
		catch (Exception ex)
		{
			Logger.verbose("[appsflyer] sendRevenueTracking exception: "+ex.toString());
		}
		return ret;
	}
}
