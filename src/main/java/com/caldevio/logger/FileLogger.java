/*
 * Lazily created singleton that appends timestamped lines, tagged with process name and pid, to
 * one file under hhdd/log on external storage. The constructor opens the file once in append mode;
 * if storage is not mounted or opening fails, the stream stays null and write does nothing. Each
 * line is flushed at once, and write errors are silently dropped.
 */
package com.caldevio.logger;

import android.os.Environment;

import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.HHTimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger {

    private static FileLogger INSTANCE;
    private String mFileName;
    private FileOutputStream mFileOutputStream;
    /**
     * SimpleDateFormat is not safe across threads, so write locks on this instance while
     * formatting.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private int mPId;
    private String mProcessName;

    private FileLogger() {

        mPId = android.os.Process.myPid();
        mProcessName = AppUtils.getProcessName();

        // 判断外部存储是否可以用
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Leaves mFileName and the stream null, so the logger becomes a no-op.
            return;
        }
        String logPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "hhdd/log";
        File logFolder = new File(logPath);
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }
        String processSuffixName = AppUtils.getProcessSuffixName();
        // Builds a name like log_<suffix>_<millisecond timestamp>.txt, so each process opens its
        // own file.
        mFileName = logFolder.getPath() + "/log_" + processSuffixName + "_"
                + HHTimeUtil.getDate(new Date(), "yyyy-MM-dd-HHmmss_SSS") + ".txt";
        try {
            mFileOutputStream = new FileOutputStream(mFileName, true);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one file.
     */
    public static synchronized FileLogger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FileLogger();
        }
        return INSTANCE;
    }

    public void write(String message) {
        if (mFileOutputStream == null) {
            return;
        }

        StringBuilder result = new StringBuilder(512);
        synchronized (mSimpleDateFormat) {
            result.append(mSimpleDateFormat.format(new Date()));
        }
        result.append(" ");
        result.append(mProcessName);
        result.append("-");
        result.append(mPId);
        result.append(": ");
        result.append(message);
        // Every entry ends with CRLF and is written as UTF-8 bytes.
        result.append("\r\n");

        try {
            mFileOutputStream.write(result.toString().getBytes("UTF-8"));

            mFileOutputStream.flush();
        } catch (Throwable t) {
        }

    }

}
