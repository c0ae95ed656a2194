/*
 * Holds two permission name strings as constants under a nested permission class.
 */
package com.caldevio.kada;

public final class Manifest {
    public static final class permission {
        public static final String kada = "getui.permission.GetuiService.com.hhdd.kada";
        public static final String READ = "com.caldevio.kada.fileprovider.READ";
    }
}
