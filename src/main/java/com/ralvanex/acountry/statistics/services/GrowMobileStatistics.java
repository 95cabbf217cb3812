/*
 * Reports purchases and custom actions to the GrowMobile SDK. Revenue is parsed as a float and
 * sent in USD when this service's revenue key is enabled. Custom events are mapped through
 * parseCustomEvent and reported with a derived value. Errors are logged and return false.
 */
package com.ralvanex.acountry.statistics.services;

import com.growmobile.GrowMobileSDK;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.statistics.StatisticsService;

import java.util.HashMap;

public class GrowMobileStatistics extends StatisticsService {

	public final static String SERVICE_NAME = "GrowMobile";
	
	public GrowMobileStatistics(ACountry country) {
		super(country,SERVICE_NAME);
	}

	public boolean sendRevenueTracking(String app_key,HashMap<String, String> params)
	{
		boolean ret = false;
		try
		{		
			 if (AdvertisingKeys.hasEnabled(SERVICE_NAME, REVENUE_KEY))
			 {											 
				 String szprice = params.get(PARAM_PRICE);
				 // A non-numeric or missing price throws here, so nothing is reported.
				 float price = Float.parseFloat(szprice);
				 GrowMobileSDK.reportInAppPurchase("USD", price);
				 Logger.verbose("[GrowMobile] sendRevenueTracking done");
				 ret = true;
			 }
		}
		catch (Exception ex)
		{
			Logger.verbose("[GrowMobile] unable to sendRevenueTracking: "+ex.toString());
		}
		return ret;
	}
	
	public boolean sendCustomEvent(String app_key,HashMap<String, String> params)
	{
		boolean ret = false;
		try	
		{
			String evt = parseCustomEvent(SERVICE_NAME, params);
			if (evt != null)
			{
				String value = "";
				if (evt.compareTo("TutorFinish") == 0)
				{
					String label = getCustomLabel(params);
					// A "force" label gives 0; any other label gives 1.
					if (label.compareTo("force") == 0)
						value = "0";
					else
						value = "1";
					
				}
				else if (evt.compareTo("LevelUp") == 0)
				{
					String category = getCustomCategory(params);
					// Category "level_3" yields value "3".
					value = category.substring("level_".length());
				}
				
				// Mapped events other than TutorFinish and LevelUp reach here with an empty value,
				// and it becomes "default".
				if (value.length() == 0)
					value = "default";				 
				
				 GrowMobileSDK.reportAction(evt, value);
				 Logger.verbose("[GrowMobile] sendCustomEvent done");
				 ret = true;
			}
		}
		catch (Exception ex)
		{
			Logger.verbose("[GrowMobile] sendCustomEvent exception: "+ex.toString());
		}
		return ret;
	}
}
