package com.caldevio.kada.store.event;

/**
 * The number of goods in the cart.
 */
public class CartCountEvent {
    private int count;

    public CartCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
