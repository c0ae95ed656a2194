/*
 * Builds a horizontal row of two rank cells of equal width and fills them from the first two items
 * of the list.
 */
package com.caldevio.kada.main.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.core.model.BaseVO;

import java.util.List;

/**
 * A ranking row of two entries side by side; with one entry the right cell stays empty.
 */
public class PairViewHolder extends ItemViewHolder {

    TextView left;
    TextView right;

    public PairViewHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        left = newRankCell();
        right = newRankCell();
        // Zero width with weight 1 on both cells splits the row into equal halves, whatever the
        // text.
        row.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    @Override
    public void loadData(List<BaseVO> list) {
        // A null or short list clears the missing cells. For example, one item fills left and
        // empties right.
        showRank(left, list != null && list.size() > 0 ? list.get(0) : null);
        showRank(right, list != null && list.size() > 1 ? list.get(1) : null);
    }
}
