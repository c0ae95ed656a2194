package com.caldevio.kada.mediaserver;

import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.kada.Dirs;

/**
 * The older screens' handle on the local media proxy, {@link MediaServer}.
 */
public class MediaServer2 {

    private static final MediaServer2 sInstance = new MediaServer2();

    public static MediaServer2 getInstance() {
        return sInstance;
    }

    /**
     * Directory of the audio the proxy keeps.
     */
    public static String getRootPath() {
        return Dirs.getAudioCacheDir();
    }

    public static String prepare(String url, long id) {
        return MediaServer.prepare(url, String.valueOf(id));
    }

    public void removeSession(String url) {
        MediaServer.removeSession(url);
    }

    public void stop() {
        MediaServer.stop();
    }
}
