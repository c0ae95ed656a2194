/*
 * Shows the page after a successful recharge. It reads an optional red-packet reward and the
 * wallet entrance flag from the intent, fills the reward card or hides it, and labels the finish
 * button by entrance. Both the back button and the finish button close the page. The finish button
 * also always fires CloseWalletEvent and, outside the wallet entrance, redirects to the home link.
 * Page views and finish clicks are tracked with a "redPacket,walletEntrance" flag pair.
 */
package com.caldevio.kada.module.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.event.CloseWalletEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.wallet.model.RedPacketItemVO;
import com.caldevio.logger.LogHelper;

/**
 * 充值成功页
 * 充值成功Activity
 */

public class RechargeSuccessActivity extends BaseActivity {
    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.iv_recharge_success)
    ImageView ivRechargeSuccess;
    @BindView(R.id.tv_recharge_msg)
    TextView tvRechargeMsg;
    @BindView(R.id.rl_red_packets_container)
    RelativeLayout rlRedPacketsContainer;
    @BindView(R.id.tv_red_packets_amount)
    TextView tvRedPacketsAmount;
    @BindView(R.id.tv_red_packets_valid_time)
    TextView tvRedPacketsValidTime;
    @BindView(R.id.tv_red_packets_from)
    TextView tvRedPacketsFrom;
    @BindView(R.id.tv_red_packets_congratulation)
    TextView tvRedPacketsCongratulation;
    @BindView(R.id.tv_recharge_finish)
    TextView tvRechargeFinish;

    private RedPacketItemVO redPacketItem;
    /**
     * Only 1 counts as the wallet entrance; any other value, including the default 0, takes the
     * non-wallet branches.
     */
    private int walletEntrance = 0;


    public static void start(Activity activity, RedPacketItemVO redPacketItem, int walletEntrance) {
        Intent intent = new Intent(activity, RechargeSuccessActivity.class);
        intent.putExtra("INTENT_KEY_RED_PACKET_ITEM", redPacketItem);
        intent.putExtra("INTENT_KEY_WALLET_ENTRANCE",walletEntrance);
        activity.startActivity(intent);
    }

    @Override
    public void doInitView() {
        super.doInitView();
        //设置状态栏高度的padding
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // On API 19 and above the title bar gets top padding equal to the status bar height,
            // so its content sits below the status bar.
            titleBarView.setPadding(0, LocalDisplay.getStatusBarHeight(), 0, 0);
        }
        //初始化标题栏
        titleBarView.setTitle("充值完成");
        // Removes every right-side view, leaving only the back control and the title.
        titleBarView.getRightViewContainer().removeAllViews();
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        //标题栏监听
        titleBarView.setLeftOnClickListener(onClickListener);
        tvRechargeFinish.setOnClickListener(onClickListener);
    }

    @Override
    public void doInitData() {
        super.doInitData();
        Intent intent = getIntent();
        if (intent != null) {
            redPacketItem = (RedPacketItemVO) intent.getSerializableExtra("INTENT_KEY_RED_PACKET_ITEM");
            walletEntrance = intent.getIntExtra("INTENT_KEY_WALLET_ENTRANCE",0);
        }
        if (redPacketItem != null){
           // 展示红包奖励界面
            try {
                rlRedPacketsContainer.setVisibility(View.VISIBLE);
                // faceValue is divided by 100 before display, e.g. 500 shows "5"; endTime and memo
                // are shown as they are.
                tvRedPacketsAmount.setText(String.format("%s", redPacketItem.faceValue / 100));
                tvRedPacketsValidTime.setText(String.format("%s前使用有效", redPacketItem.endTime));
                tvRedPacketsFrom.setText(redPacketItem.memo);

                String str = "恭喜您获得\n一个红包奖励！";
                // The span runs from the first "一" to the end of the text. That is index 6, after
                // the five-character greeting and the line break, through index 13, so only the
                // second line is drawn at 14 dp.
                int start = str.indexOf("一");
                int end = str.length();
                SpannableString ss = new SpannableString(str);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(14, true);
                ss.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置textView的字体大小
                tvRedPacketsCongratulation.setText(ss);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
        }else{
            rlRedPacketsContainer.setVisibility(View.GONE);
        }

        tvRechargeMsg.setText("充值成功");
        //钱包入口、非钱包入口
        if(walletEntrance == 1) {
            tvRechargeFinish.setText("继续支付");
        }else {
            tvRechargeFinish.setText("去使用");
        }

        // The flags become e.g. "1,0" when a red packet is shown and the entrance is not the
        // wallet; the same pair is tracked again on the finish click.
        int isRedPacket = redPacketItem==null?0:1;
        int isWalletEntrance = walletEntrance==1?1:0;
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(isRedPacket+","+isWalletEntrance, "purchase_success_view", TimeUtil.currentTime()));
    }

    private KaDaApplication.OnClickWithAnimListener onClickListener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            switch (v.getId()) {
                case R.id.rl_title_bar_left:
                {
                    // Back closes the page in both branches; only the wallet entrance also fires
                    // CloseWalletEvent.
                    if (walletEntrance == 1) {
                        EventCenter.fireEvent(new CloseWalletEvent());
                        // isFinishing stops a second finish call when the button is tapped again
                        // while the page is already closing.
                        if(!isFinishing()) {
                            finish();
                        }
                    }else {
                        if(!isFinishing()) {
                            finish();
                        }
                    }
                }
                    break;
                case R.id.tv_recharge_finish://回首页去使用、返回钱包额支付
                 {
                    int isRedPacket = redPacketItem==null?0:1;
                    int isWalletEntrance = walletEntrance==1?1:0;
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(isRedPacket+","+isWalletEntrance, "purchase_success_btn_click", TimeUtil.currentTime()));

                    // Both branches fire CloseWalletEvent; the non-wallet branch also redirects to
                    // the home link with site=mom before finishing.
                    if (walletEntrance == 1) {
                        EventCenter.fireEvent(new CloseWalletEvent());
                        if(!isFinishing()) {
                            finish();
                        }
                    }else {
                        EventCenter.fireEvent(new CloseWalletEvent());
                        RedirectHelper.redirect("kada://backtohome?site=mom");
                        if(!isFinishing()) {
                            finish();
                        }
                    }
                }
                    break;
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge_success;
    }
}
