/*
 * Shows one ranked entry in a single rank cell; a missing or non-rank entry empties it.
 */
package com.caldevio.kada.main.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.caldevio.core.model.BaseVO;

/**
 * A ranking row of one entry.
 */
public class SingleViewHolder extends ItemViewHolder {

    TextView cell;

    public SingleViewHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        cell = newRankCell();
        return cell;
    }

    @Override
    public void loadData(BaseVO vo) {
        showRank(cell, vo);
    }
}
