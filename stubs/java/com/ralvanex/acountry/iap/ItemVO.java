/* Stand-in for Samsung IAP's ItemVO (see SamsungIapHelper): an item of the store's list, from its JSON. */
package com.ralvanex.acountry.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemVO {
    private final String itemId;
    private final String itemPriceString;

    public ItemVO(String json) throws JSONException {
        JSONObject item = new JSONObject(json);
        itemId = item.getString("mItemId");
        itemPriceString = item.optString("mItemPriceString");
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }
}
