package com.caldevio.kada.main.views;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in memory: box blurs of the given radius run along the rows and then the
 * columns, three times over, which comes close to a gaussian blur.
 */
public class StackBlur {

    private static final int PASSES = 3;

    /**
     * @param canReuseInBitmap whether the given bitmap may be blurred in place; otherwise a
     *                         copy is blurred and returned
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null) {
            return null;
        }
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[Math.max(w, h)];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < PASSES; pass++) {
            for (int y = 0; y < h; y++) {
                blurLine(pixels, y * w, 1, w, radius, buffer);
            }
            for (int x = 0; x < w; x++) {
                blurLine(pixels, x, w, h, radius, buffer);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Box-blurs count pixels that start at offset and lie step apart, each channel averaged over
     * the pixels within radius (edges repeated).
     */
    private static void blurLine(int[] pixels, int offset, int step, int count, int radius, int[] buffer) {
        int window = radius * 2 + 1;
        long sumA = 0, sumR = 0, sumG = 0, sumB = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = pixels[offset + clamp(i, count) * step];
            sumA += (p >>> 24) & 0xff;
            sumR += (p >> 16) & 0xff;
            sumG += (p >> 8) & 0xff;
            sumB += p & 0xff;
        }
        for (int i = 0; i < count; i++) {
            buffer[i] = ((int) (sumA / window) << 24) | ((int) (sumR / window) << 16)
                    | ((int) (sumG / window) << 8) | (int) (sumB / window);
            int out = pixels[offset + clamp(i - radius, count) * step];
            int in = pixels[offset + clamp(i + radius + 1, count) * step];
            sumA += ((in >>> 24) & 0xff) - ((out >>> 24) & 0xff);
            sumR += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            sumG += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            sumB += (in & 0xff) - (out & 0xff);
        }
        for (int i = 0; i < count; i++) {
            pixels[offset + i * step] = buffer[i];
        }
    }

    private static int clamp(int index, int count) {
        return index < 0 ? 0 : (index >= count ? count - 1 : index);
    }
}
