/*
 * Pairs a view type from BaseVO with a list of BaseModel entries held in its own ArrayList;
 * constructors and setItemList copy the given entries in, treating null as an empty list.
 */
package com.caldevio.kada.main.vo;

import com.caldevio.kada.main.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class BaseModelListVO extends BaseVO {
    private List<BaseModel> itemList;

    public BaseModelListVO() {
        itemList = new ArrayList<BaseModel>();
    }

    public BaseModelListVO(int viewType) {
        itemList = new ArrayList<BaseModel>();
        setViewType(viewType);
    }

    public BaseModelListVO(int viewType, List<BaseModel> list) {
        itemList = new ArrayList<BaseModel>();
        setViewType(viewType);
        itemList.clear();
        if (list != null)
            itemList.addAll(list);
    }

    public BaseModelListVO(ViewTypes viewType) {
        itemList = new ArrayList<BaseModel>();
        setViewType(viewType);
    }

    public BaseModelListVO(ViewTypes viewType, List<BaseModel> list) {
        itemList = new ArrayList<BaseModel>();
        setViewType(viewType);
        itemList.clear();
        if (list != null)
            itemList.addAll(list);
    }

    /**
     * Returns the internal list itself, so changes through it change this object.
     */
    public List<BaseModel> getItemList() {
        return itemList;
    }

    public void setItemList(List<BaseModel> itemList) {
        // Clears first, so old entries are replaced rather than appended to.
        this.itemList.clear();
        if (itemList != null)
            this.itemList.addAll(itemList);
    }
}
