/*
 * Reports purchases and selected custom events to the AdX tracking SDK. Revenue is sent as a
 * "Sale" event in USD, but only when this service's revenue key is enabled. Custom events go
 * through parseCustomEvent, and TutorFinish and LevelUp carry a derived value. Any exception is
 * logged and gives a false result.
 */
package com.ralvanex.acountry.statistics.services;

import com.AdX.tag.AdXConnect;
import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.statistics.StatisticsService;

import java.util.HashMap;

public class AdxTrackingStatistics extends StatisticsService {

	public final static String SERVICE_NAME = "AdxTracking";
	
	public AdxTrackingStatistics(ACountry country) {
		super(country,SERVICE_NAME);
	}

	public boolean sendRevenueTracking(String app_key,HashMap<String, String> params)
	{
		boolean ret = false;
		try
		{
			 if (AdvertisingKeys.hasEnabled(SERVICE_NAME, REVENUE_KEY))
			 {
				 String revenue = params.get(PARAM_PRICE);
				 
				 // The price string is passed unchanged as the sale amount.
				 AdXConnect.getAdXConnectEventInstance(country, "Sale", revenue, "USD", "");
				 
				 Logger.verbose("[AdxTrackingStatistics] sendRevenueTracking done");
				 ret = true;
			 }
		}
		catch (Exception ex)
		{
			Logger.verbose("[AdxTrackingStatistics] sendRevenueTracking exception: "+ex.toString());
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
				// A "force" label gives value 0; any other label gives 1.
				if (evt.compareTo("TutorFinish") == 0)
				{
					String label = getCustomLabel(params);
					if (label.compareTo("force") == 0)
						value = "0";
					else
						value = "1";
					
				}
				else if (evt.compareTo("LevelUp") == 0)
				{
					String category = getCustomCategory(params);
					// Strips the six-character prefix: category "level_12" gives value "12".
					value = category.substring("level_".length());
				}	
				 // Mapped events other than the two above are sent with an empty value.
				 AdXConnect.getAdXConnectEventInstance(country, evt, "", "",value);
				 Logger.verbose("[AdxTrackingStatistics] sendCustomEvent done");
				 ret = true;
			}
		}
		catch (Exception ex)
		{
			Logger.error("[AdxTrackingStatistics] sendCustomEvent exception: "+ex.toString());	
		}
		return ret;
	}
}
