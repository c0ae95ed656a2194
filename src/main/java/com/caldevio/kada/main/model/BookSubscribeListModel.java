/*
 * Stores the list exactly as passed to the constructor, without a copy, so later changes to that
 * list show through getSubscribeList.
 */
package com.caldevio.kada.main.model;

import java.util.List;

/**
 * The user's subscribed book collections.
 */
public class BookSubscribeListModel extends BaseModel {
    private List<BookOtherCollectListModel> subscribeList;

    public BookSubscribeListModel(List<BookOtherCollectListModel> subscribeList) {
        this.subscribeList = subscribeList;
    }

    public List<BookOtherCollectListModel> getSubscribeList() {
        return subscribeList;
    }
}
