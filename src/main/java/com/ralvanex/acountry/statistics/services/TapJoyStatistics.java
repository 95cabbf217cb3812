/*
 * Completes Tapjoy actions whose ids come from AdvertisingKeys. For a custom event, subtype_1 is
 * joined by '#' with each non-empty subtype_2, subtype_3 and event, and that exact key is looked
 * up. An invite uses the fixed friend_invite key instead. In both cases verifyKeys runs on the
 * entry and its key_0 is passed to actionComplete. Any exception is logged and returns false.
 */
package com.ralvanex.acountry.statistics.services;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingKeys;
import com.ralvanex.acountry.statistics.StatisticsService;
import com.tapjoy.TapjoyConnect;

import java.util.HashMap;

public class TapJoyStatistics extends StatisticsService {

	public final static String SERVICE_NAME = "TapjoyConnect";
	public final static String FRIEND_INVITE_KEY 	 = "friend_invite";
	
	public TapJoyStatistics(ACountry country) {
		super(country,SERVICE_NAME);
	}
	
	public boolean sendCustomEvent(String user_id,HashMap<String, String> params)
	{
		boolean ret = false;
		try	{
			
			// All four parameters must be present in the map; a missing one throws, and the action
			// is not reported.
			String subtype_1   = params.get(PARAM_SUBTYPE_1);
			String subtype_2   = params.get(PARAM_SUBTYPE_2);
			String subtype_3   = params.get(PARAM_SUBTYPE_3);
			String event   = params.get(PARAM_EVENT);
			// Example: "Buy", "", "gem" and "shop" give the key "Buy#gem#shop".
			String key_1       = subtype_1;
			
			if (subtype_2.length() != 0)
			{
				key_1 = key_1          +"#"+
						subtype_2;
			}
			if (subtype_3.length() != 0)
			{
				key_1 = key_1          +"#"+
						subtype_3;
			}
			
			if (event.length() != 0)
			{
				key_1 = key_1          +"#"+
						event;
			}
	
			// Unlike parseCustomEvent, this lookup has no fallback to a shorter key.
			AdvertisingKeys.Entry entry    = AdvertisingKeys.getKeys(SERVICE_NAME, key_1);
			AdvertisingKeys.verifyKeys(entry);
			
			TapjoyConnect.getTapjoyConnectInstance().actionComplete(entry.key_0);
			Logger.verbose("[TapJoy] sendCustomEvent done");
			ret = true;
        } 
		catch (Exception ex)
		{
        	Logger.verbose("[TapJoy] sendCustomEvent exception: "+ ex.toString());
        }
		return ret;
	}
	
	public boolean sendInviteInfo(String app_key,HashMap<String, String> params)
	{					
		boolean ret = false;
		try	{
			// The params map is not read, so every call reports the same action.
			AdvertisingKeys.Entry keys    = AdvertisingKeys.getKeys(SERVICE_NAME, FRIEND_INVITE_KEY);
			AdvertisingKeys.verifyKeys(keys);
			
			TapjoyConnect.getTapjoyConnectInstance().actionComplete(keys.key_0);
			ret = true;
		} catch (Exception ex)
		{
        	Logger.verbose("[TapJoy] sendCustomEvent exception: "+ ex.toString());
        }
		return ret;
	}
}
