/*
 * Wraps a StoryOrderRows.Collection as a list row with no tap action and fills it from the bound
 * story order. Rows without a story order keep whatever the views last showed.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.StoryOrderListInfo;

/**
 * The story collection a story order is for: cover, name and price.
 */
public class RefundStateFragment extends DataViewHolder<BaseModelVO> {
    StoryOrderRows.Collection collection;

    @Override
    public View createView(ViewGroup parent) {
        collection = new StoryOrderRows.Collection(parent.getContext());
        return collection.layout;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        StoryOrderListInfo.StoryOrderItemInfo order = StoryOrderRows.orderOf(itemData);
        if (order != null) {
            collection.show(order);
        }
    }
}
