/*
 * Holds only the url of one goods picture as the server sends it.
 */
package com.caldevio.kada.store.model;

import com.caldevio.kada.main.model.BaseModel;

/**
 * A picture of goods.
 */
public class GoodImg extends BaseModel {
    private String url;

    public String getUrl() {
        return url;
    }
}
