package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * The story orders of the older order list.
 */
public class StoryOrderListInfo extends BaseModel {
    /**
     * A story order.
     */
    public static class StoryOrderItemInfo extends BaseModel {
    }
}
