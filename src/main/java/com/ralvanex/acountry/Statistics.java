package com.ralvanex.acountry;

import com.kontagent.Kontagent;

import java.util.HashMap;
import java.util.Map;

/**
 * Thin wrapper over Kontagent calls. Every method logs, catches any exception and reports failure
 * through its return value or a log line, so no exception reaches the caller.
 */
public class Statistics {

	private ACountry activity;
	
	Statistics(ACountry _activity) {
		activity = _activity;
	}
	
	//call first
	public boolean init(String app_id, String userIDStr, boolean testMode) {
		
		boolean flag = false;
		
		// This mode string goes straight to startSession. Only "test" and "production" are ever
		// produced.
		final String mode = testMode ? "test" : "production";

		Logger.info("[statistics] init app_id: " + app_id + " in " + mode + " mode" + " [" + userIDStr + "]");
		
        try {
			// All steps share one try block. If a later step throws, the session may already be
			// started even though init returns false.
			Kontagent.startSession(app_id, activity, mode);
			
			 Map<String, String> vmap = new HashMap<String, String>();
	        // Version fields are always sent as zeros.
	        vmap.put("v_maj", "0");
	        vmap.put("v_min", "0");
	        vmap.put("v_rev", "0");
	        Kontagent.sendDeviceInformation(vmap);
		
	        Kontagent.heartbeat();
	        
	        flag = true;        
        } 
        catch (Exception e) {
        	Logger.error("[statistics] unable to init");	        	
		}       
        
        return flag;
 	}
		
	
	//call last
	public void deinit() {
		Logger.info("[statistics] deinit");
		try {
			Kontagent.stopSession();	
		}
		catch (Exception e) {
			Logger.error("[statistics] unable to deinit");
		}
	}
		
	
	//onapplicationadded (after registration)
	public boolean sendAppAdded(String userIDStr) {
		
		boolean flag = false;
		
		Logger.info("[statistics] sendAppAdded " + " [" + userIDStr + "]");
		
		try {        		
            Map<String, String> vmap = new HashMap<String, String>();
            vmap.put("s", userIDStr);
            Kontagent.applicationAdded(vmap);

            vmap.clear();
            
            flag = true;
		}
		catch (Exception e) {
			Logger.error("[statistics] unable to sendAppAdded");
		}
        
        return flag;
	}
	
	
	//After application is added (after registration),
	//submit the information you have about the user. 
//    @param userIDStr
//            The string you used in the Application Added function for this user
//    @param isMale
//            True = male, False = female
//    @param friendsNum
//            Number of friends
	public boolean sendUserInfo(String userIDStr, boolean isMale, int friendsNum) {
		boolean flag = false;
		
		Logger.info("[statistics] sendUserInfo " + "male: " + isMale + " friends: " + friendsNum +" [" + userIDStr + "]");
				
		try {
			Map<String, String> vmap = new HashMap<String, String>();	
		    vmap.put("s", userIDStr);   // user ID
      
		    String gender = isMale ? "m" : "f";
		    vmap.put("g", gender);      // gender
			
		    // Sent as a decimal string, so 12 becomes "12".
		    vmap.put("f", String.valueOf(friendsNum)); // number of friends
		    
		    Kontagent.userInformation(vmap);

		    vmap.clear();
		    
		    flag = true;
		}
		catch (Exception e) {
			Logger.error("[statistics] unable to sendUserInfo");
		}
		
		return flag;
	}
		
	
	//level: 0 if none; empty subtypes are skipped
	public boolean sendCustomEvent(String userIDStr, String name, int value, int level, String subtype1, String subtype2, String subtype3) {
		boolean flag = false;
		
		Logger.info("[statistics] sendCustomEvent value: " + value + " level: " + level 
				+ " type1: " + subtype1 + " type2: " + subtype2 + " type3: " + subtype3
				+ " [" + userIDStr + "]");
		
		try {
            Map<String, String> vmap = new HashMap<String, String>();
            vmap.put("s", userIDStr);              //user ID
            vmap.put("v", String.valueOf(value));  //value
            
            // With level 0 the "l" key is left out entirely rather than sent as "0".
            if (level != 0) {
            	vmap.put("l", String.valueOf(level));  //our lvl	
            }            
            // The subtype strings must be non-null. A null makes length() throw, which is caught,
            // so the event is not sent and false is returned.
            if (subtype1.length() != 0) {
            	vmap.put("st1", subtype1);
            }
            if (subtype2.length() != 0) {
            	vmap.put("st2", subtype2);
            }
            if (subtype3.length() != 0) {
            	vmap.put("st3", subtype3);
            }
            
            Kontagent.customEvent(name, vmap);         //event name
            
            vmap.clear();
            
            flag = true;
		}
		catch (Exception e) {
			Logger.error("[statistics] unable to sendCustomEvent");
		}
		
		return flag;
	}
	
