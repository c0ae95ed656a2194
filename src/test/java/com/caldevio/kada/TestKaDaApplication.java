package com.caldevio.kada;

import com.facebook.soloader.SoLoader;

/** The app's own Application, with Fresco's SoLoader in test mode: the JVM has no native library dir. */
public class TestKaDaApplication extends KaDaApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
