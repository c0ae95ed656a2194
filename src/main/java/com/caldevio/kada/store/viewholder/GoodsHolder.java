package com.caldevio.kada.store.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.manager.PriceFormatter;
import com.caldevio.kada.store.model.CartGoods;
import com.caldevio.kada.store.model.OrderGoods;

/**
 * Goods of an order being submitted (CartGoods) or of a placed order (OrderGoods): picture, name,
 * unit price and number.
 */
public class GoodsHolder extends DataViewHolder<BaseModelVO> {
    protected ScaleDraweeView cover;
    protected TextView name;
    protected TextView price;
    protected TextView number;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        cover = new ScaleDraweeView(parent.getContext());
        int size = DensityUtils.dip2px(70);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(size, size);
        coverParams.rightMargin = DensityUtils.dip2px(10);
        row.addView(cover, coverParams);
        LinearLayout texts = new LinearLayout(parent.getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        StoreRowViews.addStretched(row, texts);
        name = StoreRowViews.text(parent.getContext(), 14, StoreRowViews.TEXT_COLOR);
        name.setMaxLines(2);
        texts.addView(name);
        price = StoreRowViews.text(parent.getContext(), 14, StoreRowViews.PRICE_COLOR);
        texts.addView(price);
        number = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        row.addView(number);
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        if (itemData == null) {
            return;
        }
        if (itemData.getModel() instanceof CartGoods) {
            CartGoods goods = (CartGoods) itemData.getModel();
            show(goods.getGoods_name(), goods.getGoods_thumb(), goods.getGoods_price(), goods.getGoods_number());
        } else if (itemData.getModel() instanceof OrderGoods) {
            OrderGoods goods = (OrderGoods) itemData.getModel();
            show(goods.getGoods_name(), goods.getGoods_thumb(), goods.getGoods_price(), goods.getGoods_number());
        }
    }

    protected void show(String goodsName, String thumb, String unitPrice, int count) {
        name.setText(goodsName);
        price.setText("¥" + PriceFormatter.format(unitPrice));
        number.setText("x" + count);
        ImageLoader.loadImage(cover, thumb);
    }
}