	//Records sent application requests / invites.
    //@param userIDStr   
    //The string you used in the Application Added function for this user    
    //@param recipients   
    //The recipients of this request / invite, separated by ','.
	public boolean sendInviteInfo(String userIDStr, String recipients) {
		
		boolean flag = false;
		
		Logger.info("[statistics] sendInviteInfo recipients:" + recipients + " [" + userIDStr + "]");
		
		// Needed because "".split(",") gives one empty entry, which would count as one recipient.
		if (recipients.length() == 0) {
			Logger.error("[statistics] unable to sendInviteInfo - empty recipient");
			return false;
		}
		
		try {
			Map<String, String> vmap = new HashMap<String, String>();
			vmap.put("s", userIDStr);
		
			String list[] = recipients.split(",");
			// split never returns null, so count is just the number of entries. Trailing empty
			// entries are dropped, so "a,b" gives 2, "a,b," gives 2 and "," gives 0.
			final int count = (list != null) ? list.length : 0;
			
			if (count != 0) {
                Kontagent.inviteSent(count, Kontagent.generateUniqueTrackingTag(), vmap);
			} else {
				Logger.error("[statistics] unable to sendInviteInfo - wrong delimiter");
			}
		
			vmap.clear();
			
			flag = count != 0;
		} 
		catch (Exception e) {
			Logger.error("[statistics] unable to sendInviteInfo");
		}
		
		return flag;		
	}
		
    /**Track revenue through this library. 
     * 
     @param userIDStr 
             The string you used in Application Added function for this user   
     @param typeTU 
     		Transaction Type.  
     @param price_in_credits
             The value of the product in coins.
     @param level 
     		User's level; only logged.
     @param productID 
     		Product ID of the item, sent as "st1" if not empty.
         */	
	public boolean sendRevenueTracking(String userIDStr, String typeTU, int price_in_credits, int level, String productID) {
		boolean flag = false;
		
		Logger.info("[statistics] sendRevenueTracking " + "transaction: " 
				+ typeTU + " priceInCoins: " + price_in_credits 
				+ " level: " + level + " productID: " + productID + " [" + userIDStr + "]");
				
		try {
			Map<String, String> vmap = new HashMap<String, String>();
		
			vmap.put("s", userIDStr);     // user ID 
			vmap.put("tu", typeTU);   //  transaction type
		
			// A null productID throws here, so nothing is sent and false is returned. An empty one
			// only omits "st1".
			if (productID.length() != 0) {
				vmap.put("st1",productID); //Item ID
			}
			
			// IN COINS
			Kontagent.revenueTracking(price_in_credits, vmap);
		
			vmap.clear();
			
			flag = true;
        } 
        catch (Exception e) {
        	Logger.error("[statistics] unable to sendRevenueTracking");	        	
		}       
        
        return flag;
	}
	
	
	//Send information about the user's environment.
	public boolean sendDeviceInfo(HashMap<String, String> vmap) {
		// Starts true and is cleared only when sendDeviceInformation throws.
		boolean flag = true;
		
		Logger.info("[statistics] sendDeviceInfo " + vmap);		
		
        try {
			Kontagent.sendDeviceInformation(vmap);	
		}
		catch (Exception e) {
			flag = false;
			Logger.error("[statistics] unable to sendDeviceInfo");
		}	
		
        return flag;
	}
	
}
