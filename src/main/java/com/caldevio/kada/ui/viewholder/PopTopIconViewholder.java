/*
 * Builds a clickable top tile for a grid whose height is derived from the screen width, and whose
 * click posts a refresh event on the EventBus. The constructor computes mItemHeight once, and
 * initView reads it when it sizes the inflated layout, so initView depends on the constructor
 * having run first. loadData does nothing, so the tile shows only what its layout file defines.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.Category;
import com.caldevio.kada.R;
import com.caldevio.kada.view.CategoryPopWindow;
import com.caldevio.utils.ScreenUtil;

import de.greenrobot.event.EventBus;

public class PopTopIconViewholder extends BaseViewHolder {
    private int mItemHeight;
    private ViewGroup layout;
    public PopTopIconViewholder(Context context) {
        super(context);
        int gridViewMarginLeft = (int)(mContext.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right));
        int gridViewMarginRight = (int)(mContext.getResources().getDimension(R.dimen.listen_grid_view_item_margin_right));
        int gridViewSpacing = (int)(mContext.getResources().getDimension(R.dimen.grid_view_spacing));
        // Example: a 1080px screen, margins of 30px each and spacing of 15px give (1080 - 60 - 30)
        // / 3 = 330, which is one third of the width left after margins and two gaps.
        float ww = ((float)(ScreenUtil.getScreenSize(mContext).x - (gridViewMarginLeft + gridViewMarginRight) - 2 * gridViewSpacing) / 3);
        mItemHeight = (int) ww;
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.topicon_layout, null);
        layout = (ViewGroup) getChildView(view, R.id.layout);
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Multiplying before dividing keeps integer precision. With mItemHeight 330 this gives
        // 1650 / 7 = 235. The params object is changed in place rather than set back.
        lp.height =  mItemHeight *5/7;
        layout.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View view) {
	              // This posts the same event as the header tile in CategoryPopWindow, so a
	              // subscriber cannot tell which one was tapped.
	              EventBus.getDefault().post(new CategoryPopWindow.OnRefreshDoneEvent(new Category(-1,"")));
            }
        });
        return view;
    }

    @Override
    public void loadData(BaseVO baseVO) {

    }
}
