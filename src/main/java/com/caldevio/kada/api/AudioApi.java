/*
 * Builds requests for an original audio's details, for STSInfo from awardSTS.json, and for
 * committing a recorded audio's URL and duration. Each method creates an anonymous API.ApiRequest
 * with a type path and a .json action, supplies form fields through getParams where it needs them,
 * turns the response body into a model in parseData, and hands the caller's callback to execute.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.record.model.AudioInfo;
import com.caldevio.kada.record.model.STSInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AudioApi {

    public static void getOriginalAudio(API.ResponseCallback<AudioInfo> callback, final int originalId) {
        new API.ApiRequest<AudioInfo>("activity", "showOriginAudio.json") {
            @Override
            public AudioInfo parseData(String jsonData) {
                return parseAudioInfo(jsonData);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsMap;
                paramsMap = new HashMap<>();
                // The int id is sent as its decimal string, so 42 goes out as "42".
                paramsMap.put("originalId", String.valueOf(originalId));
                return paramsMap;
            }

            // Contrast with parseStsInfo below: here no exception can escape parseData.
            public AudioInfo parseAudioInfo(String json) {
                AudioInfo info = null;
                try{
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass yields AudioInfo as a Type; for a
                    // non-generic class this matches passing AudioInfo.class.
                    Type type = new TypeToken<AudioInfo>() {
                    }.getType();
                    info = gson.fromJson(json, type);
                }catch (Exception e){
                    // 解析失败时返回 null
                }
                return info;
            }

        }.execute(callback);
    }

    public static void getStsInfo(API.ResponseCallback<STSInfo> callback) {
        // An empty type path and an extra true flag, whose effect lives in API.ApiRequest; with no
        // getParams override the base parameters are used.
        new API.ApiRequest<STSInfo>("", "awardSTS.json", true) {
            @Override
            public STSInfo parseData(String jsonData) {
                return parseStsInfo(jsonData);
            }

            // No try/catch, so a Gson parse exception propagates out of parseData, unlike
            // parseAudioInfo.
            public STSInfo parseStsInfo(String json) {
                Gson gson = new Gson();
                Type type = new TypeToken<STSInfo>() {
                }.getType();
                return gson.fromJson(json, type);
            }
        }.execute(callback);
    }

    /**
     * 提交音频记录。
     */
    public static void commitAudio(final int originalId, final String audioUrl, final int duration, final API.ResponseCallback callback) {
        // parseData only calls the base version, so the response is decoded as ApiRequest does by
        // default.
        new API.ApiRequest<Object>("activity", "commitAudio.json") {
            @Override
            public Object parseData(String jsonData) {
                return super.parseData(jsonData);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("originalId", String.valueOf(originalId));
                paramsMap.put("audioUrl", audioUrl);
                paramsMap.put("duration", String.valueOf(duration));
                return paramsMap;
            }
        }.execute(callback);
    }
}
