/*
 * Shows a horizontally centred row of amount-choice child views, each one third of the screen
 * width less 60dp, and keeps the chosen wallet level item in a field that update, the click
 * handler and the getter all share. update binds up to six items to the children in order, hides
 * the rest, and preselects the item whose id equals its defaultId. A tap reads the item tagged on
 * the child, makes it the selection, checks only that child and records a habit event. Every child
 * must be a ChargeAmountChoiceView, or the casts throw.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.base.BaseDataRelativeLayout;
import com.caldevio.kada.module.wallet.WalletDataConvertUtils;
import com.caldevio.kada.module.wallet.model.WalletLevelDTO;
import com.caldevio.kada.module.wallet.model.WalletLevelItemVO;

import java.util.List;

/***
 * 钱包充值自定义控件
 */
public class WalletChargeView extends BaseDataRelativeLayout<WalletLevelDTO> {

    /**
     * Null when no item is selected, either before the first update or after an update that finds
     * no default item.
     */
    WalletLevelItemVO walletLevelItemVO = null;

    public WalletChargeView(Context context) {
        super(context);
    }

    public WalletChargeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalletLevelItemVO getWalletLevelItemVO() {
        return walletLevelItemVO;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setClipChildren(false);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Splits the width left after 60dp into three equal columns; for example, a 1080px screen
        // at 3x density gives (1080 - 180) / 3 = 300px per child.
        int defaultWidth = (LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(60))/3;
        for (int i = 0; i < getChildCount(); i++) {
            ChargeAmountChoiceView chargeAmountChoiceView = (ChargeAmountChoiceView) getChildAt(i);
            ViewGroup.LayoutParams layoutParams = chargeAmountChoiceView.getLayoutParams();
            // Only the width is changed, and only when layout params already exist.
            if(layoutParams != null){
                layoutParams.width = defaultWidth;
            }
            chargeAmountChoiceView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
                @Override
                public void OnClickWithAnim(View view) {
                    // The tag is set only in update, so a tap on a child that was never bound does
                    // nothing.
                    if (view.getTag() != null && view.getTag() instanceof WalletLevelItemVO) {
                        walletLevelItemVO = (WalletLevelItemVO)view.getTag();
                        updateCheckedStatus(walletLevelItemVO.id);
                        //记录充值选项点击行为
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(walletLevelItemVO.id + "," + (walletLevelItemVO.redPacketValue == 0? 0 : 1), "my_wallet_charge_option_click", TimeUtil.currentTime()));
                    }
                }
            });
        }
    }

    @Override
    public void update(WalletLevelDTO dataObject) {

        List<WalletLevelItemVO> items = WalletDataConvertUtils.toWalletLevelItemVOList(dataObject);
        // Caps the bound items at six: with eight items, items 6 and 7 are dropped, and children
        // from index six on are hidden.
        int maxCount = (items.size() > 6)? 6 : items.size();
        // Clears the old selection first, so it stays null when no item matches its defaultId.
        this.walletLevelItemVO = null;
        for (int i = 0; i < getChildCount(); i++) {
            ChargeAmountChoiceView chargeAmountChoiceView = (ChargeAmountChoiceView) getChildAt(i);
            if(i >= maxCount){
                chargeAmountChoiceView.setVisibility(GONE);
            }else{
                chargeAmountChoiceView.setVisibility(VISIBLE);
                WalletLevelItemVO walletLevelItemVO = items.get(i);
                // If several items match, the last one checked wins.
                if(walletLevelItemVO.id == walletLevelItemVO.defaultId){
                    this.walletLevelItemVO = walletLevelItemVO;
                }
                // The tag carries the item to the click handler and to updateCheckedStatus.
                chargeAmountChoiceView.setTag(walletLevelItemVO);
                chargeAmountChoiceView.update(walletLevelItemVO);
            }
        }
    }

    /**
     * Walks the children in order, unchecking every child whose tagged item has a different id or
     * no item at all, and checking the one whose id matches.
     */
    public void updateCheckedStatus(int id){
        for (int i = 0; i < getChildCount(); i++) {
            ChargeAmountChoiceView chargeAmountChoiceView = (ChargeAmountChoiceView) getChildAt(i);
            WalletLevelItemVO walletLevelItemVO = (WalletLevelItemVO)chargeAmountChoiceView.getTag();
            if(walletLevelItemVO == null || walletLevelItemVO.id != id){
                chargeAmountChoiceView.setChecked(false);
            }else{
                // If the matching child is already checked, the return ends the loop, so the
                // children after it are not visited.
                if(chargeAmountChoiceView.isChecked()){
                    return;
                }
                chargeAmountChoiceView.setChecked(true);
            }
            // Reached only for children whose checked flag was just set in this pass.
            chargeAmountChoiceView.updateCheckStatus();
        }
    }


    @Override
    public int getLayoutId() {
        // The children of this layout are the choice views iterated above.
        return R.layout.view_wallet_charge;
    }
}
