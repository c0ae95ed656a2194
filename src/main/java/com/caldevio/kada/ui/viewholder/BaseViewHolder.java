package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;

import com.caldevio.core.model.BaseVO;

import java.util.List;

/**
 * Holder of a row of the older lists: initView builds the row's view once, loadData fills it
 * with the row's item (or its list of items) each time it is shown.
 */
public abstract class BaseViewHolder {
    protected Context mContext;

    public BaseViewHolder(Context context) {
        this.mContext = context;
    }

    public abstract View initView();

    /**
     * Shows one item. A row that shows nothing of its item keeps this.
     */
    public void loadData(BaseVO vo) {
    }

    /**
     * Shows the items of a row; a row made for one item shows the first.
     */
    public void loadData(List<BaseVO> list) {
        if (list != null && list.size() > 0) {
            loadData(list.get(0));
        }
    }

    /**
     * Lets go of listeners and loads when the row goes away.
     */
    public void recycle() {
    }

    public static View getChildView(View view, int id) {
        return view == null ? null : view.findViewById(id);
    }
}
