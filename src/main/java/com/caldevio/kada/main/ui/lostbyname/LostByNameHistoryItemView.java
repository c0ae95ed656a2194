/*
 * Holds one row of the generated-book history list: a single padded TextView built once against
 * the application context and used as the row's content. bindData keeps the row's BaseModelVO in
 * item, and the click and long-click listeners, set once in the constructor, act on whichever item
 * the row currently shows.
 */
package com.caldevio.kada.main.ui.lostbyname;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.LostHistoryInfo;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * One generated book of the history list. A tap and a long press go to the row's callback with
 * the LostHistoryInfo.
 */
public class LostByNameHistoryItemView extends DataViewHolder<BaseModelVO> {

    TextView nameView;
    /**
     * Null until the first bindData, which is why both listeners check it before use.
     */
    BaseModelVO item;

    public LostByNameHistoryItemView() {
        nameView = new TextView(KaDaApplication.getAppContext());
        int padding = DensityUtils.dpToPx(15.0F);
        nameView.setPadding(padding, padding, padding, padding);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setTextColor(Color.DKGRAY);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && item.getCallback() != null) {
                    item.getCallback().onItemClick(item.getModel());
                }
            }
        });
        nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (item != null && item.getCallback() != null) {
                    item.getCallback().onItemLongClick(item.getModel());
                    // Consuming the long press only when a callback took it; returning false
                    // otherwise lets the view treat it as an unhandled long press.
                    return true;
                }
                return false;
            }
        });
        contentView = nameView;
    }

    @Override
    public View createView(ViewGroup parent) {
        // Always returns the one view built in the constructor, ignoring the parent, so each
        // holder instance supplies exactly one row view.
        return contentView;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        item = itemData;
        // Only a LostHistoryInfo model sets the text, e.g. book id 42 shows "我的专属绘本 42"; a null
        // item or another model leaves the previous text, while taps go to the newly bound item.
        if (itemData != null && itemData.getModel() instanceof LostHistoryInfo) {
            LostHistoryInfo info = (LostHistoryInfo) itemData.getModel();
            nameView.setText("我的专属绘本 " + info.getBookId());
        }
    }
}
