package com.weldelia;

/**
 * Permission names under the app package. Inside com.weldelia the simple name Manifest refers to this
 * class.
 */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.weldelia.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.weldelia.permission.C2D_MESSAGE";
    }
}
