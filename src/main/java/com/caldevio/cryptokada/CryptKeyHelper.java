/*
 * Gets the content key (the aesst) for one source, identified by id, type and version, and hands
 * it to a Listener. getAESST first looks in the CryptoDB key store. On a miss it builds a plain
 * text from the source fields and has the native CryptoKadaLib turn it into a CST with the SPK. It
 * sends the CST to AuthAPI.getSecurityKey, decrypts the returned SST natively and stores the
 * resulting key. The singleton holds the SPK, read from preferences at construction or set with
 * setSPK, and one CryptoDB shared by all callers.
 */
package com.caldevio.cryptokada;

import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.AuthAPI;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;

public class CryptKeyHelper {

    /**日志TAG*/
    private static final String TAG = "CryptKeyHelper";

    /**
     * Receives the result of getAESST. onError comes either from inside the server response
     * handler, carrying that handler's error code, or with -1 for local failures.
     */
    public interface Listener {
        void onSuccess(String aesst);
        void onError(int code, String message);
    }

    /**
     * While null or empty, getAESST fails at once with code -1, before touching the store or the
     * network.
     */
    private String SPK = "";

    private CryptoDB mCryptoDBManager;

    /**
     * volatile so that the unlocked null check in getInstance sees a fully built helper.
     */
    private static volatile CryptKeyHelper instance;

