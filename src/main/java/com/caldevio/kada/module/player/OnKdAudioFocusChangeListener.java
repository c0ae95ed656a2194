package com.caldevio.kada.module.player;

/**
 * Registered through IMediaPlayer.addOnKdAudioFocusChangeListener.
 */
public interface OnKdAudioFocusChangeListener {
    /**
     * 音频焦点变化
     * @param focusChange
     * 参见 AudioManager.AUDIOFOCUS_x
     */
    void onAudioFocusChange(int focusChange);
}
