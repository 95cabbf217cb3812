/* Stand-in for the Google Analytics SDK: an e-commerce transaction. */
package com.google.android.apps.analytics;

public class Transaction {
    final String orderId;
    final double totalCost;
    final String storeName;
    final double totalTax;
    final double shippingCost;

    Transaction(Builder b) {
        orderId = b.orderId;
        totalCost = b.totalCost;
        storeName = b.storeName;
        totalTax = b.totalTax;
        shippingCost = b.shippingCost;
    }

    @Override
    public String toString() {
        return "Transaction(order=" + orderId + " total=" + totalCost + " store=" + storeName + " tax=" + totalTax + " shipping=" + shippingCost + ")";
    }

    public static class Builder {
        final String orderId;
        final double totalCost;
        String storeName;
        double totalTax;
        double shippingCost;

        /**
         * Takes any order id, even null or blank, where the Google Analytics SDK's builder throws
         * IllegalArgumentException for it.
         */
        public Builder(String orderId, double totalCost) {
            this.orderId = orderId;
            this.totalCost = totalCost;
        }

        public Builder setStoreName(String name) { storeName = name; return this; }
        public Builder setTotalTax(double tax) { totalTax = tax; return this; }
        public Builder setShippingCost(double cost) { shippingCost = cost; return this; }
        public Transaction build() { return new Transaction(this); }
    }
}
