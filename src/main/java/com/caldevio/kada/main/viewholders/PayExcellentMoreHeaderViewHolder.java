package com.caldevio.kada.main.viewholders;

import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.views.MotherExcellentSubjectView;
import com.caldevio.kada.main.vo.BaseModelListVO;

/**
 * The subject banner heading the recommended-purchase list.
 */
public class PayExcellentMoreHeaderViewHolder extends DataViewHolder<BaseModelListVO> {
    MotherExcellentSubjectView subjectView;

    @Override
    public View createView(ViewGroup parent) {
        LocalDisplay.init(parent.getContext());
        subjectView = new MotherExcellentSubjectView(parent.getContext());
        subjectView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (LocalDisplay.screenWidthPixels() * 0.4f)));
        return subjectView;
    }

    @Override
    public void bindData(int position, BaseModelListVO data) {
        if (data != null && !data.getItemList().isEmpty() && data.getItemList().get(0) instanceof RedirectInfo) {
            subjectView.update((RedirectInfo) data.getItemList().get(0));
        }
    }
}
