/* Stand-in for Fabric Answers (analytics, not rebuilt): a Fabric kit. */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
