package com.caldevio.kada.main.event;

/**
 * A favourite was added or removed: type 1 a book, 2 a story.
 */
public class FavoriteEvent {
    private int type;

    public FavoriteEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
