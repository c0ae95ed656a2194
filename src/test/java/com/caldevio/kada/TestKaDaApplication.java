package com.caldevio.kada;

import android.provider.Settings;
import com.caldevio.android.init.AppInitializer;
import com.facebook.soloader.SoLoader;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own Application, with Fresco's SoLoader in test mode (the JVM has no native library dir),
 * and each test started as a new process: the once-per-process init flow runs again. The device
 * gets an ANDROID_ID, as every Android device has one (Robolectric leaves it unset; the device id is made from it).
 */
public class TestKaDaApplication extends KaDaApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a7b9d3e41");
        try {
            Field inited = AppInitializer.class.getDeclaredField("inited");
            inited.setAccessible(true);
            ((AtomicBoolean) inited.get(null)).set(false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
