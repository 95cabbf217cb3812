/* Stand-in for Crashlytics (crash reporting, not rebuilt): a Fabric kit. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