    /**
     * Reads the key from the service registered as "pres_manager" and opens the key database, so
     * the first getInstance call does disk work.
     */
    private CryptKeyHelper() {
        SPK = (((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).getString("publickey"));
        mCryptoDBManager = new CryptoDB(KaDaApplication.getInstance());
    }

    public static CryptKeyHelper getInstance(){
        if(instance==null){
            synchronized (CryptKeyHelper.class) {
                if (instance == null) {
                    instance = new CryptKeyHelper();
                }
            }
        }
        return instance;
    }

    public void setSPK(String SPK) {
        this.SPK = SPK;
    }




    /**
     * Checks the store first, then the server. A key found in the store skips the native and
     * network steps entirely, and a newly fetched key is saved so the next call with the same id,
     * type and version is served from the store.
     */
    public void getAESST(long sourceId, int sourceType, int sourceVersion, long uuidType, final Listener listener) {

        //SPK异常，直接回调
        if (SPK == null || SPK.length()==0) {
            if (listener != null)
                listener.onError(-1, "内部错误，请重启应用");
            return;
        }



        LogHelper.d(TAG, "-CryptoKadaLib, ======================>begin");

        String aesst = "";

        //优先从DB拿aesst，含空格的值不使用
        String decodedAesst = mCryptoDBManager.getSecurityKey(sourceId, sourceType, sourceVersion);
        // A stored empty string, which is what the store returns when there is no row, also falls
        // through to the server.
        if (decodedAesst != null && decodedAesst.length() > 0 && !decodedAesst.contains(" ")) {
            LogHelper.d(TAG, "-CryptoKadaLib, ======================>end");
            if (listener != null)
                listener.onSuccess(decodedAesst);
            return;
        }


        // The response handler can only reach the method through these final locals.
        final ArrayList<String> results = new ArrayList<String>();
        // Set by onFailure so that the generic error at the end is not sent after the listener
        // already got a specific one.
        final boolean[] failureReported = new boolean[1];

        // Locks on the helper, so only one thread at a time builds a CST, makes the request and
        // decrypts, across all sources; the cache read above stays outside the lock.
        synchronized (CryptKeyHelper.this) {

            //拼装明文，向asst获取
            String plainStr = "SI=" + sourceId + ";ST="
                    + sourceType + ";SV=" + sourceVersion + ";SC="
                    + uuidType;

            // The plain text above looks like this: sourceId 12, sourceType 3, sourceVersion 2 and
            // uuidType 0 give "SI=12;ST=3;SV=2;SC=0". A Throwable from the native call, such as
            // when the library failed to load, ends the call with code -1 and caches nothing.
            String cst = null;
            try {
                cst = CryptoKadaLib.getInstance().
                        getCST(SPK, plainStr);
                LogHelper.d(TAG, "-CryptoKadaLib, getCST()："+cst);
            } catch (Throwable e1) {
                LogHelper.printStackTrace(e1);
                if (listener != null)
                    listener.onError(-1, "内部错误，请重启应用");
                return;
            }


            String SST = null;
            //具备向asst获取加密的能力
            if (cst != null && cst.length() > 0) {

                // The results list is read right after this call returns, so SST is set only if
                // onSuccess has already run by then; a value delivered later is not used by this
                // call.
                AuthAPI.getSecurityKey(cst,
                        new API.ResponseHandler<String>() {

                            @Override
                            public void onSuccess(String sV) {
                                results.add(sV);
                                LogHelper.d(TAG, "-CryptoKadaLib, onSuccess:" + sV);

                            }

                            @Override
                            public void onFailure(int errorCode, String errorDesc) {
                                LogHelper.d(TAG, "-CryptoKadaLib, onFailure:" + errorDesc);
                                failureReported[0] = true;
                                // Codes 405 and 6000 get fixed user-facing messages; any other
                                // code passes the server's description through.
                                if (errorCode == 405) {
                                    if (listener != null)
                                        listener.onError(errorCode, "数据加载出现问题，请重试");
                                } else if(errorCode == 6000) {
                                    if (listener != null)
                                        listener.onError(errorCode, "网络开小差了哦，请检查您的网络");
                                } else {
                                    if (listener != null)
                                        listener.onError(errorCode, errorDesc);
                                }
                            }

                        });

                if (results.size() > 0) {

                    // If several values arrived, the last non-empty one wins.
                    for (String tempSST : results) {
                        if (!TextUtils.isEmpty(tempSST))
                            SST = tempSST;
                    }

                }
            }


            LogHelper.d(TAG, "-CryptoKadaLib, decrypt getAESST(),SST:" + SST);

            // A null or empty SST, including when no CST was made, skips decryption and leads to
            // the generic -1 error below, unless onFailure already reported.
            if (SST != null && SST.length() > 0) {
                try {


                    aesst = CryptoKadaLib.getInstance().getAESST(SST);
                    // An empty result from native decryption is reported as a user habit with the
                    // SST, CST and plain text, then handled like any other failure.
                    if (StringUtil.isEmpty(aesst)) {
                        //解密失败时上报
                        String result = "SST:" + SST + ",CST:" + cst + ",plainStr:" + plainStr;
                        UserHabitService.getInstance().trackHabit(
                                UserHabitService.newUserHabit(result, "getAESSTErr", TimeUtil.currentTime()));
                    }

                    LogHelper.d(TAG, "-CryptoKadaLib, decrypt getAESST(),AESST:" + (TextUtils.isEmpty(aesst) ? "empty" : "***"));
                } catch (Throwable e) {
                    LogHelper.printStackTrace(e);
                    LogHelper.d(TAG, "-CryptoKadaLib, decrypt getAESST() e=" + e.toString());
                }
            }
        }

        //新获取的aesst存DB
        if (aesst != null && aesst.length() > 0) {
            mCryptoDBManager.saveSecurityKey(sourceId, sourceType, sourceVersion, aesst);
        }

        LogHelper.d(TAG, "-CryptoKadaLib, ======================>end");

        if (TextUtils.isEmpty(aesst)) {
            // failureReported keeps the listener from getting a second onError after the
            // handler's.
            if (listener != null && !failureReported[0])
                listener.onError(-1, "数据加载出现问题，请重试");
            return;
        }


        if (listener != null)
            listener.onSuccess(aesst);
    }

    /**
     * Reads the store directly, with no server fallback; the result is the decoded key or an empty
     * string.
     */
    public String getSavedSecurityKeyFromDB(long sourceId, int sourceType, int sourceVersion){
        return mCryptoDBManager.getSecurityKey(sourceId, sourceType, sourceVersion);
    }

    public  void saveSecurityKey(long sourceId, int sourceType, int sourceVersion, String aesst) {
        mCryptoDBManager.saveSecurityKey(sourceId, sourceType, sourceVersion, aesst);
    }


}
