/*
 * Uploads a song's merged record file to OSS with an async put, using temporary credentials
 * fetched through AudioApi. It asks the OSS server to post the upload's details to a callback URL
 * when the upload finishes. The constructor builds the client once. Each uploadAudio call makes a
 * new object name and returns the OSS task, and the outcome reaches the caller through
 * completedCallback.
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
import com.caldevio.kada.api.AudioApi;
import com.caldevio.kada.record.model.STSInfo;
import com.caldevio.logging.LogHelper;

import java.util.HashMap;
import java.util.UUID;

public class OssUploader {
    private  OSS ossClient;
    // the OSS host: the app's settings (res/values) may name another
    private final String endpoint = AppUtils.getString(R.string.oss_endpoint, "https://oss-cn-hangzhou.aliyuncs.com");

    public OssUploader() {
        initClient();
    }

    private void initClient() {
        // The SDK calls this provider when it needs credentials. The provider requests STS info
        // and copies the four credential strings into an OSSFederationToken.
        OSSFederationCredentialProvider ossFederationCredentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                // A one-element array lets the anonymous callback store a token in a local that
                // the enclosing method can return.
                final OSSFederationToken[] token = new OSSFederationToken[1];
                AudioApi.getStsInfo(new API.ResponseCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        STSInfo stsInfo = (STSInfo) result;
                        storeToken(stsInfo);
                    }
                    public void storeToken(STSInfo stsInfo ){
                        String ak = stsInfo.getCredentials().getAccessKeyId();
                        String sk = stsInfo.getCredentials().getAccessKeySecret();
                        String token1 = stsInfo.getCredentials().getSecurityToken();
                        String expiration = stsInfo.getCredentials().getExpiration();
                        token[0] =  new OSSFederationToken(ak,sk,token1,expiration);
                    }
                    @Override
                    public void onFailure(int status, String message) {
                        LogHelper.debug("example-app","code:"+status+",message:"+message);
                    }
                });
                // Returns whatever the callback has stored by this point: null if onFailure ran or
                // onSuccess has not run yet.
                return token[0];
            }
        };
        ossClient = new OSSClient(KaDaApplication.getAppContext(), endpoint, ossFederationCredentialProvider);
    }
    public OSSAsyncTask uploadAudio(final int songId, final String ip, int duration, final String userId, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback){
        // The object key is userId/audio/ followed by a random UUID and .mp3, so repeated uploads
        // of the same song get distinct keys.
        final  String objectName = userId +"/audio/"+ UUID.randomUUID().toString() + ".mp3";
        // The source is the local merged file from AudioRecorder.getRecordPath, so stopRecording
        // must have written it before this call.
        PutObjectRequest put = new PutObjectRequest("hhdd-user", objectName, AudioRecorder.getRecordPath(songId));
        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream"); // 设置content-type
        put.setMetadata(metadata);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogHelper.debug("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // 设置回调参数
        put.setCallbackParam(new HashMap<String, String>() {
            {
                put("callbackUrl", "https://service.example-app.example/activity/mCallback.json");
                // OSS replaces ${object} with the object key and each ${x:...} with the matching
                // callback var set below, then posts this body to callbackUrl.
                put("callbackBody", "filename=${object}&originalId=${x:originalid}&duration=${x:duration}&userId=${x:userid}&ip=${x:ip}");
            }
        });
        // 设置自定义参数
        put.setCallbackVars(new HashMap<String, String>() {
            {
                put("x:originalid",String.valueOf(songId));
                put("x:duration",String.valueOf(duration));
                put("x:ip",ip);
                put("x:userid",userId);
            }
        });
        // Returns right away; the SDK later passes success or failure to completedCallback.
        return ossClient.asyncPutObject(put, completedCallback);
    }
}
