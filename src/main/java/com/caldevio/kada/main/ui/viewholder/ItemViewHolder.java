package com.caldevio.kada.main.ui.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.RankVO;
import com.caldevio.kada.android.library.utils.DensityUtils;

import java.util.List;

/**
 * Row holder of an adapter that builds its rows itself: createView builds the row once, bindData
 * shows the row's items each time the row is shown.
 */
public abstract class ItemViewHolder extends BaseViewHolder {

    public ItemViewHolder(Context context) {
        super(context);
    }

    public View createView() {
        return initView();
    }

    public void bindData(List<BaseVO> items) {
        loadData(items);
    }

    /**
     * A text cell of a ranking row.
     */
    protected TextView newRankCell() {
        TextView cell = new TextView(mContext);
        int padding = DensityUtils.dpToPx(12.0F);
        cell.setPadding(padding, padding, padding, padding);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cell.setTextColor(Color.DKGRAY);
        cell.setSingleLine(true);
        cell.setEllipsize(TextUtils.TruncateAt.END);
        return cell;
    }

    /**
     * Shows the ranked entry's name in the cell; a missing entry empties it.
     */
    protected static void showRank(TextView cell, BaseVO vo) {
        String name = vo instanceof RankVO ? ((RankVO) vo).getName() : null;
        cell.setText(name == null ? "" : name);
    }
}
