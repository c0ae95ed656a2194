package com.caldevio.kada.coin.game;

import android.graphics.Bitmap;

/**
 * A coin of the coin rain: where it is, its picture, and the time it starts to fall.
 */
public class CoinSprite {
    private final float x;
    private float y;
    private final long dropTime;
    private final Bitmap bitmap;

    public CoinSprite(float x, float y, long dropTime, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.dropTime = dropTime;
        this.bitmap = bitmap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /** System time in milliseconds from which the coin falls. */
    public long getDropTime() {
        return dropTime;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
