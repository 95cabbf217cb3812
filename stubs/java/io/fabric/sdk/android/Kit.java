/* Stand-in for the Fabric SDK (analytics and crash reporting, not rebuilt): a kit Fabric starts. */
package io.fabric.sdk.android;

public abstract class Kit {
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
