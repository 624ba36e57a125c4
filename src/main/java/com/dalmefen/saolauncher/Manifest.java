/*
 * Holds the package's maps-receive permission name as a string constant.
 */
package com.dalmefen.saolauncher;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.dalmefen.saolauncher.permission.MAPS_RECEIVE";
    }
}
