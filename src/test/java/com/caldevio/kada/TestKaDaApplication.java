package com.caldevio.kada;

import android.provider.Settings;
import com.facebook.soloader.SoLoader;

/**
 * The app's own Application, with Fresco's SoLoader in test mode: the JVM has no native library dir. The device
 * gets an ANDROID_ID, as every Android device has one (Robolectric leaves it unset; the device id is made from it).
 */
public class TestKaDaApplication extends KaDaApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a7b9d3e41");
        super.onCreate();
    }
}
