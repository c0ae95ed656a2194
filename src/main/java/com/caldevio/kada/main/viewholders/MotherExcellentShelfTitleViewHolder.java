/*
 * Reuses the title row with 10dp horizontal padding on its root, keeping the vertical padding, and
 * replaces the "more" label text with 更多.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.vo.BaseModelListVO;

public class MotherExcellentShelfTitleViewHolder extends TitleViewHolder {

    @Override
    public View createView(@NonNull ViewGroup parent) {
        View view = super.createView(parent);
        rootLayoutView.setPadding(LocalDisplay.dp2px(10), rootLayoutView.getPaddingTop(), LocalDisplay.dp2px(10), rootLayoutView.getPaddingBottom());
        return view;
    }


    @Override
    public void showData(int position, BaseModelListVO titleVO) {
        // Runs after the base bind so that this label text is the one that ends up shown.
        super.showData(position, titleVO);
        moreTv.setText("更多");
    }

}
