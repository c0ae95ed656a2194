/*
 * Holds one shipping option, known to the server only by its numeric shipping_id.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * A shipping method.
 */
public class ShippingModel extends BaseModel {
    private int shipping_id;

    public int getShipping_id() {
        return shipping_id;
    }
}
