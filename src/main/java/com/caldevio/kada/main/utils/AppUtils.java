/*
 * Answers questions about the running app (resource values, version, distribution channel and the
 * current process) from the application context that KaDaApplication supplies, so callers need no
 * Context of their own. The process name and the channel are looked up once and then kept in
 * static fields for the life of the process. The vendor checks and the pay code all read the
 * channel through getChannelData, so they share that cached value. Several reads fall back to a
 * default, such as the build's version or flavor, instead of throwing.
 */
package com.caldevio.kada.main.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.caldevio.kada.BuildConfig;
import com.caldevio.kada.KaDaApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Resources, version, channel and process facts of the running app, read through the application
 * context.
 */
public class AppUtils {

    /**
     * Manifest meta-data naming the distribution channel; the build flavor stands when it is absent.
     */
    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";

    /**
     * Channel values compared without regard to case against getChannelData by the is...Channel
     * checks, and against a given channel by isCombinedAccountChannel.
     */
    private static final String CHANNEL_HUAWEI = "huawei";
    private static final String CHANNEL_OPPO = "oppo";
    private static final String CHANNEL_VIVO = "vivo";

    /**
     * Codes handed out by getThirdChannelPay: one per vendor channel, and the first one for every
     * other channel.
     */
    private static final int PAY_CHANNEL_WEIXIN = 2;
    private static final int PAY_CHANNEL_HUAWEI = 6;
    private static final int PAY_CHANNEL_OPPO = 7;
    private static final int PAY_CHANNEL_VIVO = 10;

    /**
     * Set by the first getProcessName call that finds a name and returned unchanged after that; it
     * is never cleared.
     */
    private static String sProcessName;
    /**
     * Filled by the first getChannelData call, with the flavor when the manifest gives none, so
     * the package manager is asked only once per process.
     */
    private static String sChannel;

