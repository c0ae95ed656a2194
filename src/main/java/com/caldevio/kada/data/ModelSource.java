package com.caldevio.kada.data;

/**
 * Where list models come from: a cached copy first, then the server's answer.
 */
public class ModelSource {

    public interface ModelCallback {
        /**
         * The models from the server.
         */
        void onSuccess(Object models);

        /**
         * The models last cached, before the server answers.
         */
        void onCache(Object models);

        void onFailure(int status, String error);
    }
}
