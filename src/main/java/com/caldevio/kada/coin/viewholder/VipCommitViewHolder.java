/*
 * Builds the VIP list's fixed commit button. Each tap goes on to the bound row's callback as
 * onViewClick with the id R.id.commit, leaving the payment to the list's owner.
 */
package com.caldevio.kada.coin.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * The button under the VIP plans that goes on to pay for the selected one.
 */
public class VipCommitViewHolder extends DataViewHolder<BaseModelVO> {
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        TextView commit = CoinOptionViews.text(parent.getContext(), 17, 0);
        // The id is how the callback tells this button from other clicked views.
        commit.setId(R.id.commit);
        commit.setText("立即开通");
        CoinOptionViews.button(commit);
        commit.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (callback != null) {
                    callback.onViewClick(v.getId());
                }
            }
        });
        return commit;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        // A null row clears the callback, so a tap on a reused view reaches no stale listener.
        callback = data == null ? null : data.getCallback();
    }
}
