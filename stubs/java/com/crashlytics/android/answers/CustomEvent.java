/* Stand-in for Fabric Answers: a named event with its attributes. */
package com.crashlytics.android.answers;

import java.util.TreeMap;

public class CustomEvent {
    private final String name;
    private final TreeMap<String, String> attributes = new TreeMap<String, String>();

    public CustomEvent(String name) {
        this.name = name;
    }

    /**
     * Keeps any key and value as given, with no cap on their number or length, and a null key
     * throws here because TreeMap needs one; Fabric Answers drops an attribute whose key or value
     * is null.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
