/*
 * Carries the removed favourite item for subscribers to read.
 */
package com.caldevio.kada.main.event;

import com.caldevio.kada.main.model.BaseModel;

/**
 * A favourite item was removed.
 */
public class ItemEvent {
    private BaseModel item;

    public ItemEvent(BaseModel item) {
        this.item = item;
    }

    public BaseModel getItem() {
        return item;
    }
}
