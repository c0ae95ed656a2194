/*
 * Shows a bottom-anchored, full-width dialog for buying one wallet level, with its price and two
 * pay buttons. A tap asks PayManager for a pay controller by channel number, passes on the wallet
 * entrance value, and has the controller create the recharge order. On vivo builds both buttons
 * use channel 10 and pick the method through the controller's pay type instead. start packs the
 * level and entrance into the intent that doInitView reads back, and onDestroy calls
 * PayManager.destroy with this activity.
 */
package com.caldevio.kada.module.recharge;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.pay.PayManager;
import com.caldevio.kada.module.pay.controller.BasePayController;
import com.caldevio.kada.module.pay.controller.VivoPayController;
import com.caldevio.kada.module.wallet.model.WalletLevelItemVO;

public class RechargeDialogActivity extends BaseActivity{

    @BindView(R.id.closeImageView)
    View closeImageView;
    @BindView(R.id.rechargeAmountTextView)
    TextView rechargeAmountTextView;
    @BindView(R.id.wxPayButton)
    View wxPayButton;
    @BindView(R.id.aliPayButton)
    View aliPayButton;

    private WalletLevelItemVO walletLevelItemVO;
    /**
     * Read from the intent in doInitView and passed unchanged to the pay controller; 0 when the
     * extra is absent.
     */
    private int walletEntrance = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dialog_recharge;
    }

    /**
     * The extra keys here must match those read in doInitView, and a null level makes doInitView
     * throw. The slide-in animation pairs with the slide-out set in finish.
     */
    public static void start(Activity activity, int walletEntrance, WalletLevelItemVO walletLevelItemVO){
        Intent intent = new Intent(activity, RechargeDialogActivity.class);
        intent.putExtra("INTENT_KEY_WALLET_ENTRANCE", walletEntrance);
        intent.putExtra("INTENT_KEY_RECHARGE_WALLET_LEVEL_INFO", walletLevelItemVO);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.translate_in, 0);
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // A touch outside the window ends the activity through the overridden finish, so the
        // slide-out animation plays there too.
        setFinishOnTouchOutside(true);
        Window window = getWindow();
        //窗口显示在底部，宽度铺满
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if(getIntent() != null){
            Intent intent = getIntent();
            walletEntrance = intent.getIntExtra("INTENT_KEY_WALLET_ENTRANCE", 0);
            walletLevelItemVO = (WalletLevelItemVO) intent.getSerializableExtra("INTENT_KEY_RECHARGE_WALLET_LEVEL_INFO");
        }
        // Without a level there is nothing to buy, so the activity fails at once instead of
        // showing an empty dialog.
        if(walletLevelItemVO == null){
            throw new IllegalArgumentException("walletLevelItemVO must not be null");
        }
        // payPrice is divided by 100 for the yuan label, e.g. 5000 shows "50元". A price of zero or
        // less keeps the layout's default text.
        if (walletLevelItemVO.payPrice > 0) {
            rechargeAmountTextView.setText(String.format("%s元", walletLevelItemVO.payPrice/100));
        }

        closeImageView.setOnClickListener(animClickListener);
        wxPayButton.setOnClickListener(animClickListener);
        aliPayButton.setOnClickListener(animClickListener);

        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_wallet_purchase_popout_view", TimeUtil.currentTime()));
    }



    KaDaApplication.OnClickWithAnimListener animClickListener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            // Outside vivo, aliPayButton uses channel 1 and wxPayButton channel 2. On vivo both
            // use channel 10, with pay type 2 and 1 respectively. The tracked value is the channel
            // number as text.
            switch (v.getId()) {
                case R.id.closeImageView:
                    finish();

                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_wallet_purchase_popout_close_click", TimeUtil.currentTime()));
                    break;
                case R.id.aliPayButton:
                    if(AppUtils.isVivoChannel()) {
                        createRechargerOrder(walletLevelItemVO, 10, 2);
                    }else{
                        createRechargerOrder(walletLevelItemVO, 1);
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("1", "my_wallet_purchase_popout_mode_click", TimeUtil.currentTime()));
                    }
                    break;
                case R.id.wxPayButton:
                    if(AppUtils.isVivoChannel()) {
                        createRechargerOrder(walletLevelItemVO, 10, 1);
                    }else{
                        createRechargerOrder(walletLevelItemVO, 2);
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("2", "my_wallet_purchase_popout_mode_click", TimeUtil.currentTime()));
                    }
                    break;
            }
        }
    };

    private void createRechargerOrder(WalletLevelItemVO walletLevelItemVO, int payChannel){
        // If PayManager returns null, no order is created and the tap has no visible effect.
        BasePayController basePayController = PayManager.getPayController(this, payChannel);
        if(basePayController != null){
            basePayController.setWalletEntrance(walletEntrance);
            basePayController.createRechargeOrder(walletLevelItemVO);
        }
    }

    private void createRechargerOrder(WalletLevelItemVO walletLevelItemVO, int payChannel, int payType){
        BasePayController basePayController = PayManager.getPayController(this, payChannel);
        // The pay type is set and the "10" event is tracked only when the controller is a
        // VivoPayController. Any other non-null controller still creates the order, without a pay
        // type.
        if(basePayController instanceof VivoPayController){
            ((VivoPayController)basePayController).setPayType(payType);
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("10", "my_wallet_purchase_popout_mode_click", TimeUtil.currentTime()));
        }
        if(basePayController != null){
            basePayController.setWalletEntrance(walletEntrance);
            basePayController.createRechargeOrder(walletLevelItemVO);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PayManager is told about this activity only after the base class teardown has run.
        PayManager.destroy(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after super.finish, which is when Android applies
        // overridePendingTransition for a closing activity.
        overridePendingTransition(0, R.anim.translate_out);
    }
}
