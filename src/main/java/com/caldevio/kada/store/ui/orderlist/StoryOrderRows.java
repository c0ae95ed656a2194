/*
 * Static helpers shared by the story-order holders in this package. orderOf pulls the order off a
 * row, price and state turn it into text, setVisible toggles a view, and Collection builds and
 * fills the cover, name and price row. Because the holders call these rather than formatting
 * themselves, they all show price and state the same way.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.StoryOrderListInfo;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * What the rows of a story order share: reading the order off a row, its price and state as text,
 * and the row with the story collection's cover, name and price.
 */
class StoryOrderRows {

    /**
     * Returns null for null row data and for a model of any other type, so callers need only one
     * null check.
     */
    static StoryOrderListInfo.StoryOrderItemInfo orderOf(BaseModelVO itemData) {
        return itemData != null && itemData.getModel() instanceof StoryOrderListInfo.StoryOrderItemInfo
                ? (StoryOrderListInfo.StoryOrderItemInfo) itemData.getModel() : null;
    }

    static String price(StoryOrderListInfo.StoryOrderItemInfo order) {
        // PriceUtil.format does the number formatting; this only adds the yen sign in front.
        return "¥" + PriceUtil.format(order.getOrderPrice());
    }

    static String state(StoryOrderListInfo.StoryOrderItemInfo order) {
        // Status 0 maps to awaiting payment and 1 to paid. Every other value, negatives included,
        // reads as cancelled.
        switch (order.getStatus()) {
            case 0:
                return "待付款";
            case 1:
                return "已付款";
            default:
                return "已取消";
        }
    }

    /**
     * The collection bought: cover, name and price.
     */
    static class Collection {
        /**
         * The outer row that holders return as their item view; the cover and the text column are
         * its children.
         */
        final LinearLayout layout;
        final ScaleDraweeView cover;
        final TextView name;
        final TextView price;

        Collection(Context context) {
            layout = StoreRowViews.row(context);
            cover = new ScaleDraweeView(context);
            // A 70dp square cover with a 10dp gap before the text column, converted to pixels for
            // the layout params.
            int size = DensityUtils.dip2px(70);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DensityUtils.dip2px(10);
            layout.addView(cover, params);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // The text column takes the stretched slot, so name and price fill the width left
            // after the cover.
            StoreRowViews.addStretched(layout, texts);
            name = StoreRowViews.text(context, 14, StoreRowViews.TEXT_COLOR);
            texts.addView(name);
            price = StoreRowViews.text(context, 14, StoreRowViews.PRICE_COLOR);
            texts.addView(price);
        }

        /**
         * Can be called again on the same instance to rebind. Every view is overwritten, so
         * nothing from an earlier order remains.
         */
        void show(StoryOrderListInfo.StoryOrderItemInfo order) {
            name.setText(order.getCollectName());
            price.setText(price(order));
            ImageLoader.loadImage(cover, order.getCoverUrl());
        }
    }

    static void setVisible(View view, boolean visible) {
        // Uses GONE rather than INVISIBLE, so a hidden view takes no space in the layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
