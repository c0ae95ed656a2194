package com.caldevio.kada.store.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.coin.CoinPayFragment;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.Payment;

/**
 * One payment method of a pay page (a store Payment or a coin page's PayMethod). A tap reports
 * R.id.pay to the row's callback, which starts paying with that method.
 */
public class PaymentItemFragment extends DataViewHolder<BaseModelVO> {
    TextView name;
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout row = StoreRowViews.row(parent.getContext());
        row.setId(R.id.pay);
        name = StoreRowViews.text(parent.getContext(), 15, StoreRowViews.TEXT_COLOR);
        StoreRowViews.addStretched(row, name);
        StoreRowViews.addButton(row, StoreRowViews.button(parent.getContext(), View.NO_ID, "去支付", true));
        row.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (callback != null) {
                    // the store pages listen through onItemClick, the coin page through onViewClick
                    callback.onItemClick(R.id.pay);
                    callback.onViewClick(R.id.pay);
                }
            }
        });
        return row;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        if (itemData == null) {
            return;
        }
        callback = itemData.getCallback();
        if (itemData.getModel() instanceof Payment) {
            name.setText(((Payment) itemData.getModel()).getPay_name());
        } else if (itemData.getModel() instanceof CoinPayFragment.PayMethod) {
            name.setText(((CoinPayFragment.PayMethod) itemData.getModel()).getName());
        }
    }
}
