package com.caldevio.kada.store.event;

/**
 * Goods were added to the cart: the cart record id and where the add came from.
 */
public class CartAddEvent {
    private String recId;
    private String source;

    public CartAddEvent(String recId, String source) {
        this.recId = recId;
        this.source = source;
    }

    public String getRecId() {
        return recId;
    }

    public String getSource() {
        return source;
    }
}
