/*
 * Uploads the merged recording for an originalId to the hhdd-user OSS bucket under a new random
 * key, and asks OSS to call the app's server when the upload ends. The SDK pulls temporary
 * credentials from the provider built in initialize, which fetches them through RecordAPI.getSTS.
 * Build the client once, then call upload for each file; each call returns the SDK task for that
 * upload.
 */
package com.caldevio.kada.record.utils;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.api.RecordAPI;
import com.caldevio.kada.record.model.STSInfo;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.UUID;

/**
 * Description:在阿里云下让用户上传自己的录音
 */
public class KadaOSSClient {
    // the OSS host: the app's settings (res/values) may name another
    private final String  endpoint = AppUtils.getString(R.string.oss_endpoint, "https://oss-cn-hangzhou.aliyuncs.com");
    private OSS oss;

    public KadaOSSClient() {
        initialize();
    }

    private void initialize(){
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                // A one-slot array lets the anonymous handler store the token. It is read right
                // after getSTS returns, so the provider yields a token only if onSuccess has run
                // by then; after onFailure it yields null.
                final OSSFederationToken[] ossFederationToken = new OSSFederationToken[1];
                RecordAPI.getSTS(new API.ResponseHandler<STSInfo>() {
                    @Override
                    public void onSuccess(STSInfo object) {
                        String accessKey = object.getCredentials().getAccessKeyId();
                        String secretKey = object.getCredentials().getAccessKeySecret();
                        String token = object.getCredentials().getSecurityToken();
                        String expiration = object.getCredentials().getExpiration();
                        ossFederationToken[0] = new OSSFederationToken(accessKey, secretKey, token, expiration);
                    }
                    @Override
                    public void onFailure(int code, String message) {
                        LogHelper.d("hhdd","code:"+code+",message:"+message);
                    }
                });
                return ossFederationToken[0];
            }
        };
        oss = new OSSClient(KaDaApplication.applicationContext(), endpoint, credentialProvider);
    }

    public OSSAsyncTask upload(int originalId, String ip, int duration, String userId,
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        // For user 7 the key is 7/audio/<random UUID>.mp3, so each upload writes a new object.
        String fileName = userId + "/" + "audio" + "/" + UUID.randomUUID() + ".mp3";
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("hhdd-user", fileName,
                AudioRecorderUtils.getRecordSoundFilePath(originalId));

        // 设置元信息
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream");
        put.setMetadata(metadata);

        // 可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Progress is only logged; callers see completion through the callback.
                LogHelper.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // STS上传设置回调
        put.setCallbackParam(new HashMap<String, String>() {
            {
                // OSS fills ${object} with the object key and fills each ${x:...} from the
                // callback vars below, so the names in both places must match.
                put("callbackUrl", API.OSS_CALLBACK());
                put("callbackBody", "filename=${object}&originalId=${x:originalid}&duration=${x:duration}&userId=${x:userid}&ip=${x:ip}");
            }
        });
        put.setCallbackVars(new HashMap<String, String>() {
            {
                // OSS requires custom callback variable names to start with x:.
                put("x:originalid", String.valueOf(originalId));
                put("x:duration", String.valueOf(duration));
                put("x:ip",ip);
                put("x:userid",userId);//设置自定义变量
            }
        });

        // Runs asynchronously; the callback gets the result, and the returned task lets the caller
        // cancel it or wait for it.
        OSSAsyncTask task = oss.asyncPutObject(put, callback);
        return task;

    }
}
