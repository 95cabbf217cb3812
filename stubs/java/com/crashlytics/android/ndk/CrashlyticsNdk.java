/* Stand-in for Crashlytics NDK (native crash reporting, not rebuilt): a Fabric kit. */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
