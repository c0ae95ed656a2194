package com.caldevio.kada.coin.game.model;

import android.graphics.Bitmap;
import java.util.List;

/**
 * The player of the coin game: walks left and right, drawn with its animation frames.
 */
public class People extends GameObject {
    private List<Bitmap> images;

    public People(float x, float y, List<Bitmap> images, Bitmap current) {
        this.x = x;
        this.y = y;
        this.images = images;
        this.width = current.getWidth();
        this.height = current.getHeight();
    }

    public List<Bitmap> getImages() {
        return images;
    }
}