    private static Context context() {
        // Every read in this class goes through the application context, not a caller's Activity.
        return KaDaApplication.applicationContext();
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    /**
     * The string resource, or the fallback when it is missing or empty.
     */
    public static String getString(int resId, String defaultValue) {
        try {
            // A string resource that exists but is empty also yields the fallback, e.g. "" with
            // fallback "x" gives "x".
            String value = context().getString(resId);
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * The string resource with its format arguments filled in.
     */
    public static String getString(int resId, Object... formatArgs) {
        // A call with a single String argument picks the fallback overload above, because Java
        // tries fixed-arity methods before varargs ones; wrap the argument as new Object[]{text}
        // to reach this one.
        return context().getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        // ContextCompat reads the color with the context's theme where the platform supports it,
        // and through the older call below API 23.
        return ContextCompat.getColor(context(), resId);
    }

    public static boolean getBoolean(int resId) {
        try {
            return context().getResources().getBoolean(resId);
        } catch (Resources.NotFoundException e) {
            // A missing boolean resource reads as false rather than throwing.
            return false;
        }
    }

    public static int getInteger(int resId, int defaultValue) {
        try {
            return context().getResources().getInteger(resId);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * Uri of a drawable resource in the form image pipelines load ("res:///id").
     */
    public static Uri getDrawable(int resId) {
        // Only the id is carried, as the path of a "res" scheme Uri with no package name, unlike
        // getResourceUri.
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }

    /**
     * android.resource Uri of a raw sound of this package.
     */
    public static Uri getRawUri(int rawId) {
        return getResourceUri(rawId);
    }

    public static Uri getResourceUri(int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context().getPackageName() + "/" + resId);
    }

    /**
     * The current screen orientation (Configuration.ORIENTATION_*).
     */
    public static int getOritation() {
        // Compare the result with Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT.
        return context().getResources().getConfiguration().orientation;
    }

    /**
     * The system auto-rotate setting: 1 when on, 0 when off.
     */
    public static int getRotationStatus(Context context) {
        try {
            // ACCELEROMETER_ROTATION is the system auto-rotate toggle; a setting that is absent
            // counts as off.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            return 0;
        }
    }

    public static boolean isMainThread() {
        // A thread without a Looper has a null myLooper(), which never equals the main Looper, so
        // it counts as off the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Whether this app's process is the one the user sees.
     */
    public static boolean isAppOnForeground() {
        Context context = context();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null service or a null process list both give false, meaning not in front.
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the entry named exactly like the package, the main process, is looked at; a
            // process such as "<package>:push" never matches.
            if (packageName.equals(process.processName)) {
                // Only IMPORTANCE_FOREGROUND counts; any other importance, such as visible or
                // foreground service, gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int getCpuNumber() {
        // The count the VM reports at this moment, which may change while the app runs.
        return Runtime.getRuntime().availableProcessors();
    }

    public static int getCpuCount() {
        return getCpuNumber();
    }

    /**
     * Name of the current process, e.g. "com.caldevio.kada" or "com.caldevio.kada:push".
     */
    public static String getProcessName() {
        if (sProcessName != null) {
            return sProcessName;
        }
        int pid = android.os.Process.myPid();
        Context context = context();
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes =
                    activityManager == null ? null : activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // The running-process list is searched for this process's own pid.
                    if (process.pid == pid) {
                        sProcessName = process.processName;
                        return sProcessName;
                    }
                }
            }
        }
        // When the list is missing or has no entry for the pid, the name comes from
        // /proc/self/cmdline, and failing that from the package name.
        String name = readCmdline();
        if (TextUtils.isEmpty(name) && context != null) {
            name = context.getPackageName();
        }
        // When every lookup fails and there is no context, null is stored, so the next call tries
        // again.
        sProcessName = name;
        return sProcessName;
    }

    private static String readCmdline() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            // cmdline holds the arguments separated by NUL bytes, the first being the process
            // name; the first 256 bytes are read and cut at the first NUL, e.g.
            // "com.caldevio.kada:push\0" gives "com.caldevio.kada:push".
            byte[] buffer = new byte[256];
            int length = in.read(buffer);
            int end = 0;
            // read returns -1 for an empty file, so the loop doesn't run, end stays 0 and null is
            // returned.
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end, "UTF-8").trim() : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The part of the process name after ':' ("push" for "com.caldevio.kada:push"), or "main" for
     * the main process.
     */
    public static String getProcessSuffixName() {
        String processName = getProcessName();
        if (processName != null && processName.contains(":")) {
            // Everything after the first ':' is returned, e.g. "a.b:push:x" gives "push:x".
            return processName.substring(processName.indexOf(':') + 1);
        }
        return "main";
    }

    public static String getVersionName() {
        try {
            // The installed package's versionName is preferred; an unknown package or an empty
            // name falls back to BuildConfig.VERSION_NAME.
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            if (info != null && !TextUtils.isEmpty(info.versionName)) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the build's version stands
        }
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The distribution channel: the manifest's channel meta-data, else the build flavor.
     */
    public static String getChannelData(Context context) {
        // The cached value wins even when a different context is passed, so the argument matters
        // only on the first call.
        if (sChannel != null) {
            return sChannel;
        }
        String channel = null;
        try {
            // A null argument falls back to the application context.
            Context app = context != null ? context : context();
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(CHANNEL_META_KEY);
                // String.valueOf is used because the manifest stores a numeric meta-data value as
                // a number, e.g. 1001 is read back as an Integer and becomes "1001".
                channel = value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            channel = null;
        }
        // An absent or empty value gives the build flavor, which is cached just the same.
        sChannel = TextUtils.isEmpty(channel) ? BuildConfig.FLAVOR : channel;
        return sChannel;
    }

    public static String getChannel(Context context) {
        return getChannelData(context);
    }

    private static boolean isChannel(String name) {
        // The comparison ignores case, so any capitalization of the manifest value matches.
        return name.equalsIgnoreCase(getChannelData(context()));
    }

    public static boolean isHwChannel() {
        return isChannel(CHANNEL_HUAWEI);
    }

    public static boolean isOppoChannel() {
        return isChannel(CHANNEL_OPPO);
    }

    public static boolean isVivoChannel() {
        return isChannel(CHANNEL_VIVO);
    }

    public static boolean isNeedLoadHwSdk() {
        return isHwChannel();
    }

    public static boolean isNeedLoadOppoSdk() {
        return isOppoChannel();
    }

    public static boolean isNeedLoadVivoSdk() {
        return isVivoChannel();
    }

    /**
     * Channels whose store accounts are combined with the app's account: the vendor channels.
     */
    public static boolean isCombinedAccountChannel(String channel) {
        // A null channel gives false, since equalsIgnoreCase(null) is false.
        return CHANNEL_HUAWEI.equalsIgnoreCase(channel) || CHANNEL_OPPO.equalsIgnoreCase(channel)
                || CHANNEL_VIVO.equalsIgnoreCase(channel);
    }

    /**
     * Pay channel of this build: the vendor's own pay on vendor channels, else WeChat pay.
     */
    public static int getThirdChannelPay() {
        // The checks run in this order, but a build has one channel, so at most one of them holds;
        // every other channel gets the default code.
        if (isHwChannel()) {
            return PAY_CHANNEL_HUAWEI;
        }
        if (isOppoChannel()) {
            return PAY_CHANNEL_OPPO;
        }
        if (isVivoChannel()) {
            return PAY_CHANNEL_VIVO;
        }
        return PAY_CHANNEL_WEIXIN;
    }
}
