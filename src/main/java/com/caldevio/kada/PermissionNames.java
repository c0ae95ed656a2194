/*
 * Holds two permission name strings, including the file provider's read permission, in a nested
 * constants class.
 */
package com.caldevio.kada;

public final class PermissionNames {

    public static final class ProviderPermissions {
        public static final String FILE_PROVIDER_READ_PERMISSION = "com.caldevio.kada.fileprovider.READ";
        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.com.hhdd.kada";
    }

}
