package com.caldevio.kada.store.ui.shoppingcart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.CartGoods;
import com.caldevio.kada.store.viewholder.GoodsHolder;

/**
 * Goods in the cart with a check box. Checking or unchecking it reports R.id.cb and the row's
 * CartGoodsVO to the row's callback, which keeps the selection for paying or, in edit mode,
 * deleting.
 */
public class CartGoodsHolder extends GoodsHolder {
    CheckBox checkBox;
    CartGoodsVO item;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = (LinearLayout) super.createView(parent);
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
        row.addView(checkBox, 0);
        ((LinearLayout.LayoutParams) cover.getLayoutParams()).leftMargin = DensityUtils.dip2px(6);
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
        show(goods.getGoods_name(), goods.getGoods_thumb(), goods.getSubtotal(), goods.getGoods_number());
        // while editing, the row is only picked for deleting, so it shows no price
        price.setVisibility(item.isEditMode() ? View.GONE : View.VISIBLE);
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
