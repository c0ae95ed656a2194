package com.caldevio.kada;

import com.caldevio.android.init.AppInitializer;
import com.facebook.soloader.SoLoader;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own Application, with Fresco's SoLoader in test mode (the JVM has no native library dir),
 * and each test started as a new process: the once-per-process init flow runs again.
 */
public class TestKaDaApplication extends KaDaApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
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
