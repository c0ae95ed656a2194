package com.caldevio.kada.main.sound;

import android.text.TextUtils;

import com.caldevio.core.mediaplayer.server.MediaServer;
import com.caldevio.kada.Dirs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns a sound's address into the one a player opens: a remote sound goes through the local media
 * proxy, {@link MediaServer}, which keeps a copy in the audio cache. The sound registered last is
 * the one playing; registering another ends the transfer of the one before.
 */
public class SoundUrlManager {

    private static SoundUrlManager sInstance;

    /** The remote address behind each address built. */
    private static final Map<String, String> sRemoteUrls = new ConcurrentHashMap<>();

    private String currentUrl;

    public static synchronized SoundUrlManager getInstance() {
        if (sInstance == null) {
            sInstance = new SoundUrlManager();
        }
        return sInstance;
    }

    private static boolean isRemote(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /**
     * A local file is played as it is; a remote one is kept under the title, or its own address
     * when there is no title.
     */
    public static String buildPathUrl(String path, String title) {
        if (!isRemote(path)) {
            return path;
        }
        return remember(MediaServer.prepare(path, TextUtils.isEmpty(title) ? path : title), path);
    }

    /**
     * A book's sound with its id and version; aesKey decrypts an encrypted one. The title names
     * the sound when it has no id.
     */
    public static String buildBookUrl(String url, long id, boolean encrypted, int version, int sourceType,
                                      long collectionId, String title, String aesKey) {
        if (!isRemote(url)) {
            return url;
        }
        if (id <= 0 && !TextUtils.isEmpty(title)) {
            return remember(MediaServer.prepare(url, title), url);
        }
        return remember(MediaServer.prepare(url, id, encrypted, version, sourceType, collectionId,
                Dirs.getAudioCacheDir(), aesKey), url);
    }

    private static String remember(String built, String remote) {
        if (built != null && remote != null) {
            sRemoteUrls.put(built, remote);
        }
        return built;
    }

    /**
     * Makes url the sound playing now.
     */
    public synchronized void register(String url) {
        if (currentUrl != null && !currentUrl.equals(url)) {
            String remote = sRemoteUrls.remove(currentUrl);
            if (remote != null) {
                MediaServer.removeSession(remote);
            }
        }
        currentUrl = url;
    }
}
