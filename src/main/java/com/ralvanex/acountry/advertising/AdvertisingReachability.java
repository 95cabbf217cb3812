/*
 * Asks native code whether the named advertising provider's service is available; the public
 * static method only forwards the provider name to the native method and returns its answer.
 */
package com.ralvanex.acountry.advertising;

/**
 * This class allow to check if the advertising services for mobile devices is available.
 */
public class AdvertisingReachability {

    /**
     * Check if the advertising service is available.
     *
     * @param provider The advertising service's name
     * @return True if the advertisement server is available
     */
    public static boolean isServiceAvailable(String provider) {
        return nativeIsServiceAvailable(provider);
    }

    private static native boolean nativeIsServiceAvailable(String provider);
}
