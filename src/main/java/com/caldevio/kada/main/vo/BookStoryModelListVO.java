/*
 * List holder that also carries an edit flag; its constructor copies the given entries through
 * setItemList, so a null list yields an empty one.
 */
package com.caldevio.kada.main.vo;

import com.caldevio.kada.main.model.BaseModel;

import java.util.List;

public class BookStoryModelListVO extends BaseModelListVO{

    public boolean isEdit;

    public BookStoryModelListVO(boolean isEdit, List<BaseModel> list, int viewType) {
        super();
        this.isEdit = isEdit;
        setItemList(list);
        setViewType(viewType);
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }
}
