/*
 * Builds the video module's network requests: video lists, a single video, an encrypted
 * description and the category list. Each method creates an API request for a module and endpoint
 * name, optionally adds a videoId parameter, and overrides parseResponse. That override turns the
 * raw response text into the object handed to the caller's callback. Parse failures produce null
 * rather than an exception.
 */
package com.caldevio.kada.video;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.cryptokada.CryptoKadaLib;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.ResultList;
import com.caldevio.logging.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoApi {
    /**
     * Parses a JSON array of typed entries into a ResultList. Entries whose type is not 1 are
     * skipped, and each kept entry's "data" string is read by Gson into a VideoInfo.
     */
    public static class VideoListParser extends API.ModelRequest {

        public VideoListParser(String module, String api){
            super(module, api);
        }

        @Override
        public Object parseResponse(String json) {
            return parseModel(json);
        }

        @Override
        public ResultList<VideoListItem> parseModel(String json) {
            // Stays null when any step throws; the exception is logged and the caller receives
            // null rather than a partial list.
            ResultList<VideoListItem> result = null;
            try {
                Gson gson = new Gson();
                List<VideoListItem> data = new ArrayList<VideoListItem>();
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    int type = item.getInt("type");
                    if (type == 1) {// 视频
                        VideoInfo info = gson.fromJson(item.getString("data"), VideoInfo.class);
                        data.add(new VideoListItem(type, info));
                    }
                }

                result = new ResultList<VideoListItem>(data);

            }catch (Exception e){
                LogHelper.logException(e);
            }

            return result;
        }

    }

    /**
     * Requests getList.json for one videoId and yields the VideoInfo of the first type-1 entry, or
     * null when there is none or parsing fails.
     */
    public static void loadVideoInfo(final int videoId, API.ResponseCallback<VideoInfo> callback) {
        API.ApiRequest request = new API.ApiRequest("video", "getList.json") {

            @Override
            public Object parseResponse(String json) {
                return parseVideoInfo(json);
            }

            @Override
            protected Map<String, String> getParams() {
                // Starts from the base class parameters when there are any, then adds videoId as a
                // decimal string, so 42 becomes "42".
                Map<String, String> params = super.getParams();
                if (params == null) {
                    params = new HashMap<>();
                }

                params.put("videoId", String.valueOf(videoId));

                return params;
            }

            public VideoInfo parseVideoInfo(String json) {
                VideoInfo result = null;
                try {
                    Gson gson = new Gson();
                    List<VideoListItem> data = new ArrayList<VideoListItem>();
                    JSONArray array = new JSONArray(json);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        int type = item.getInt("type");
                        if (type == 1) {// 视频
                            VideoInfo info = gson.fromJson(item.getString("data"), VideoInfo.class);
                            data.add(new VideoListItem(type, info));
                        }
                    }
                    if(data.size()>0){
                        result = (VideoInfo) data.get(0).getData();
                    }

                }catch (Exception e){
                }

                return result;
            }
        };

        request.execute(callback);
    }

    /**
     * keyVersion and keyName only select the decryption key for the response; videoId is the sole
     * request parameter.
     */
    public static void loadDescription(final int videoId, final int keyVersion, final String keyName, API.ResponseCallback<String> callback) {
        API.ApiRequest request = new API.ApiRequest("video", "getDescript.json") {

            @Override
            public Object parseResponse(String json) {
                return parseVideoInfo(json);
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = super.getParams();
                if (params == null) {
                    params = new HashMap<>();
                }

                params.put("videoId", String.valueOf(videoId));

                return params;
            }

            public String parseVideoInfo(String json) {
                String result = null;
                try {
                    // The response body is Base64 text, and its decoded bytes are decrypted into
                    // an output buffer of the same length.
                    byte[] decryptedData = Base64.decode(json, Base64.DEFAULT);
                    byte[] outBuffer = new byte[decryptedData.length];
                    CryptoKadaLib.getInstance().decrypt(keyVersion, keyName, decryptedData, decryptedData.length, outBuffer, outBuffer.length);
                    // strip trailing padding and zero bytes
                    int paddingCount = 0;
                    // Walks back from the end, zeroing and counting bytes in the range 0 to 16
                    // until a byte outside it appears. An output ending 0x41 0x03 0x03 0x03 gives
                    // paddingCount 3. Java bytes are signed, so values of 0x80 and above are
                    // negative and end the scan.
                    for (int i = outBuffer.length-1; i >= 0; i--) {
                        if (outBuffer[i] >= 0 && outBuffer[i] <= 16) {
                            outBuffer[i] = 0;
                            paddingCount++;
                        } else {
                            break;
                        }
                    }

                    // Decodes with the platform default charset, which is UTF-8 on Android; an
                    // exception anywhere above leaves result null.
                    result = new String(outBuffer, 0, outBuffer.length-paddingCount);
                }catch (Exception e){
                }



                return result;
            }
        };

        request.execute(callback);
    }

    /**
     * The response is a JSON array read directly into CategoryInfo objects by Gson; a malformed
     * body produces null.
     */
    public static void loadCategories(API.ResponseCallback<List<CategoryInfo>> callback){
        API.ApiRequest request = new API.ApiRequest("video", "getCategory.json") {
            @Override
            public Object parseResponse(String json) {
                return parseCategories(json);
            }

            public List<CategoryInfo> parseCategories(String json){
                List<CategoryInfo> categories = null;
                try {
                    Gson gson = new Gson();
                    categories = gson.fromJson(json, new TypeToken<List<CategoryInfo> >(){}.getType());
                } catch (Exception e){
                }


                return categories;
            }
        };

        // setCacheable returns the request, which lets the call chain straight into execute.
        request.setCacheable(true).execute(callback);
    }
}
