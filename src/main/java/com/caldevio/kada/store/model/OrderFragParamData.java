package com.caldevio.kada.store.model;

import java.io.Serializable;

/**
 * What the pay screens are opened with: the order, its collection and the collection's detail.
 */
public class OrderFragParamData implements Serializable {
    public int orderId;
    public int collectId;
    public Object orderDetail;

    public OrderFragParamData(int orderId, int collectId, Object orderDetail) {
        this.orderId = orderId;
        this.collectId = collectId;
        this.orderDetail = orderDetail;
    }
}
