/* Stand-in for the Fabric SDK (analytics and crash reporting, not rebuilt): starts its kits. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric singleton = null;

    final Kit[] kits;
    final boolean debuggable;

    Fabric(Builder b) {
        kits = b.kits;
        debuggable = b.debuggable;
    }

    public static Fabric with(Fabric fabric) {
        Log.i(TAG, "Fabric.with kits=" + Arrays.toString(fabric.kits) + " debuggable=" + fabric.debuggable);
        // Each call replaces the singleton and starts no kit, unlike Fabric, which keeps the first
        // instance and initializes its kits.
        singleton = fabric;
        return fabric;
    }

    /** The started kit of that class, or null when Fabric did not start one. */
    public static <T extends Kit> T getKit(Class<T> type) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static class Builder {
        Kit[] kits = new Kit[0];
        boolean debuggable = false;

        public Builder(Context context) {}
        public Builder kits(Kit... k) { kits = k; return this; }
        public Builder debuggable(boolean d) { debuggable = d; return this; }
        public Fabric build() { return new Fabric(this); }
    }
}
