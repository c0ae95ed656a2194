package com.caldevio.kada.main.media;

/**
 * The app-wide player of short sounds, released when the app exits.
 */
public class AudioPlayer extends com.caldevio.kada.main.playback.AudioPlayer {

    private static AudioPlayer sInstance;

    public static synchronized AudioPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new AudioPlayer();
        }
        return sInstance;
    }
}
