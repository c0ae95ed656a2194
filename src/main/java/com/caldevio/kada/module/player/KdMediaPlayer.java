/*
 * MediaPlayer subclass that carries an AudioInfo, plus two factories that build players with a
 * subtitle controller whose handler is replaced by reflection. setDataSource(Context, AudioInfo)
 * attaches the info and picks its Uri or path as the source. createKdMediaPlayer and
 * createMediaPlayer run the same reflective steps and differ only in the type they create. Both
 * are static synchronized, so calls to either are serialized on the class lock. Any reflective
 * failure is logged, and the player is still returned, just without the replaced handler.
 */
package com.caldevio.kada.module.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.annotation.NonNull;

import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Handler 泄露
 */
public final class KdMediaPlayer extends MediaPlayer {

    /**
     * Set by setAudioInfo and by setDataSource(Context, AudioInfo), and null until one of them
     * runs.
     */
    private AudioInfo mAudioInfo;

    public AudioInfo getAudioInfo() {
        return mAudioInfo;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.mAudioInfo = audioInfo;
    }

    /**
     * @param context
     * @param info    AudioInfo 对象需要包含音频数据的有效地址 {@link AudioInfo#mUri} or {@link AudioInfo#mPath}
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws IllegalStateException
     */
    public void setDataSource(@NonNull Context context, @NonNull AudioInfo info) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        // The @NonNull annotations are not enforced, so this check covers them: a null info, or
        // one with mUri null and mPath empty, throws before any state changes.
        if (info == null || (info.mUri == null && StringUtil.isEmpty(info.mPath))) {
            throw new IllegalArgumentException("AudioInfo is Null");
        }
        // Stored before the platform call, so the info stays attached even if setDataSource then
        // throws.
        mAudioInfo = info;
        // When both are set, the Uri wins and mPath is ignored.
        if (mAudioInfo.mUri != null) {
            setDataSource(context, info.mUri);
        } else {
            setDataSource(info.mPath);
        }
    }

    public static synchronized KdMediaPlayer createKdMediaPlayer(Context context){
        KdMediaPlayer player = new KdMediaPlayer();
        // Below API 19, the plain player is returned with no reflection at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return player;
        }
        /**
         * 修复MediaPlayer  Handler内存泄露 造成进程死亡
         */
        try {
            Class<?> mediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> subtitleController = Class.forName("android.media.SubtitleController");
            Class<?> subtitleTrackClass = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> renderingWidgetClass = Class.forName("android.media.SubtitleController$Listener");
            // Built with the given context, and null for the time provider and the listener.
            Object renderer = subtitleController.getConstructor(Context.class, mediaTimeProvider,
                    renderingWidgetClass).newInstance(context, null, null);
            Field field = subtitleController.getDeclaredField("mHandler");
            field.setAccessible(true);
            // If the field cannot be written, the player is returned without an anchor; the
            // finally block still restores the accessibility flag.
            try {
                field.set(renderer, new SafeHandler());
            } catch (IllegalAccessException e) {
                // Ok, fail to replace the handler.
                return player;
            } finally {
                field.setAccessible(false);
            }
            // getMethod sees public methods, including those inherited from MediaPlayer; the
            // anchor argument is passed as null.
            Method setSubtitleAnchor = player.getClass().getMethod("setSubtitleAnchor",
                    subtitleController, subtitleTrackClass);
            setSubtitleAnchor.invoke(player, renderer, null);
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
        return player;
    }

    public static synchronized MediaPlayer createMediaPlayer(Context context){
        MediaPlayer player = new MediaPlayer();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return player;
        }
        /**
         * 修复MediaPlayer  Handler内存泄露 造成进程死亡
         */
        try {
            Class<?> mediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
            Class<?> subtitleController = Class.forName("android.media.SubtitleController");
            Class<?> subtitleTrackClass = Class.forName("android.media.SubtitleController$Anchor");
            Class<?> renderingWidgetClass = Class.forName("android.media.SubtitleController$Listener");
            Object renderer = subtitleController.getConstructor(Context.class, mediaTimeProvider,
                    renderingWidgetClass).newInstance(context, null, null);
            Field field = subtitleController.getDeclaredField("mHandler");
            field.setAccessible(true);
            try {
                field.set(renderer, new SafeHandler());
            } catch (IllegalAccessException e) {
                // Ok, fail to replace the handler.
                return player;
            } finally {
                field.setAccessible(false);
            }
            Method setSubtitleAnchor = player.getClass().getMethod("setSubtitleAnchor",
                    subtitleController, subtitleTrackClass);
            setSubtitleAnchor.invoke(player, renderer, null);
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
        return player;
    }
}
