/*
 * Reuses the one-column story collection holder, and before its createView runs, sets 10dp
 * horizontal padding on singleLinearLayout while keeping the vertical padding.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.vo.BaseModelListVO;

public class MotherExcellentSingleStoryCollectViewHolder extends StoryCollectionOneColViewHolder {

    @Override
    public View createView(@NonNull ViewGroup parent) {
        singleLinearLayout.setPadding(LocalDisplay.dp2px(10), singleLinearLayout.getPaddingTop(), LocalDisplay.dp2px(10), singleLinearLayout.getPaddingBottom());
        return super.createView(parent);
    }


    @Override
    public void showData(int position, BaseModelListVO data) {
        // Delegates entirely to the base bind without changing the data.
        super.showData(position, data);
    }

}
