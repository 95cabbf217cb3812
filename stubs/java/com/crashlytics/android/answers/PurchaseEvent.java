/* Stand-in for Fabric Answers: a purchase of one item. */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent {
    private BigDecimal price;
    private Currency currency;
    private String name;
    private String id;

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) { price = itemPrice; return this; }
    public PurchaseEvent putCurrency(Currency itemCurrency) { currency = itemCurrency; return this; }
    public PurchaseEvent putItemName(String itemName) { name = itemName; return this; }
    public PurchaseEvent putItemId(String itemId) { id = itemId; return this; }

    @Override
    public String toString() {
        return "price=" + price + " currency=" + currency + " name=" + name + " id=" + id;
    }
}
