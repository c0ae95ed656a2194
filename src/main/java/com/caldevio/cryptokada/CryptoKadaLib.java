/*
 * Java face of the native CryptoKada library. It loads the library once when the class is first
 * used, exposes its native methods, and wraps the decrypt and compat calls so that any Throwable
 * becomes a logged fallback value. getInstance creates one instance and runs the native init with
 * the application context before publishing it. getSecretKey goes through CryptKeyHelper to obtain
 * a video key by id and version.
 */
package com.caldevio.cryptokada;

import android.content.Context;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.logger.LogHelper;

public class CryptoKadaLib {

    /**
     * 资源类型，绘本资源
     */
    public static final int SourceType_Book = 1;

    /**
     * 资源类型，故事资源
     */
    public static final int SourceType_Story = 2;

    /**
     * 资源类型，视频资源
     */
    public static final int SourceType_Video = 3;

    /**
     * Log标识
     */
    public static String TAG = "CryptoKadaLib";

    /**
     * volatile, together with the check in getInstance, so that a thread on the fast path sees
     * either null or a fully initialized library.
     */
    private static volatile CryptoKadaLib instance;

    // 加载native库，失败时提示用户
    static {
        // Diagnostic prints only; any failure here, e.g. no application context yet, is ignored so
        // that the load below still runs.
        try {
            System.out.println("CryptoKadaLib: loadLibrary-begin");
            System.out.println("CryptoKadaLib: " + System.getProperty("user.dir"));
            System.out.println("CryptoKadaLib: " + System.getProperty("java.library.path"));
            System.out.println("CryptoKadaLib: "
                    + KaDaApplication.applicationContext().getApplicationInfo().nativeLibraryDir);
        } catch (Throwable throwable) {
        }
        try {
            // If loading fails the class still loads, and every later native call throws. The
            // decrypt and isCompatV wrappers catch that, while direct native calls such as getCST
            // pass the error to their callers.
            System.loadLibrary("CryptoKada");
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
            try {
                // The toast is guarded separately so that a failure to show it can't stop class
                // initialization.
                ToastUtils.showToast(KaDaApplication.applicationContext().getString(R.string.lib_load_error));
            } catch (Throwable toastError) {
                LogHelper.printStackTrace(toastError);
            }
        }
        System.out.println("CryptoKadaLib: loadLibrary-end");
    }

    public static CryptoKadaLib getInstance() {
        if (instance == null) {
            synchronized (CryptoKadaLib.class) {
                if (instance == null) {
                    // The instance is published only after initialize returns, so no caller uses
                    // it before the native init has run.
                    CryptoKadaLib lib = new CryptoKadaLib();
                    lib.initialize();
                    instance = lib;
                }
            }
        }
        return instance;
    }

    public void initialize() {
        // The init return code is only logged; a failing code doesn't stop the instance from being
        // used.
        int ret = init(KaDaApplication.getInstance().getApplicationContext());
        LogHelper.d(TAG, "-CryptoKadaLib init=" + ret);
    }

    public static native int init(final Context context);

    public native String getAuthorization(int sourceId, String userID);

    public native String getCST(String spk, String plainStr);

    public native String getCSTtest(String spk, String plainStr);

    public native String getAESST(String SST);

    public native int setUserId(String userID);

    public native boolean isCompat(int sourceId);

    /**
     * The content key of a video (as CryptKeyHelper.getAESST gets it: from the key store or the
     * server), or null when it can't be had; tag names the caller in the log. Blocks, so never on
     * the main thread.
     */
    public String getSecretKey(int videoId, int version, final String tag) {
        // The one-slot array lets the anonymous listener hand the key out; it stays null unless
        // onSuccess runs before getAESST returns.
        final String[] key = new String[1];
        // uuidType is passed as 0, and the int videoId widens to the long source id.
        CryptKeyHelper.getInstance().getAESST(videoId, SourceType_Video, version, 0, new CryptKeyHelper.Listener() {
            @Override
            public void onSuccess(String aesst) {
                key[0] = aesst;
            }

            @Override
            public void onError(int code, String message) {
                LogHelper.d(tag, "getSecretKey " + videoId + ": " + code + " " + message);
            }
        });
        return key[0];
    }

    public boolean isCompatV(int sourceId) {
        try {
            return this.isCompat(sourceId);
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
            return false;
        }
    }

    /**
     * keyIndex is narrowed to int, dropping its high 32 bits, e.g. 4294967297 becomes 1; any
     * Throwable, including one from a library that failed to load, returns -1.
     */
    public int decrypt(long keyIndex, byte[] bytes,
                       int inLen) {
        try {
            return this
                    .doDecryptOldOne((int) keyIndex, bytes,
                            inLen);
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
            return -1;
        }
    }

    public native int doDecryptOld(int keyIndex, byte[] bytes,
                                   int inLen, byte[] outBytes,
                                   int inOutLen);

    public native int doDecryptOldOne(int keyIndex, byte[] bytes,
                                      int inLen);

    public native int getKeyIndex_CLIENT();

    public native String getCST_CLIENT(String spk, String plainStr, int sourceId, int version);

    public native String getAESST_CLIENT(String SST, int keyIndex, int sourceId);

    public native int doDecrypt(int keyIndex, String SST,
                                byte[] inBytes, int inLen,
                                byte[] outBytes, int outLen);

    /**
     * Returns -100 when the native call throws, a value distinct from the -1 of the single-buffer
     * decrypt.
     */
    public int decrypt(int keyIndex, String SST, byte[] bytes,
                       int inLen, byte[] outBytes, int outLen) {
        try {
            return this.doDecrypt(keyIndex, SST, bytes,
                    inLen, outBytes, outLen);
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
            LogHelper.e(TAG, "-CryptoKadaLib, decrypt after doDecrypt(),e=" + throwable.toString());
        }
        return -100;
    }

    public native String doDecryptString(int keyIndex, String SST,
                                         String encypString);

    /**
     * Returns null when the native call throws, so callers must check the result before using the
     * text.
     */
    public String decrypt(int keyIndex, String SST, String text) {
        try {
            return this.doDecryptString(keyIndex, SST,
                    text);
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
        }
        return null;

    }

    public native int doDecryptFile(int keyIndex, String SST, String fromPath,
                                    String toPath);

}
