/*
 * Builds a row that shows a story order's collection through the shared StoryOrderRows.Collection
 * views, and opens the story order detail fragment with the bound order when the row is tapped.
 * bindData stores the order read by StoryOrderRows.orderOf, which is null for rows of another
 * model type.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.StoryOrderListInfo;

/**
 * The story collection of a story order in the order list. A tap opens the order's details.
 */
public class PaidItemFragment extends DataViewHolder<BaseModelVO> {
    StoryOrderRows.Collection collection;
    /**
     * Replaced on every bind, null included, so a tap after binding a row without a story order
     * does nothing instead of opening the previous order.
     */
    StoryOrderListInfo.StoryOrderItemInfo order;

    @Override
    public View createView(ViewGroup parent) {
        collection = new StoryOrderRows.Collection(parent.getContext());
        collection.layout.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (order != null) {
                    FragmentNavigator.startFragment(StoryOrderDetailFragment.class, order, true);
                }
            }
        });
        return collection.layout;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        order = StoryOrderRows.orderOf(itemData);
        // The views are filled only for a real order; with null they keep their previous content.
        if (order != null) {
            collection.show(order);
        }
    }
}
