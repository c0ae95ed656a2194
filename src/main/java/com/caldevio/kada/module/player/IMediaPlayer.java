/*
 * Contract for a player that queues audio from a raw resource, a Uri or a path. Each item is
 * queued under a PlayMode code and an audio tag, with an optional AudioFocusLossProcessMode code.
 * Events go to OnPlayListener and OnKdAudioFocusChangeListener registrations.
 */
package com.caldevio.kada.module.player;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;

import java.util.List;

public interface IMediaPlayer {
    void addPlayQueue(@RawRes int rawId, int playMode, String audioTag);

    void addPlayQueue(@NonNull Uri uri, int playMode, String audioTag);

    /**
     * @param audioTag 某一个类型的音频，当有多个类型需要集中处理这些音频是audioTag就起到标记作用
     */
    void addPlayQueue(@NonNull String path, int playMode, String audioTag);

    /**
     * The four-argument overloads add an AudioFocusLossProcessMode code; the three-argument forms
     * leave it out.
     */
    void addPlayQueue(@RawRes int rawId, int playMode, int audioFocusLossProcessMode, String audioTag);

    void addPlayQueue(@NonNull Uri uri, int playMode, int audioFocusLossProcessMode, String audioTag);

    void addPlayQueue(@NonNull String path, int playMode, int audioFocusLossProcessMode, String
            audioTag);

    void release();

    List<AudioInfo> getCurrentPlayAudio();

    void addOnPlayListener(OnPlayListener l);

    void removeOnPlayListener(OnPlayListener l);

    void addOnKdAudioFocusChangeListener(OnKdAudioFocusChangeListener l);

    void removeOnKdAudioFocusChangeListener(OnKdAudioFocusChangeListener l);

    String getProxyUrl(String originUrl, String speed);

    String getProxyUrl(String originUrl, long duration, boolean needIv, int chapterId, int offset, long total, String speed, String
            url_t);

    boolean isPaused();

    void stop(String audioTag);

    /**
     * Takes the same focus-loss code as addPlayQueue, alongside the tag.
     */
    void stop(int audioFocusLossProcessMode, String audioTag);

    void resume();

    void pause();
}
