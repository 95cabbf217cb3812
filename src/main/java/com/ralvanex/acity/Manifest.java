package com.ralvanex.acity;

/**
 * Fully qualified permission name under the com.ralvanex.acity package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralvanex.acity.permission.C2D_MESSAGE";
    }
}
