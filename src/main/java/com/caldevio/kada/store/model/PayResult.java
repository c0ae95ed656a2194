package com.caldevio.kada.store.model;

import java.io.Serializable;
import java.util.List;

/**
 * The result of paying a store order, with the payment methods to retry with when it failed.
 */
public class PayResult implements Serializable {
    private boolean paySuccess;
    private String orderId;
    private List<Payment> paymentList;

    public PayResult(boolean paySuccess, String orderId) {
        this(paySuccess, orderId, null);
    }

    public PayResult(boolean paySuccess, String orderId, List<Payment> paymentList) {
        this.paySuccess = paySuccess;
        this.orderId = orderId;
        this.paymentList = paymentList;
    }

    public boolean isPaySuccess() {
        return paySuccess;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<Payment> getPaymentList() {
        return paymentList;
    }
}
