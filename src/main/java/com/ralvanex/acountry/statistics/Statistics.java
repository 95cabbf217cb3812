/*
 * Fans analytics and tracking calls out to a list of per-provider services. initializeServices
 * constructs each service and addServise keeps it only if AdvertisingReachability reports its name
 * as available. init builds that list and then initializes each kept service, so the send methods
 * reach no service until init or addServise has filled the list. Every send method calls the kept
 * services in the order they were added and discards their boolean results.
 */
package com.ralvanex.acountry.statistics;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.advertising.AdvertisingReachability;
import com.ralvanex.acountry.advertising.statistics.FabricStatistics;
import com.ralvanex.acountry.statistics.services.AdxTrackingStatistics;
import com.ralvanex.acountry.statistics.services.AppsflyerStatistics;
import com.ralvanex.acountry.statistics.services.FacebookStatistics;
import com.ralvanex.acountry.statistics.services.GoogleStatistics;
import com.ralvanex.acountry.statistics.services.GrowMobileStatistics;
import com.ralvanex.acountry.statistics.services.TapJoyStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Statistics {
	/**
	 * Host object handed to every service at construction.
	 */
	private ACountry country = null;
	/**
	 * Holds only the services that passed the availability check.
	 */
	private List<StatisticsService> listServices = new ArrayList<StatisticsService>();
	
	public Statistics(ACountry ctry) {
		country = ctry;
	}
	
	/**
	 * The registration order here is the order in which every later call reaches the services.
	 */
	public void initializeServices () 
	{
		Logger.info("[Statistics] initialize services");
		addServise(new AdxTrackingStatistics(country));
		addServise(new AppsflyerStatistics(country));
		addServise(new FacebookStatistics(country));
		addServise(new GoogleStatistics(country));
		addServise(new GrowMobileStatistics(country));
		addServise(new TapJoyStatistics(country));
		addServise(new FabricStatistics(country));
	}
	
	/**
	 * Keeps the service and returns true when its name is reported available; otherwise drops it
	 * and returns false.
	 */
	public boolean addServise(StatisticsService service)
	{
		boolean ret = false;
		if (AdvertisingReachability.isServiceAvailable(service.getName()))
		{
			listServices.add(service);
			ret = true;
			Logger.info("[Statistics] service '"+service.getName()+"' is loaded");
		}
		return ret;
	}

	/**
	 * Builds the service list, then initializes each kept service with the same key and id;
	 * services that do not override init do nothing.
	 */
	public void init(String app_key,String app_id,boolean shouldVerifyPurchase)
	{
		initializeServices();
		for (StatisticsService item : listServices) 
        {
			item.init(app_key,app_id);
        }		
	}
	
	public void deinit()
	{
		for (StatisticsService item : listServices) 
        {
			item.deinit();
        }
	}
	
	public void sendAppAdded(String app_id) 
	{
		for (StatisticsService item : listServices) 
        {
			item.sendAppAdded(app_id);
        }
	}
	
	public void sendUserInfo(String app_key,HashMap<String, String> params)
	{
		for (StatisticsService item : listServices) 
        {
			item.sendUserInfo(app_key,params);
        }
	}
	
	public void sendCustomEvent(String app_key,HashMap<String, String> params)
	{
		for (StatisticsService item : listServices) 
        {
			item.sendCustomEvent(app_key,params);
        }
	}
	
	public void sendInviteInfo(String app_key,HashMap<String, String> params)
	{
		for (StatisticsService item : listServices) 
        {
			item.sendInviteInfo(app_key,params);
        }
	}
	
	public void sendRevenueTracking(String app_key,HashMap<String, String> params)
	{
		for (StatisticsService item : listServices) 
        {
			item.sendRevenueTracking(app_key,params);
        }
	}
	
	public void sendDeviceInfo(HashMap<String, String> params)
	{
		for (StatisticsService item : listServices) 
        {
			item.sendDeviceInfo(params);
        }
	}
}
