package com.caldevio.kada.main.model;

import java.io.Serializable;

/**
 * Base of the app's data models: Gson fills the fields by name; index is the item's position in
 * the list it was shown in.
 */
public class BaseModel implements Serializable {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
