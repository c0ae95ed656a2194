package com.caldevio.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable group pairing an int item type with a list of BaseVO items.
 */
public class HomeVO implements Serializable {
    private int itemType;
    private List<BaseVO> itemList = new ArrayList<>();

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public List<BaseVO> getItemList() {
        return itemList;
    }

    /**
     * Copies into the list this object owns rather than storing the argument. A null argument
     * throws, and passing getItemList() itself empties the list.
     */
    public void setItemList(List<BaseVO> itemList) {
        this.itemList.clear();
        this.itemList.addAll(itemList);
    }
}
