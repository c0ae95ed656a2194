package com.caldevio.kada.store.pay;

/**
 * Event of an order's payment state, carrying one number: 1 when the order has been paid; a
 * holder posted without a value (0) only asks the order lists to reload, as when the time to pay
 * ran out.
 */
public class IntValueHolder {
    public int value;

    public IntValueHolder() {
    }

    public IntValueHolder(int value) {
        this.value = value;
    }
}
