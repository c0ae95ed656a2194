package com.caldevio.kada.main.playback;

import android.content.Context;

import com.caldevio.kada.module.bookplayer.BookPlayerActivity;

import java.io.Serializable;

/**
 * The book player under the older name the history, shelf and search screens open it by; each
 * start opens BookPlayerActivity on the book.
 */
public class PlaybackActivity extends BookPlayerActivity {

    /**
     * Where the tapped cover sits on screen (left, top, width, height).
     */
    public static class AnimationOrigin implements Serializable {
        public final int left;
        public final int top;
        public final int width;
        public final int height;

        public AnimationOrigin(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    public static void start(Context context, int bookId, int version, String coverUrl, int bookType) {
        BookPlayerActivity.start(context, bookId, version, coverUrl, 0);
    }

    public static void start(Context context, int bookId, int version, String coverUrl, int bookType, AnimationOrigin origin) {
        start(context, bookId, version, coverUrl, bookType);
    }

    public static void start(Context context, long bookId, int version, long extFlag) {
        BookPlayerActivity.start(context, bookId, extFlag, version);
    }

    public static void start(Context context, long bookId, int version, String downloadUrl) {
        BookPlayerActivity.start(context, bookId, version, null, 0);
    }
}
