/*
 * Supplies a fixed divider view inflated from seperator_layout; bind and bindList ignore their
 * data, so the separator looks the same for every item.
 */
package com.caldevio.kada.main.ui.card;

import android.content.Context;
import android.view.View;

import com.caldevio.core.model.BaseVO;
import com.caldevio.kada.R;

import java.util.List;

public class SeparatorHolder extends BaseHolder {

    public SeparatorHolder(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        View rootView = View.inflate(context, R.layout.seperator_layout, null);
        return rootView;
    }

    @Override
    public void bind(BaseVO baseVO) {

    }

    @Override
    public void bindList(List<BaseVO> baseVOs) {

    }
}
