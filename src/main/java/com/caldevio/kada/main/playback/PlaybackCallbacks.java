/*
 * Declares a listener for a playback start, the completion of a url, progress states and error
 * messages.
 */
package com.caldevio.kada.main.playback;

public interface PlaybackCallbacks {
    interface PlaybackEventListener {
        void onStart();
        void onComplete(String url);
        void onProgress(int state);
        void onError(String message);
    }
}
