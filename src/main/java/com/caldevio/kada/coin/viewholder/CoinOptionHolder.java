/*
 * Shares one tappable option box between the coin and VIP lists. A subclass names the model type
 * and says what text to show and whether it is selected. bindData checks the bound model against
 * that type, keeps it with the row's callback, and redraws text and frame. A tap hands the kept
 * model to onItemClick.
 */
package com.caldevio.kada.coin.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * An option of the coin and VIP pages: its text, framed when selected; a tap selects it through
 * the row's callback.
 */
public abstract class CoinOptionHolder<T> extends DataViewHolder<BaseModelVO> {
    /**
     * Needed for the runtime check and cast, since the generic T is erased.
     */
    private final Class<T> type;
    TextView option;
    T info;
    ItemClickCallback callback;

    protected CoinOptionHolder(Class<T> type) {
        this.type = type;
    }

    @Override
    public View createView(ViewGroup parent) {
        option = CoinOptionViews.text(parent.getContext(), 16, 0);
        option.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (callback != null && info != null) {
                    callback.onItemClick(info);
                }
            }
        });
        return option;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        // A model of another type leaves the previous binding, text and frame in place.
        if (data == null || !type.isInstance(data.getModel())) {
            return;
        }
        info = type.cast(data.getModel());
        callback = data.getCallback();
        option.setText(textOf(info));
        CoinOptionViews.frame(option, isSelected(info));
    }

    protected abstract String textOf(T info);

    protected abstract boolean isSelected(T info);
}
