/* Stand-in for Amazon IAP's item data answer (see PurchasingManager; no item data is asked for here). */
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    /**
     * Never set, so each getter gives null, unlike the SDK's real answers.
     */
    private String requestId;
    private ItemDataRequestStatus status;
    private Set<String> unavailableSkus;
    private Map<String, Item> itemData;

    public String getRequestId() {
        return requestId;
    }

    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    public Map<String, Item> getItemData() {
        return itemData;
    }
}
