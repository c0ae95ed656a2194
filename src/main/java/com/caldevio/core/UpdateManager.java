/*
 * Offers and performs an in-app APK update. The server version, download URL, description, force
 * flag and last-hint time are kept in fields and persisted through the "pres_manager" PrefsCache,
 * and getInstance loads them. checkAndShow compares the server and local versions and decides
 * whether to show the version dialog, whose download action calls startDownload. startDownload
 * shows a progress dialog and runs downloadTask on the "thread_service" ThreadService, which
 * writes the APK to a temp path and reports through a main-looper Handler that updates the dialog
 * and finally starts the installer. checkAndShow must be called first, because it sets the context
 * that downloading, the error toast and installing rely on.
 */
package com.caldevio.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.FileCachePaths;
import com.caldevio.kada.main.ui.dialog.UpdateProgressDialog;
import com.caldevio.kada.main.ui.dialog.UpdateVersionDialog;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.PrefsCache;
import com.caldevio.logging.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class UpdateManager {

    public static final String KEY_APK_URL = "apk_url";
    public static final String KEY_SERVICE_VERSION = "service_version";
    public static final String KEY_UPDATE_DESCRIPTION = "update_description";
    public static final String KEY_FORCE_UPDATE = "force_update";
    public static final String KEY_HINT_TIME = "hint_time";

    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DONE = 2;
    private static final int MSG_NETWORK_ERROR = 3;

    /**
     * Both paths are fixed once, when the class loads, so every download overwrites the same file
     * and installApk and deleteApkFile find it there.
     */
    private static final String DOWNLOAD_DIR = FileCachePaths.getTmpDir();
    private static final String APK_PATH = DOWNLOAD_DIR + File.separator + "kada.apk";

    private Context context;
    private String apkUrl;
    private String serviceVersion;
    private String localVersion;
    private long hintTime;
    /**
     * Volatile because the progress dialog's cancel listener sets it on the main thread while the
     * download worker reads it on another thread.
     */
    private volatile boolean stopDownload = false;
    private String updateDescription = "更新描述";
    /**
     * Stays true until loadPrefs or setForceUpdate replaces it with the stored or given value.
     */
    private boolean forceUpdate = true;

    UpdateVersionDialog versionDialog;
    UpdateProgressDialog progressDialog;
    /**
     * Written by the worker and read by the handler when MSG_PROGRESS is handled, so the dialog
     * shows the latest value rather than the value at the time the message was sent.
     */
    private int progress;

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            int contentLength = 0;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            // With no URL, nothing is sent to the handler, so the progress dialog stays open.
            if (apkUrl == null || apkUrl.length() == 0) {
                return;
            }
            try {
                URL url = new URL(apkUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                contentLength = connection.getContentLength();
                inputStream = connection.getInputStream();
                File dir = new File(DOWNLOAD_DIR);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                String path = APK_PATH;
                File apkFile = new File(path);
                // FileOutputStream truncates any APK left by an earlier run.
                outputStream = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024 * 1];
                int length = 0;
                int total = 0;
                do {
                    length = inputStream.read(buffer);
                    total += length;
                    // Percentage of bytes read against the reported length; for example, 512 bytes
                    // of 2048 gives 25.
                    progress = (int) ((float) total / (float) contentLength * 100);
                    handler.sendEmptyMessage(MSG_PROGRESS);
                    // A read of zero or fewer bytes means the end of the stream and is the only
                    // path that sends MSG_DONE. A cancel that ends the loop through stopDownload
                    // sends no message.
                    if (length <= 0) {
                        handler.sendEmptyMessage(MSG_DONE);
                        break;
                    }
                    outputStream.write(buffer, 0, length);
                } while (stopDownload == false);
            } catch (Exception e) {
                // Any failure, from a bad URL through connecting to writing, ends the download
                // with this message and keeps whatever part of the file was written.
                handler.sendEmptyMessage(MSG_NETWORK_ERROR);
                LogHelper.logException(e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable te) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable te) {
                    }
                }
            }
        }
    };

    /**
     * Bound to the main looper, so dialog updates, the toast and starting the installer run on the
     * UI thread even though the worker posts the messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                    break;
                case MSG_DONE:
                    if (progressDialog != null) {
                        progressDialog.finishProgress();
                        progressDialog.dismiss();
                    }
                    // The cancel flag is checked again here because it can be set after the worker
                    // has already sent MSG_DONE.
                    if (stopDownload == false) {
                        installApk();
                    }
                    // In a forced update the calling activity is closed, so the outdated app can't
                    // go on running behind the installer.
                    if (forceUpdate && context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    break;
                case MSG_NETWORK_ERROR:
                    Toast.makeText(context, "网络断开，请稍候再试", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * The manager registered as "update_manager", with its stored values loaded.
     */
    public static UpdateManager getInstance() {
        UpdateManager manager = (UpdateManager) ProxyRegistry.getDefault().getProxy("update_manager");
        // A null localVersion marks a manager whose stored values have not been loaded yet, so
        // loadPrefs runs only on the first call.
        if (manager.localVersion == null) {
            manager.loadPrefs();
        }
        return manager;
    }

    /**
     * The server's version when it is newer than this app, else "".
     */
    public String getNewVersion() {
        // Example: server "2.1" against local "2.0" compares as 1 and returns "2.1"; equal, older
        // or unparseable-empty versions return "".
        return compareVersion(serviceVersion, localVersion) == 1 ? serviceVersion : "";
    }

    /**
     * Offers the update when there is one (see checkAndShow).
     */
    public boolean showUpdateDialog(Context ctx, String description, boolean isPostoff) {
        return checkAndShow(ctx, description, isPostoff);
    }

    /**
     * Replaces every in-memory value with the stored one and takes localVersion from the
     * application's channel, which is what compareVersion later treats as the installed version.
     */
    public void loadPrefs() {
        apkUrl = ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).getString(KEY_APK_URL);
        serviceVersion = ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).getString(KEY_SERVICE_VERSION);
        updateDescription = ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).getString(KEY_UPDATE_DESCRIPTION);
        forceUpdate = ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).getBoolean(KEY_FORCE_UPDATE);
        hintTime = ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).getLong(KEY_HINT_TIME);
        localVersion = KaDaApplication.getChannel();
    }

    public void setApkUrl(String url) {
        this.apkUrl = url;
        // Null or empty values change only the field; the stored value stays, so the next
        // loadPrefs brings the old URL back. The next two setters follow the same rule.
        if (url != null && url.length() > 0) {
            ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(KEY_APK_URL, url);
        }
    }

    public void setServiceVersion(String version) {
        this.serviceVersion = version;
        if (version != null && version.length() > 0) {
            ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(KEY_SERVICE_VERSION, version);
        }
    }

    public String getServiceVersion() {
        return this.serviceVersion;
    }

    public void setUpdateDescription(String des) {
        this.updateDescription = des;
        if (des != null && des.length() > 0) {
            ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(KEY_UPDATE_DESCRIPTION, des);
        }
    }

    /**
     * Unlike the string setters, this one stores false as well as true.
     */
    public void setForceUpdate(boolean isForce) {
        this.forceUpdate = isForce;
        ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putBoolean(KEY_FORCE_UPDATE, isForce);
    }

    public long getHintTime() {
        return hintTime;
    }

    public void setHintTime(long time){
        hintTime = time;
        ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).
                putLong(KEY_HINT_TIME, time);
    }

    /**
     * Only the stored values are reset; the fields and the stored hint time stay as they are until
     * the next loadPrefs.
     */
    public void clearPrefs(){
        ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(KEY_APK_URL, "");
        ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putBoolean(KEY_FORCE_UPDATE, false);
        ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(KEY_SERVICE_VERSION, "");
        ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(KEY_UPDATE_DESCRIPTION, "");
    }

    /**
     * Returns true only when the version dialog is shown. Every guard before the dialog is built
     * returns false: a missing version, a server version that is not newer, a dialog already
     * showing, or a missing or finishing activity.
     */
    public boolean checkAndShow(Context ctx, String description, boolean isPostoff) {
        // Kept for later steps: startDownload, the handler's toast and installApk all use this
        // context.
        context = ctx;
        if (TextUtils.isEmpty(serviceVersion) || TextUtils.isEmpty(localVersion)) {
            return false;
        }
        // Any result below 1 means no update: equal (0), local newer (-1) or unknown (-2).
        if (compareVersion(serviceVersion, localVersion) < 1) {
            return false;
        }
        if ((versionDialog != null && versionDialog.isShowing())
                || (progressDialog != null && progressDialog.isShowing())) {
            return false;
        }
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return false;
            }
        }
        versionDialog = new UpdateVersionDialog(context);
        if (description != null && description.length() > 0) {
            versionDialog.setContent(description, isPostoff);
        } else {
            versionDialog.setContent(updateDescription, isPostoff);
        }
        versionDialog.setListener(new UpdateVersionDialog.DownloadListener() {
            @Override
            public void onDownload() {
                startDownload();
            }
        });
        // A forced update hides the cancel control and is shown on every call, with no daily
        // limit.
        if (forceUpdate) {
            versionDialog.setCancelHidden(forceUpdate);
            versionDialog.show();
            return true;
        }
        // isPostoff also skips the daily limit but keeps the cancel control.
        if (isPostoff) {
            versionDialog.show();
            return true;
        }

        // A hint time of zero means the dialog has never been shown, so it is shown and today is
        // recorded.
        if (hintTime == 0) {
            versionDialog.show();
            setHintTime(System.currentTimeMillis());
            return true;
        } else {
            Calendar calendar = Calendar.getInstance();

            // 上次提醒时间 日期
            calendar.setTimeInMillis(hintTime);
            int oldMonth = calendar.get(Calendar.MONTH);
            int oldDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            // 现在时间 日期
            calendar.setTimeInMillis(System.currentTimeMillis());
            int nowMonth = calendar.get(Calendar.MONTH);
            int nowDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            // Only the month and day of month are compared. A hint on March 5 suppresses the
            // dialog for the rest of March 5; on March 6 it shows again and the hint time moves
            // forward.
            if (nowMonth == oldMonth && nowDayOfMonth == oldDayOfMonth) {

            } else {
                versionDialog.show();
                setHintTime(System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }

    /**
     * @return 1: service is upgrade
     * 0: equal
     * -1: local is upgrade
     * -2: unknown
     */
    public static int compareVersion(String serviceVersion, String localVersion) {
        if (TextUtils.isEmpty(serviceVersion) || TextUtils.isEmpty(localVersion)) {
            return -2;
        }

        if (serviceVersion.equals(localVersion)) {
            return 0;
        }
        // The dot is escaped because split takes a regular expression.
        String[] vs = serviceVersion.split("\\.");
        String[] vc = localVersion.split("\\.");
        int i = 0;
        int minLen = Math.min(vs.length, vc.length);

        int diff = 0;
        // The first differing numeric part decides the result. For "1.10" against "1.9", 10 - 9 =
        // 1 gives 1. Integer.parseInt throws NumberFormatException for a part such as "2-beta",
        // and it reaches the caller.
        for (i = 0; i < minLen; i++) {
            diff = Integer.parseInt(vs[i]) - Integer.parseInt(vc[i]);
            if (diff != 0) {
                break;
            }
        }

        // When all shared parts are equal, i equals minLen here, and the longer version wins only
        // if one of its extra parts is above zero. So "1.2.1" against "1.2" gives 1, while "1.2.0"
        // against "1.2" gives 0.
        if (diff == 0) {
            for (int idx = i; idx < vs.length; idx++) {
                if (Integer.parseInt(vs[idx]) > 0) {
                    return 1;
                }
            }
            for (int idx = i; idx < vc.length; idx++) {
                if (Integer.parseInt(vc[idx]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return (diff > 0) ? 1 : -1;
        }
    }

    /**
     * Uses the context stored by checkAndShow and returns early, showing nothing, when it is
     * missing or its activity is finishing.
     */
    public void startDownload() {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // A download cancelled before does not stop this one.
        stopDownload = false;
        progressDialog = new UpdateProgressDialog(context);
        progressDialog.setListener(new UpdateProgressDialog.ProgressCancelListener() {

            @Override
            public void onCancel() {
                // The worker checks this flag only after writing each chunk, so a read already in
                // progress finishes before the loop stops.
                stopDownload = true;
            }
        });
        // Forced updates get no cancel control, so the download can only end by completing or
        // failing.
        if (forceUpdate) {
            progressDialog.setCancelHidden(forceUpdate);
        }
        progressDialog.show();
        submitDownloadTask();
    }

    /**
     * Public and self-contained, so it can start the download again with an existing progress
     * dialog; the progress bar is reset first.
     */
    public void submitDownloadTask() {
        if (progressDialog != null) {
            progressDialog.resetProgress();
        }
        ((ThreadService) ProxyRegistry.getDefault().getProxy("thread_service")).execute(downloadTask, "DownloadApkJob");
    }

    /**
     * Does nothing when no APK has been downloaded. FLAG_ACTIVITY_NEW_TASK is needed when the
     * stored context is not an Activity.
     */
    public void installApk() {
        File file = new File(APK_PATH);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uriForFile;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriForFile = FileProvider.getUriForFile(context, "com.caldevio.kada.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            } else {
                uriForFile = Uri.parse("file://" + file.toString());
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
    }

    /**
     * Removes the downloaded APK at the fixed path shared with the download task and installApk.
     */
    public void deleteApkFile() {
        FileUtils.deleteFile(APK_PATH);
    }
}
