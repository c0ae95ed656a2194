/*
 * Wraps one entry of a mixed book list with its type tag, a subscribe status the client sets, and
 * the row's View. getItem and getData return the same data object.
 */
package com.caldevio.kada.main.model;

import android.view.View;

/**
 * An item of a mixed book list: type 1 carries a BookInfo, 2 a BookCollectionInfo.
 */
public class BookListItem extends BaseModel {
    private int type;
    private BaseModel data;
    private int subscribeStatus;
    /**
     * transient keeps the View out of Java serialization and out of Gson, so the item can still be
     * serialized while a view is attached.
     */
    private transient View itemView;

    public BookListItem(int type, BaseModel data) {
        this.type = type;
        this.data = data;
    }

    public BaseModel getItem() {
        return data;
    }

    public BaseModel getData() {
        return data;
    }

    public int getSubscribeStatus() {
        return subscribeStatus;
    }

    public void setSubscribeStatus(int subscribeStatus) {
        this.subscribeStatus = subscribeStatus;
    }

    public void setItemView(View itemView) {
        this.itemView = itemView;
    }
}
