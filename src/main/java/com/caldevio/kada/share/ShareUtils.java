/*
 * Builds share content: an image that falls back to a bundled icon, a JPEG snapshot of a view
 * saved to the temp cache, and a page path with a book id inserted. The static methods share no
 * state, but every snapshot is written to the same share.jpg, so each one overwrites the last.
 */
package com.caldevio.kada.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import com.caldevio.kada.Dirs;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.BitmapUtils;
import com.caldevio.logger.LogHelper;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareUtils {
    private static final String WX_MIN_BOOK_PAGE_PATH = "pages/collect/detail?id=%s&from=share&tabindex=0";

    /**
     * A null or empty path uses the app_share_icon drawable instead.
     */
    public static UMImage getUmImage(Context context, String shareImagePath) {
        UMImage image = null;
        if (!TextUtils.isEmpty(shareImagePath)) {
            image = new UMImage(context, shareImagePath);
        } else {
            image = new UMImage(context, R.drawable.app_share_icon);
        }
        return image;
    }


    public static File getMedalShareBitmap(View contentView) {
        Bitmap bmp = null;
        int w = 0;
        int h = 0;
        // Zero specs mean UNSPECIFIED, so the view takes its wanted size; a zero result makes
        // createBitmap throw, and the method then returns null.
        contentView.measure(w, h);
        w = contentView.getMeasuredWidth();
        h = contentView.getMeasuredHeight();
        try {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            contentView.layout(0, 0, w, h);
            contentView.draw(canvas);
            File targetFile = BitmapUtils.saveBitmapFile(bmp, Dirs.getTmpCachePath() + "/share.jpg", 95);
            return targetFile;
        } catch (Throwable throwable) {
            LogHelper.printStackTrace(throwable);
        } finally {
            // Runs after the file is written, so the bitmap is freed whenever it was created,
            // whether saving worked or not.
            try {
                if (bmp != null) {
                    bmp.recycle();
                    bmp = null;
                }
            } catch (Throwable throwable2) {
                LogHelper.printStackTrace(throwable2);
            }
        }
        return null;
    }

    public static String getWxMinBookPagePath(String shareBookId) {
        String pagePath = WX_MIN_BOOK_PAGE_PATH;
        // Example: id "42" gives "pages/collect/detail?id=42&from=share&tabindex=0".
        pagePath = pagePath.replace("%s", shareBookId);
        return pagePath;
    }


}
