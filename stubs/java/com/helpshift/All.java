/* Stand-in for the Helpshift SDK (support service, not rebuilt): the provider of all its APIs. */
package com.helpshift;

import android.util.Log;

public class All {
    private static final All INSTANCE = new All();

    public static All getInstance() {
        Log.i("Helpshift", "All.getInstance");
        return INSTANCE;
    }
}
