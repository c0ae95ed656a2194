package com.caldevio.kada;

import android.os.Environment;
import android.provider.Settings;
import com.caldevio.android.init.AppInitializer;
import com.facebook.soloader.SoLoader;
import org.robolectric.shadows.ShadowStatFs;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own Application, with Fresco's SoLoader in test mode (the JVM has no native library dir),
 * and each test started as a new process: the once-per-process init flow runs again. The device
 * gets an ANDROID_ID, as every Android device has one (Robolectric leaves it unset; the device id is made from it).
 * Its storage reports the host disk's sizes, as a phone reports its own (Robolectric reports 0 bytes for paths it
 * was not told of).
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
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), getFilesDir()}) {
            File disk = dir.getAbsoluteFile();
            while (!disk.exists()) {
                disk = disk.getParentFile();
            }
            ShadowStatFs.registerStats(dir, blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()), blocks(disk.getUsableSpace()));
        }
        super.onCreate();
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }
}
