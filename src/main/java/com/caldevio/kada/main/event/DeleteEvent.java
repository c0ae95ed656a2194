/*
 * Carries the deleted model. getModel and getData return the same object.
 */
package com.caldevio.kada.main.event;

import com.caldevio.kada.main.model.BaseModel;

/**
 * A downloaded or favourite item was deleted.
 */
public class DeleteEvent {
    private BaseModel data;

    public DeleteEvent(BaseModel data) {
        this.data = data;
    }

    public BaseModel getModel() {
        return data;
    }

    public BaseModel getData() {
        return data;
    }
}
