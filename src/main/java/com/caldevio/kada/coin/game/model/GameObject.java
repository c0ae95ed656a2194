package com.caldevio.kada.coin.game.model;

/**
 * Something on the game field: its position (top left) and size in pixels.
 */
public class GameObject {
    protected float x;
    protected float y;
    protected int width;
    protected int height;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }
}
