package com.caldevio.kada.store.ui.detail;

import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.manager.PriceFormatter;
import com.caldevio.kada.store.model.ProductDetail;
import com.caldevio.kada.store.ui.dialog.CopyrightDialog;
import com.caldevio.kada.store.ui.dialog.ReturnGoodsDialog;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The goods' name, price (the first specification's, with the market price struck through) and
 * stock, and the rows that open its copyright properties and the return policy.
 */
public class StoreDetailInfoViewHolder extends DataViewHolder<BaseModelVO> {
    TextView name;
    TextView price;
    TextView marketPrice;
    TextView stock;
    ProductDetail detail;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        name = StoreRowViews.text(parent.getContext(), 16, StoreRowViews.TEXT_COLOR);
        column.addView(name);
        LinearLayout prices = new LinearLayout(parent.getContext());
        prices.setGravity(Gravity.BOTTOM);
        price = StoreRowViews.text(parent.getContext(), 18, StoreRowViews.PRICE_COLOR);
        prices.addView(price);
        marketPrice = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        // ORs the strike-through flag into the existing paint flags rather than replacing them.
        marketPrice.setPaintFlags(marketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        marketPrice.setPadding(DensityUtils.dip2px(8), 0, 0, 0);
        prices.addView(marketPrice);
        column.addView(prices);
        stock = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.HINT_COLOR);
        column.addView(stock);

        TextView copyright = link(column, "版权信息");
        copyright.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (detail != null) {
                    new CopyrightDialog(v.getContext(), detail.getProperties()).show();
                }
            }
        });
        TextView returns = link(column, "退换货说明");
        returns.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                new ReturnGoodsDialog(v.getContext()).show();
            }
        });
        TextView more = StoreRowViews.text(parent.getContext(), 12, StoreRowViews.HINT_COLOR);
        more.setText("继续拖动，查看图文详情");
        more.setGravity(Gravity.CENTER);
        more.setPadding(0, DensityUtils.dip2px(12), 0, 0);
        column.addView(more, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return column;
    }

    /**
     * Appends a label followed by "  >" with 12dp top padding to the column, and returns it so the
     * caller can attach the click listener.
     */
    TextView link(LinearLayout column, String label) {
        TextView link = StoreRowViews.text(column.getContext(), 14, StoreRowViews.TEXT_COLOR);
        link.setText(label + "  >");
        link.setPadding(0, DensityUtils.dip2px(12), 0, 0);
        column.addView(link);
        return link;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // Anything but a ProductDetail leaves the views and the stored detail unchanged.
        if (itemData == null || !(itemData.getModel() instanceof ProductDetail)) {
            return;
        }
        detail = (ProductDetail) itemData.getModel();
        name.setText(detail.getGoods_name());
        // Only the first specification's prices are shown. With no specifications, the price texts
        // keep whatever they last held.
        if (detail.getProduct2spec() != null && detail.getProduct2spec().size() > 0) {
            ProductDetail.SpecToPrice spec = detail.getProduct2spec().get(0);
            price.setText("¥" + PriceFormatter.format(spec.getPrice()));
            marketPrice.setText("¥" + PriceFormatter.format(spec.getMktprice()));
        }
        // A count of 0 or less shows the out-of-stock text. For example, a count of 12 shows the
        // stock label followed by 12.
        stock.setText(detail.getGoods_number() > 0 ? "库存：" + detail.getGoods_number() : "暂时缺货");
    }
}
