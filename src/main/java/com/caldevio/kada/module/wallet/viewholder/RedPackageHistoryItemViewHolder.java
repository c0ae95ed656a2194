/*
 * Renders one used or expired red packet row by passing its RedPacketItemVO to a RedPackageView.
 * createView adjusts the item's margins before the base class builds the view. showData unwraps
 * the BaseModelVO.
 */
package com.caldevio.kada.module.wallet.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.wallet.model.RedPacketItemVO;
import com.caldevio.kada.widget.RedPackageView;

public class RedPackageHistoryItemViewHolder extends BaseViewHolder<BaseModelVO> {
    @BindView(R.id.redPackageItemView)
    RedPackageView redPackageItemView;

    @Override
    public View createView(ViewGroup parent) {
        // The cast throws ClassCastException unless the item view's layout params are
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) redPackageItemView.getLayoutParams();
        // The left and right margins use the same dimension resource, so the card stays centred
        // horizontally.
        layoutParams.leftMargin = KaDaApplication.applicationContext().getResources().getDimensionPixelOffset(R.dimen.red_package_activity_margin_left_and_right);
        layoutParams.rightMargin = KaDaApplication.applicationContext().getResources().getDimensionPixelOffset(R.dimen.red_package_activity_margin_left_and_right);
        // Adds a 6dp gap above each card, converted to pixels for the current screen density.
        layoutParams.topMargin = LocalDisplay.dp2px(6.0F);
        return super.createView(parent);
    }

    @Override
    public void showData(int position, BaseModelVO baseVo) {
        // A missing wrapper or model leaves the row showing whatever it displayed before.
        if (baseVo == null || baseVo.getModel() == null) {
            return;
        }
        // The model must be a RedPacketItemVO, or this cast throws ClassCastException.
        RedPacketItemVO vo = (RedPacketItemVO) baseVo.getModel();
        redPackageItemView.update(vo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.adapter_red_package_view;
    }
}
