package com.caldevio.kada.main.event;

/**
 * The result of a payment: payStatus 1 paid, 0 not.
 */
public class PayResultEvent {
    public final int payStatus;

    public PayResultEvent(int payStatus) {
        this.payStatus = payStatus;
    }
}
