/*
 * Base class for one analytics provider. It carries the host object and the provider name used for
 * availability and key lookups, and every send method returns false by default, so a subclass
 * overrides only the events its provider handles. It also holds the custom-event key logic: the
 * three getters read the parameter map, and parseCustomEvent joins their results with '#' and
 * looks them up in AdvertisingKeys for a given service.
 */
package com.ralvanex.acountry.statistics;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.advertising.AdvertisingKeys;

import java.util.HashMap;

public abstract class StatisticsService {

	protected ACountry country = null;
	protected String name = "";
	
	/**
	 * Subclasses pass this to AdvertisingKeys.hasEnabled to decide whether revenue tracking is
	 * switched on for their service.
	 */
	protected static String REVENUE_KEY = "revenue";
	
	public final static String PARAM_PRICE = "price";
	public final static String PARAM_PRODUCT_ID = "product_id";
	public final static String PARAM_TRANSACTION_TYPE = "transaction_type";
	public final static String PARAM_MALE = "male";
	public final static String PARAM_FRIENDS_COUNT = "friends_count";
	public final static String PARAM_SUBTYPE_1 = "subtype_1";
	public final static String PARAM_SUBTYPE_2 = "subtype_2";
	public final static String PARAM_SUBTYPE_3 = "subtype_3";
	public final static String PARAM_EVENT = "event";
	public final static String PARAM_EVENT_NAME = "event_name";
	public final static String PARAM_VALUE = "value";
	public final static String PARAM_RECIPIENT_IDS = "recipient_ids";
	public final static String PARAM_USER_LEVEL = "user_level";
	
	/**
	 * serviceName is what Statistics.addServise checks for availability and what getName returns.
	 */
	public StatisticsService(ACountry ctry,String serviceName)
	{
		country = ctry;
		name = serviceName;
	}
		
	public String getName()
	{
		return name;
	}
	
	public boolean init(String app_key,String app_id)
	{
		return false;
	}
	
	public void deinit()
	{
		
	}
	
	public boolean sendAppAdded(String app_id)
	{
		return false;
	}
	
	public boolean sendUserInfo(String user_id,HashMap<String, String> params)
	{
		return false;
	}
	
	public boolean sendCustomEvent(String app_key,HashMap<String, String> params)
	{
		return false;
	}
	
	public boolean sendInviteInfo(String app_key,HashMap<String, String> params)
	{
		return false;
	}
	
	public boolean sendRevenueTracking(String app_key,HashMap<String, String> params)
	{
		return false;
	}
	
	public boolean sendDeviceInfo(HashMap<String, String> params)
	{
		return false;
	}
	
	// Looks up the service key for "action[#label]", falling back to "action[#label]#category"
	protected String parseCustomEvent(String serviceName, HashMap<String, String> params)
	{
		String action = getCustomAction(params);
		String category = getCustomCategory(params);
		String label = getCustomLabel(params);
		
		// Example: subtype_1 "LevelUp", empty subtype_2 and subtype_3, event "level_5": key_1 is
		// "LevelUp"; if that has no entry, key_2 is "LevelUp#level_5".
		String key_1 = "";
		
		if (label.length() ==0) 
		{
			key_1 = action;
		}
		else
		{
			key_1 = action+"#"+label;
		}
		
		AdvertisingKeys.Entry entry = AdvertisingKeys.getKeys(serviceName, key_1);
		if (entry == null)
		{
			String key_2 = "";
						
			// With an empty action and label, the fallback is the category alone rather than
			// "#category".
			if (key_1.length() ==0) {
				key_2 = category;
			}
			else
			{
				key_2 = key_1 + "#" + category;
			}
			
			entry = AdvertisingKeys.getKeys(serviceName, key_2);
			if (entry == null)
			{
	    		return null;
			}
		}
		// Subclasses use the entry's key_0 as the provider-side event name or id.
		return entry.key_0;
	}
	
	protected String getCustomAction(HashMap<String, String> params)
	{
		// Unlike the category and label getters, this one gives no default, so subtype_1 and
		// subtype_2 must be present in the map.
		String action = params.get(PARAM_SUBTYPE_1);
		String subtype_2 = params.get(PARAM_SUBTYPE_2);
		
		String key = "";
		
		if (action.length() == 0)
			key = action;
		else 
			key = action;
		
		// Example: subtype_1 "Buy" with subtype_2 "Gold" yields "Buy#Gold"; an empty subtype_2
		// leaves just "Buy".
		if (subtype_2.length() != 0)
		{
			key = key + "#";
			key = key + subtype_2;
		}
		return key;
	}
	protected String getCustomCategory(HashMap<String, String> params)
	{
		String category = params.get(PARAM_EVENT);
		// A missing event becomes an empty string rather than null.
		if (category == null)
			category = "";
		return category;
	}
	protected String getCustomLabel(HashMap<String, String> params)
	{
		String label = params.get(PARAM_SUBTYPE_3);
		if (label == null)
			label = "";
		return label;
	}
}
