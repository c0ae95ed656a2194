/*
 * Wraps one Status value naming how a payment ended; the constructor stores it and getStatus
 * returns it unchanged.
 */
package com.caldevio.kada.store.event;

/**
 * The result of a payment.
 */
public class PayEvent {
    private Status status;

    public enum Status {
        success, fail, cancle
    }

    public PayEvent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
