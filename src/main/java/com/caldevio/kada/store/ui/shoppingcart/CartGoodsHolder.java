package com.caldevio.kada.store.ui.shoppingcart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.manager.PriceFormatter;
import com.caldevio.kada.store.model.CartGoods;
import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * Goods in the cart with a check box. Checking or unchecking it reports R.id.cb and the row's
 * CartGoodsVO to the row's callback, which keeps the selection for paying or, in edit mode,
 * deleting.
 */
public class CartGoodsHolder extends DataViewHolder<BaseModelVO> {
    CheckBox checkBox;
    ScaleDraweeView cover;
    TextView name;
    TextView price;
    TextView number;
    CartGoodsVO item;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        checkBox = new CheckBox(parent.getContext());
        checkBox.setId(R.id.cb);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item == null) {
                    return;
                }
                item.setChecked(checkBox.isChecked());
                ItemClickCallback callback = item.getCallback();
                if (callback != null) {
                    callback.onItemClick(R.id.cb, item);
                }
            }
        });
        row.addView(checkBox);
        cover = new ScaleDraweeView(parent.getContext());
        int size = DensityUtils.dip2px(70);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(size, size);
        coverParams.leftMargin = DensityUtils.dip2px(6);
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
        if (!(itemData instanceof CartGoodsVO) || !(itemData.getModel() instanceof CartGoods)) {
            return;
        }
        item = (CartGoodsVO) itemData;
        CartGoods goods = (CartGoods) item.getModel();
        checkBox.setChecked(item.isChecked());
        name.setText(goods.getGoods_name());
        number.setText("x" + goods.getGoods_number());
        // while editing, the row is only picked for deleting, so it shows no price
        price.setVisibility(item.isEditMode() ? View.GONE : View.VISIBLE);
        price.setText("¥" + PriceFormatter.format(goods.getSubtotal()));
        ImageLoader.loadImage(cover, goods.getGoods_thumb());
    }

    /**
     * A cart row: its goods, whether it is checked and whether the cart is being edited.
     */
    public static class CartGoodsVO extends BaseModelVO {
        private final boolean editMode;
        private boolean checked;

        public CartGoodsVO(boolean editMode, boolean checked, CartGoods goods, int viewType) {
            super(goods, viewType);
            this.editMode = editMode;
            this.checked = checked;
        }

        public boolean isEditMode() {
            return editMode;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
