/*
 * Fetches the audio details for an original id, fetches an STSInfo, and submits a recorded audio's
 * URL and duration. Each request goes through a one-off UrlAPI subclass that supplies arguments
 * and, where needed, Gson parsing of the response JSON. All three requests are sent with get.
 */
package com.caldevio.kada.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.api.API.UrlAPI;
import com.caldevio.kada.record.model.AudioInfo;
import com.caldevio.kada.record.model.STSInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RecordAPI {

    /**
     * Sends originalId as decimal text and parses the reply into AudioInfo.
     */
    public static void getAudioInfo(API.ResponseHandler<AudioInfo> handler, final int originalID) {
        UrlAPI<AudioInfo> api = new UrlAPI<AudioInfo>("activity", "showOriginAudio.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> argMap = new HashMap<>();
                argMap.put("originalId", String.valueOf(originalID));
                return argMap;
            }

            @Override
            public AudioInfo parseResponseJsonData(String jsonData) {
                AudioInfo audioInfo = null;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AudioInfo>() {
                    }.getType();
                    audioInfo = gson.fromJson(jsonData, type);
                } catch (Exception e) {

                }
                return audioInfo;
            }
        };
        api.get(handler);
    }

    public static void getSTS(API.ResponseHandler<STSInfo> handler) {
        // There is no buildArgs override, so the arguments are whatever UrlAPI supplies by
        // default.
        UrlAPI<STSInfo> api = new UrlAPI<STSInfo>("oss", "awardSTS.json", true) {
            @Override
            public STSInfo parseResponseJsonData(String jsonData) {
                Gson gson = new Gson();
                STSInfo stsInfo = gson.fromJson(jsonData, new TypeToken<STSInfo>() {
                }.getType());
                return stsInfo;
            }
        };
        api.get(handler);
    }

    public static void commitAudio(final int originalID, final String audioUrl, final int duration, API.ResponseHandler handler) {
        // This is a raw UrlAPI, so the handler gets an untyped result. audioUrl goes in
        // unconverted, and duration as decimal text, so 30 becomes "30".
        UrlAPI api = new UrlAPI("activity", "commitAudio.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> argMap = new HashMap<>();
                argMap.put("originalId", String.valueOf(originalID));
                argMap.put("audioUrl", audioUrl);
                argMap.put("duration", String.valueOf(duration));
                return argMap;
            }

            @Override
            public Object parseResponseJsonData(String jsonData) {
                // Only delegates to super, so parsing is the same as in UrlAPI.
                return super.parseResponseJsonData(jsonData);
            }
        };
        api.get(handler);
    }

}
