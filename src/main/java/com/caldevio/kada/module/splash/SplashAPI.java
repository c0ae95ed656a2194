/*
 * Requests "splash.json" under "conf" with caching turned off and hands the result to the caller's
 * handler. The response body is parsed by Gson as a JSON array of SplashDTO. A parse failure is
 * logged and the parse method returns null.
 */
package com.caldevio.kada.module.splash;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.kada.api.API;
import com.caldevio.logger.LogHelper;

import java.util.List;

class SplashAPI {

    static void loadSplashListSync(final API.ResponseHandler<List<SplashDTO>> responseHandler) {
        API.UrlAPI<List<SplashDTO>> urlAPI = new API.UrlAPI<List<SplashDTO>>("conf", "splash.json", true){

            @Override
            public List<SplashDTO> parseResponseJsonData(String responseJson) {
                Gson parser = new Gson();
                List<SplashDTO> list = null;
                try{
                    // The TypeToken carries the generic List<SplashDTO> type to Gson, which a
                    // plain class literal cannot express.
                    list = parser.fromJson(responseJson, new TypeToken<List<SplashDTO>>(){}.getType());
                }catch(Throwable throwable){
                    LogHelper.e("SplashManager", "parse json err:" + throwable.toString());
                }
                return list;
            }
        };
        urlAPI.setNeedCache(false);
        urlAPI.get(responseHandler);
    }

}
