package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * The virtual (book and story) orders of the older order list.
 */
public class VirtualOrderListInfo extends BaseModel {
    /**
     * A virtual order.
     */
    public static class OrderItemInfo extends BaseModel {
    }
}
