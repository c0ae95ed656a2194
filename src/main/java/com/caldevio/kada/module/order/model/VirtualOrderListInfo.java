package com.caldevio.kada.module.order.model;

import com.caldevio.kada.main.model.BaseModel;
import java.util.List;

/**
 * A page of the user's orders of books and stories.
 */
public class VirtualOrderListInfo extends BaseModel {
    private List<OrderItemInfo> orderList;

    public List<OrderItemInfo> getOrderList() {
        return orderList;
    }

    /**
     * An order of a book or story collection.
     */
    public static class OrderItemInfo extends BaseModel {
    }
}
