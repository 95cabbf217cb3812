/* Stand-in for the Google Analytics SDK: an item of a transaction. */
package com.google.android.apps.analytics;

public class Item {
    final String orderId;
    final String itemSKU;
    final double itemPrice;
    final long itemCount;
    final String itemName;
    final String itemCategory;

    Item(Builder b) {
        orderId = b.orderId;
        itemSKU = b.itemSKU;
        itemPrice = b.itemPrice;
        itemCount = b.itemCount;
        itemName = b.itemName;
        itemCategory = b.itemCategory;
    }

    @Override
    public String toString() {
        return "Item(order=" + orderId + " sku=" + itemSKU + " price=" + itemPrice + " count=" + itemCount + " name=" + itemName + " category=" + itemCategory + ")";
    }

    public static class Builder {
        final String orderId;
        final String itemSKU;
        final double itemPrice;
        final long itemCount;
        String itemName;
        String itemCategory;

        /**
         * Takes any order id and SKU, even null or blank, where the Google Analytics SDK's builder
         * throws IllegalArgumentException for either.
         */
        public Builder(String orderId, String itemSKU, double itemPrice, long itemCount) {
            this.orderId = orderId;
            this.itemSKU = itemSKU;
            this.itemPrice = itemPrice;
            this.itemCount = itemCount;
        }

        public Builder setItemName(String name) { itemName = name; return this; }
        public Builder setItemCategory(String category) { itemCategory = category; return this; }
        public Item build() { return new Item(this); }
    }
}
