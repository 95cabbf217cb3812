/* Stand-in for Amazon IAP's catalogue item (see PurchasingManager; no item data is asked for here). */
package com.amazon.inapp.purchasing;

public class Item {
    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }

    /**
     * Nothing sets these, so every getter gives null, unlike the SDK's filled items.
     */
    private String sku;
    private ItemType itemType;
    private String price;
    private String title;
    private String description;

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
