/*
 * Holds an item type and a list of BaseVO items, with a type setter that returns this for
 * chaining.
 */
package com.caldevio.core.model;

import java.util.ArrayList;
import java.util.List;

public class ListenVO {
    private int itemType;
    private List<BaseVO> itemList = new ArrayList<>();

    public int getItemType() {
        return itemType;
    }

    public ListenVO setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    public List<BaseVO> getItemList() {
        return itemList;
    }

    /**
     * Copies into the list this object owns, so later changes to the argument don't show here; a
     * null argument makes addAll throw.
     */
    public void setItemList(List<BaseVO> itemList) {
        this.itemList.clear();
        this.itemList.addAll(itemList);
    }
}
