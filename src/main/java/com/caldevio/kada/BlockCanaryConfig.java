/*
 * Configures BlockCanary block monitoring: the block threshold is 1000 ms, dumps are taken at the
 * same interval, logs go under "/blockcanary/", and notifications are shown. Zipping reports
 * failure, upload throws, onBlock does nothing, and the white list holds a single package prefix.
 */
package com.caldevio.kada;

import android.content.Context;

import com.github.moduth.blockcanary.BlockCanaryContext;
import com.github.moduth.blockcanary.internal.BlockInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * The size values below come from provideBlockThreshold(), and the one that throws is upload(File).
 */
public class BlockCanaryConfig extends BlockCanaryContext {
    @Override
    public String provideQualifier() {
        return "unknown";
    }

    @Override
    public String provideUid() {
        return "uid";
    }

    @Override
    public String provideNetworkType() {
        return "unknown";
    }

    @Override
    public int provideMonitorDuration() {
        return -1;
    }

    @Override
    public int provideBlockThreshold() {
        return 1000;
    }

    @Override
    public int provideDumpInterval() {
        // Tied to the threshold, so changing the 1000 above changes both values.
        return provideBlockThreshold();
    }

    @Override
    public String providePath() {
        return "/blockcanary/";
    }

    @Override
    public boolean displayNotification() {
        return true;
    }

    @Override
    public boolean zip(File[] blockLogFiles, File targetFile) {
        // Returning false reports that no zip file was produced.
        return false;
    }

    @Override
    public void upload(File blockLogFile) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<String> concernPackages() {
        return null;
    }

    @Override
    public boolean filterNonConcernStack() {
        return false;
    }

    @Override
    public List<String> whiteList() {
        // A new list is built on every call, so callers cannot change a shared instance.
        List<String> whiteList = new LinkedList<>();
        whiteList.add("org.chromium");
        return whiteList;
    }

    @Override
    public boolean deleteFilesInWhiteList() {
        return true;
    }

    @Override
    public void onBlock(Context context, BlockInfo okhttpListener) {
    }
}
