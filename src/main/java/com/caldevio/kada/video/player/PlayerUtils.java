/*
 * Utility methods that inspect a generic ijk IMediaPlayer: one builds a readable player name, and
 * the rest reach the underlying IjkMediaPlayer to work with its tracks. The track methods all go
 * through toIjkMediaPlayer, so any player it cannot unwrap makes them quietly do nothing.
 */
package com.caldevio.kada.video.player;

/**
 * 播放器常用方法
 */
public class PlayerUtils
{
    /** returns the player's class name, with the wrapped player for a TextureMediaPlayer */
    public static String getPlayerName(tv.danmaku.ijk.media.player.IMediaPlayer mp)
    {
        String name = null;

        // A null player yields the literal text "null" rather than a null result, so callers can
        // concatenate it directly; a TextureMediaPlayer wrapping an IjkMediaPlayer yields
        // "TextureMediaPlayer <IjkMediaPlayer>".
        if (mp == null) {
            name = "null";
        } else if (mp instanceof tv.danmaku.ijk.media.player.TextureMediaPlayer) {
            StringBuilder sb = new StringBuilder("TextureMediaPlayer <");
            tv.danmaku.ijk.media.player.IMediaPlayer inMp = ((tv.danmaku.ijk.media.player.TextureMediaPlayer)mp).getInternalMediaPlayer();
            if (inMp == null) {
                sb.append("null>");
            } else {
                sb.append(inMp.getClass().getSimpleName());
                sb.append(">");
            }
            name = sb.toString();
        } else {
            name = mp.getClass().getSimpleName();
        }

        return name;
    }

    /** return the ijk player only when mp is ijk player or proxy */
    public static tv.danmaku.ijk.media.player.IjkMediaPlayer toIjkMediaPlayer(tv.danmaku.ijk.media.player.IMediaPlayer mp)
    {
        if (mp == null) return null;

        tv.danmaku.ijk.media.player.IjkMediaPlayer ijkMediaPlayer = null;

        // Only a direct IjkMediaPlayer, or a MediaPlayerProxy whose internal player is one, is
        // accepted; the proxy is unwrapped a single level, so a proxy wrapping another proxy gives
        // null.
        if (mp instanceof tv.danmaku.ijk.media.player.IjkMediaPlayer) {
            ijkMediaPlayer = (tv.danmaku.ijk.media.player.IjkMediaPlayer) mp;
        } else if (mp instanceof tv.danmaku.ijk.media.player.MediaPlayerProxy) {
            tv.danmaku.ijk.media.player.MediaPlayerProxy proxy = (tv.danmaku.ijk.media.player.MediaPlayerProxy) mp;
            tv.danmaku.ijk.media.player.IMediaPlayer internal = proxy.getInternalMediaPlayer();
            if (internal != null && internal instanceof tv.danmaku.ijk.media.player.IjkMediaPlayer) {
                ijkMediaPlayer = (tv.danmaku.ijk.media.player.IjkMediaPlayer) internal;
            }
        }

        return ijkMediaPlayer;
    }

    /**
     * Does nothing when the player is not ijk-backed, so the caller gets no sign that the stream
     * index was ignored; deselectTrack below follows the same rule.
     */
    public static void selectTrack(tv.danmaku.ijk.media.player.IMediaPlayer mp, int stream) {
        tv.danmaku.ijk.media.player.IjkMediaPlayer ijkMediaPlayer = toIjkMediaPlayer(mp);
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.selectTrack(stream);
        }
    }

    public static void deselectTrack(tv.danmaku.ijk.media.player.IMediaPlayer mp, int stream) {
        tv.danmaku.ijk.media.player.IjkMediaPlayer ijkMediaPlayer = toIjkMediaPlayer(mp);
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.deselectTrack(stream);
        }
    }

    public static int getSelectedTrack(tv.danmaku.ijk.media.player.IMediaPlayer mp, int trackType) {
        // -1 is also the result when no IjkMediaPlayer can be reached, so unsupported players look
        // the same as having no track selected.
        int selectedTrack = -1;
        tv.danmaku.ijk.media.player.IjkMediaPlayer ijkMediaPlayer = toIjkMediaPlayer(mp);
        if (ijkMediaPlayer != null) {
            selectedTrack = ijkMediaPlayer.getSelectedTrack(trackType);
        }
        return selectedTrack;
    }
}
