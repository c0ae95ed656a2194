/*
 * Shows the first list entry, when it is a RedirectPositionSubjectInfo, in a full-width title view
 * whose height is one fifth of the screen width. The style VO can switch the title to centered.
 * The background is set to white on every bind, before the entry's content is applied.
 */
package com.caldevio.kada.main.viewholders;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectPositionSubjectInfo;
import com.caldevio.kada.main.views.ConfigPositionTitleView;
import com.caldevio.kada.main.vo.BaseModelListVO;

public class MotherExcellentPositionSubjectViewHolder extends BaseViewHolder<BaseModelListVO> {

    @BindView(R.id.motherExcellentPositionSubjectView)
    ConfigPositionTitleView configPositionTitleView;

    @Override
    public View createView(@NonNull ViewGroup parent) {
        // Changes the bound view's layout params before super.createView, so the view must already
        // be bound; a 1080 px screen gives a 1080 × 216 px view.
        ViewGroup.LayoutParams layoutParams = configPositionTitleView.getLayoutParams();
        int screenWidth = LocalDisplay.screenWidthPixels();
        layoutParams.height = (int)(screenWidth * 0.2F);
        layoutParams.width = screenWidth;
        return super.createView(parent);
    }

    @Override
    public void showData(int position, BaseModelListVO positionSubjectVO) {
        if(positionSubjectVO == null || positionSubjectVO.getItemList().size() <= 0) {
            return;
        }

        // Only the first entry is used; any other entries are ignored.
        BaseModel baseModel = positionSubjectVO.getItemList().get(0);
        if(!(baseModel instanceof RedirectPositionSubjectInfo)) {
            return;
        }

        RedirectPositionSubjectInfo positionSubjectInfo = (RedirectPositionSubjectInfo) baseModel;
        // Alignment changes only when both the style string and the style VO are present;
        // otherwise the view keeps its earlier centering.
        if (!TextUtils.isEmpty(positionSubjectVO.getStyle()) && (positionSubjectVO.getStyleVO() != null)) {
            configPositionTitleView.setCenter(positionSubjectVO.getStyleVO().isAlignMiddle());
        }

        // The color resource id is passed, not a resolved color value.
        configPositionTitleView.setTitleBackgroundColor(R.color.white);
        configPositionTitleView.update(positionSubjectInfo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_config_position_title;
    }
}
