/*
 * Shows the first item of a list as a subject banner. createView sets the banner's height to one
 * fifth of the screen width before the base view is built. showData passes the first item to the
 * banner only when that item is a RedirectInfo.
 */
package com.caldevio.kada.main.viewholders;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.views.MotherExcellentSubjectView;
import com.caldevio.kada.main.vo.BaseModelListVO;

public class StoryImageTitleViewHolder extends BaseViewHolder<BaseModelListVO> {
    @BindView(R.id.motherExcellentSubjectView)
    MotherExcellentSubjectView motherExcellentSubjectView;

    @Override
    public View createView(ViewGroup viewGroup) {
        // The height is 20% of the screen width, truncated by the cast; a 1080-pixel-wide screen
        // gives a 216-pixel banner.
        motherExcellentSubjectView.getLayoutParams().height = (int) (LocalDisplay.screenWidthPixels() * 0.2f);
        return super.createView(viewGroup);
    }

    @Override
    public void showData(int i, BaseModelListVO baseModelListVO) {
        // A null VO or an empty list returns early, so the banner keeps whatever it showed before.
        if(baseModelListVO == null || baseModelListVO.getItemList().size() <= 0){
            return;
        }

        BaseModel model = baseModelListVO.getItemList().get(0);
        // Items of any other model type are ignored, leaving the previous content in place.
        if(model instanceof RedirectInfo){
            RedirectInfo info = (RedirectInfo) model;
            motherExcellentSubjectView.setPlaceHolder(R.color.transparent);
            motherExcellentSubjectView.update(info);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_mother_excellent_subject;
    }
}
