/*
 * Installs a process-wide handler for uncaught exceptions. On a crash it shows a toast, gathers
 * the app version and android.os.Build fields, writes them with the stack trace to a timestamped
 * file in a crash directory, finishes all activities and kills the process. init must be called
 * with a Context before any crash, since the version lookup and the toast both read that stored
 * context. A missing native crypto library gets its own path: a reinstall message and no report
 * file.
 */
package com.caldevio.kada;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.logging.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";

    //系统默认的UncaughtException处理类 
    private Thread.UncaughtExceptionHandler defaultHandler;
    //CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    //程序的Context对象
    private Context context;
    //用来存储设备信息和异常信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    //用于格式化日期,作为日志文件名的一部分
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // The handler that was installed before this one is captured first and then replaced, so
        // it stays reachable for delegation.
        this.context = context;
        //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException runs first. The earlier handler is used only when that call returns
        // false and a handler was captured; otherwise the process is shut down here.
        if (!handleException(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The toast is shown from another thread, so the three-second pause leaves it time
                // to appear before the process dies. An interrupt only cuts the wait short and is
                // logged.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogHelper.error(TAG, "error : ", e);
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     * 开发者可以根据自己的情况来自定义异常处理逻辑
     * @return 始终返回true
     */
    private boolean handleException(Throwable ex) {

        if (ex == null) {
            // A null throwable shows and writes nothing, but still returns true, so the caller
            // goes on to the shutdown path.
            return true;
        }

        if (ex instanceof UnsatisfiedLinkError) {
            String abiFile = "/data/app/com.caldevio.kada-1/lib/arm/libCryptoKada.so";
            String abiFileT = "/data/app/com.caldevio.kada-1/base.apk!/lib/armeabi/libCryptoKada.so";
            String binFile = "/system/lib/libCryptoKada.so";
            String binFileVendor = "/vendor/lib/libCryptoKada.so";
            File fileAbi = new File(abiFile);
            File fileAbit = new File(abiFileT);
            File fileBit = new File(binFile);
            File fileVendor = new File(binFileVendor);
            // The error is treated as a damaged install only when the library is absent from all
            // four paths. If any one of them exists, handling falls through to the generic report,
            // and returning inside this branch skips device info and the crash file.
            if (!(fileAbi.exists() || fileAbit.exists() || fileBit.exists() || fileVendor.exists())) {
                ThreadService threadService = (ThreadService) ProxyRegistry.getDefault().getProxy("thread_service");
                threadService.executeDaemon(new ToastTask("程序必要文件缺失，请卸载重新安装."), "CrashToastJob");
                ActivityHelper.finishAllActivities();
                return true;
            }
        }

        //使用Toast来显示异常信息
        ThreadService threadService = (ThreadService) ProxyRegistry.getDefault().getProxy("thread_service");
        // The toast runs as a separate daemon job rather than on this crashing thread, which goes
        // on to sleep and be killed.
        threadService.executeDaemon(new ToastTask("很抱歉,程序出现异常,即将退出."), "CrashToastJob");

        //收集设备参数信息
        collectDeviceInfo(context);

        //保存日志文件
        saveCrashInfo(ex);

        ActivityHelper.finishAllActivities();
        return true;
    }

    /**
     * 收集设备参数信息 
     */
    public void collectDeviceInfo(Context context) {
        //获取应用的版本信息
        try {
            PackageManager pm = context.getPackageManager();
            // A null versionName is stored as the text "null" and versionCode as its decimal
            // string. If the package lookup fails, only the Build fields below are collected.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";

                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.error(TAG, "an error occured when collect package info", e);
        }

        // Every declared field of Build is read reflectively with a null receiver, which works for
        // static fields. A field that is null or unreadable throws inside the try, is logged, and
        // the loop moves on. Keys are field names, so a later call overwrites values in the shared
        // map.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                LogHelper.debug(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                LogHelper.error(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     * 
     * @return  返回文件名称
     */
    private String saveCrashInfo(Throwable ex) {

        // The report is one key=value line per map entry, in HashMap iteration order, followed by
        // the printed stack traces.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // After the main trace, each cause in the chain is printed in turn until getCause returns
        // null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String fileName = null;
        try {
            long timestamp = System.currentTimeMillis();
            // Names are crash-, the formatted local time, a dash, the epoch milliseconds and .log.
            // The milliseconds keep apart two crashes within the same second.
            fileName = "crash-" + dateFormat.format(new Date()) + "-" + timestamp + ".log";
            // A file is written only when external storage reports MEDIA_MOUNTED.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The path already ends with a slash, so the name is appended directly. A failed
                // mkdirs surfaces as an exception from FileOutputStream, which is caught below.
                String path = FileUtils.getRootDir(KaDaApplication.getAppContext()) + File.separator + "crash/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
        } catch (Exception e) {
            LogHelper.error(TAG, "an error occured while writing file...", e);
            // Any failure while naming or writing yields null; handleException does not use the
            // returned name.
            fileName = null;
        }

        return fileName;
    }

    class ToastTask implements Runnable {
        private String message;

        public ToastTask(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // Toast needs a Looper on the thread that shows it, so prepare creates one for this
            // worker and loop processes its messages. loop does not return while the looper runs,
            // so this job holds its thread until the process is killed.
            Looper.prepare();
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            Looper.loop();
        }
    }

}
