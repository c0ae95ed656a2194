/*
 * Carries one cart row together with its new checked state, so a listener can update that row's
 * selection from a single event.
 */
package com.caldevio.kada.store.event;

import com.caldevio.kada.store.model.CartGoods;

/**
 * Cart goods were checked or unchecked.
 */
public class CartSelectEvent {
    private CartGoods goods;
    private boolean checked;

    public CartSelectEvent(CartGoods goods, boolean checked) {
        this.goods = goods;
        this.checked = checked;
    }

    public CartGoods getGoods() {
        return goods;
    }

    public boolean isChecked() {
        return checked;
    }
}
