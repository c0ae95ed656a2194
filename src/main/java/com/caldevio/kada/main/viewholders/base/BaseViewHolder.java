/*
 * Base list view holder for BaseVO items; holds an item event listener that subclasses can call,
 * and which stays null until set.
 */
package com.caldevio.kada.main.viewholders.base;

import com.caldevio.kada.android.library.views.list.ViewHolderBase;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;

public abstract class BaseViewHolder<ItemDataType extends BaseVO> extends ViewHolderBase<ItemDataType> {
    protected OnItemEventListener callback;

    public void setOnItemEventListener(OnItemEventListener callback) {
        this.callback = callback;
    }

}
