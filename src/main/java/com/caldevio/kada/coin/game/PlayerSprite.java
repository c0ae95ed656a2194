package com.caldevio.kada.coin.game;

import android.graphics.Bitmap;

/**
 * The catcher of the coin rain. It stands on the ground line given at creation and walks left and
 * right.
 */
public class PlayerSprite {
    private float x;
    private final float groundY;
    private final Bitmap bitmap;

    public PlayerSprite(float x, float groundY, Bitmap bitmap) {
        this.x = x;
        this.groundY = groundY;
        this.bitmap = bitmap;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    /** The top of the picture, which stands on the ground line. */
    public float getY() {
        return groundY - bitmap.getHeight();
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
