/* Stand-in for Amazon IAP's Offset (see PurchasingManager): a position in the user's purchase history. */
package com.amazon.inapp.purchasing;

public class Offset {
    public static final Offset BEGINNING = new Offset("BEGINNING");

    private final String value;

    Offset(String value) {
        this.value = value;
    }

    public static Offset fromString(String value) {
        return BEGINNING.value.equals(value) ? BEGINNING : new Offset(value);
    }

    int position() {
        return this == BEGINNING ? 0 : Integer.parseInt(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
