package com.caldevio.kada.main.utils;

import android.content.Context;

import java.util.UUID;

/**
 * The device id as a UUID: made once from the device's ids and kept in the preferences by
 * {@link DeviceUtils}.
 */
public class DeviceUUIDFactory extends DeviceUtils {

    public DeviceUUIDFactory(Context context) {
        super(context);
    }

    public UUID getDeviceUUID() {
        return UUID.fromString(getDeviceId2());
    }
}
