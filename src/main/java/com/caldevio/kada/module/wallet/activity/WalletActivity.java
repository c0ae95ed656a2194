/*
 * Runs the wallet screen: gold bean and red packet balances, a list of recharge levels, an
 * optional banner ad, and an explain line with a clickable span. doInitData reads the price and
 * entrance extras, shows loading, and fires three WalletAPI requests. Their callbacks are held in
 * StrongReference holders until onDestroy clears them. The account and level callbacks set
 * finished flags and post UI updates to the activity handler, where the loading view is hidden.
 * One click listener serves every tappable view by id; a charge tap must pass a ChildrenLockDialog
 * before dealWithRecharge picks a channel payment controller or RechargeDialogActivity.
 * EventCenter events refresh the balances or close the screen.
 */
package com.caldevio.kada.module.wallet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.API;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.event.CloseWalletEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.SimpleEventHandler;
import com.caldevio.kada.main.event.UpdateWalletAccountEvent;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.order.VirtualOrderActivity;
import com.caldevio.kada.module.pay.PayManager;
import com.caldevio.kada.module.pay.controller.BasePayController;
import com.caldevio.kada.module.recharge.RechargeDialogActivity;
import com.caldevio.kada.module.wallet.WalletAPI;
import com.caldevio.kada.module.wallet.model.WalletDTO;
import com.caldevio.kada.module.wallet.model.WalletLevelDTO;
import com.caldevio.kada.module.wallet.model.WalletLevelItemVO;
import com.caldevio.kada.module.wallet.model.WalletTopupAdDTO;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;
import com.caldevio.kada.widget.WalletAccountView;
import com.caldevio.kada.widget.WalletChargeView;
import com.caldevio.logger.LogHelper;

public class WalletActivity extends BaseActivity {
  private static final String TAG = "WalletActivity";

  public static final String TYPE = "WalletActivityLogin";

  @BindView(R.id.titleBarView)
  TitleBar titleBarView;
  @BindView(R.id.golden_bean_account)
  WalletAccountView goldenBeanAccount;
  @BindView(R.id.red_packet_account)
  WalletAccountView redPacketAccount;
  @BindView(R.id.wallet_charge_view)
  WalletChargeView walletChargeView;
  @BindView(R.id.tv_charge)
  TextView tvCharge;
  @BindView(R.id.tv_wallet_explain)
  TextView tvWalletExplain;
  @BindView(R.id.ll_wallet_container)
  LinearLayout llWalletContainer;
  @BindView(R.id.loadingView)
  DataLoadingView loadingView;

  @BindView(R.id.iv_wallet_ad)
  ScaleDraweeView ivWalletAd;

  /**
   * Set inside the posted account and level updates; each update checks the other's flag before
   * hiding the loading view.
   */
  private boolean isLoadWalletAccountDataFinished = false;
  private boolean isLoadWalletChargeLevelDataFinished = false;

  /**
   * Holders for the current request callbacks; WalletAPI receives the holder, and onDestroy clears
   * each holder and drops it.
   */
  private StrongReference<DefaultCallback> accountStrongReference;
  private StrongReference<DefaultCallback> chargeLevelReference;
  private StrongReference<DefaultCallback> adStrongReference;

  /**
   * -1 means no price came with the intent; the value is passed as is to getWalletTopupList.
   */
  private long needRechargeWalletValue = -1;
  /**
   * One of the ENTRANCE_ values; only ENTRANCE_NORMAL (0) gets the purchase-history title button
   * and its listener, and the value is passed on to the payment path.
   */
  private int walletEntrance = 0;

  public static final int ENTRANCE_NORMAL = 0;
  public static final int ENTRANCE_ORDER = 1;
  public static final int ENTRANCE_KADA = 2;


  /**
   * One listener for every clickable view, routed by view id: the left title-bar id closes the
   * screen and the error container id reloads all data.
   */
  private KaDaApplication.OnClickWithAnimListener onClickListener = new KaDaApplication.OnClickWithAnimListener() {
    @Override
    public void OnClickWithAnim(View v) {
      switch (v.getId()) {
        case R.id.rl_title_bar_left:
          finish();
          break;
        case R.id.tv_charge:
          // The chosen level is read at tap time, so the dialog answer acts on that level. The log
          // field is the level id plus 1 if it has a red packet value, else 0; id 12 with
          // redPacketValue 5 gives "12,1".
          final WalletLevelItemVO info = walletChargeView.getWalletLevelItemVO();
          UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(info.id + "," + (info.redPacketValue == 0 ? 0 : 1), "my_wallet_charge_btn_click", TimeUtil.currentTime()));
          // Recharge proceeds only from onAnswerRight; dismissing the dialog does nothing.
          ChildrenLockDialog dialog = new ChildrenLockDialog(WalletActivity.this, false);
          dialog.setCallback(new ChildrenDialogCallback() {
            @Override
            public void onAnswerRight() {
              dealWithRecharge(info);
            }

            @Override
            public void onDirectDismiss() {
            }
          });
          dialog.show();
          break;
        case R.id.error_container:
          doInitData();
          break;
        case R.id.rl_title_bar_right:
          ActivityUtil.next(WalletActivity.this, VirtualOrderActivity.class);
          UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_wallet_purchase_history_click", TimeUtil.currentTime()));
          break;
        case R.id.iv_wallet_ad:
          // The tag is the ad DTO stored when the banner loaded; a missing tag or empty
          // redirectUri skips the redirect, but the click is still logged.
          if (v.getTag() != null && v.getTag() instanceof WalletTopupAdDTO) {
            WalletTopupAdDTO ad = (WalletTopupAdDTO) v.getTag();
            if (!TextUtils.isEmpty(ad.redirectUri)) {
              RedirectHelper.redirect(ad.redirectUri);
            }
          }
          UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_wallet_banner_click", TimeUtil.currentTime()));
          break;
        case R.id.golden_bean_account:
          ActivityUtil.next(WalletActivity.this, WalletBillActivity.class);
          UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_wallet_gold_bill_click", TimeUtil.currentTime()));
          break;
        case R.id.red_packet_account:
          ActivityUtil.next(WalletActivity.this, RedPackageActivity.class);
          UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_wallet_red_packet_click", TimeUtil.currentTime()));
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers a handler tied to this activity: an account update event reloads only the
    // balances, and a close event finishes the screen unless it is already finishing.
    EventCenter.bindContainerAndHandler(this, new SimpleEventHandler() {
      public void onEvent(UpdateWalletAccountEvent event) {
        loadWalletAccountData();
      }

      public void onEvent(CloseWalletEvent event) {
        if (!isFinishing()) {
          finish();
        }
      }
    }).tryToRegisterIfNot();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent comes first so that doInitData, which rereads getIntent, sees the new extras and
    // not the ones the screen was launched with.
    setIntent(intent);
    getDataFromIntent(intent);
    doInitData();
  }

  @Override
  public void doInitView() {
    super.doInitView();
    // Read here as well because walletEntrance decides, just below, whether the right title button
    // is built.
    getDataFromIntent(getIntent());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      titleBarView.setPadding(0, LocalDisplay.getStatusBarHeight(), 0, 0);
    }
    titleBarView.setTitle("我的钱包");
    // Cleared first so the right container holds at most the one text view added below.
    titleBarView.getRightViewContainer().removeAllViews();
    if(walletEntrance == 0){
      TextView rigthView = new TextView(this);
      rigthView.setText("购买记录");
      rigthView.setTextColor(Color.WHITE);
      rigthView.setTextSize(16);
      titleBarView.getRightViewContainer().addView(rigthView);
    }
    int screenWidth = LocalDisplay.screenWidthPixels();
    // Two cards share the screen width minus 40dp; on a 1080px screen where 40dp is 120px, each
    // gets (1080 - 120) / 2 = 480px.
    int itemWidth = (screenWidth - LocalDisplay.dp2px(40)) / 2;
    goldenBeanAccount.getLayoutParams().width = itemWidth;
    redPacketAccount.getLayoutParams().width = itemWidth;
    String mark = AppUtils.getString(R.string.wallet_explain);
    SpannableString text = new SpannableString(mark);
    ForegroundColorSpan textForeSpan = new ForegroundColorSpan(AppUtils.getColor(R.color.title_bar_bg));
    UnderlineSpan underlineSpan = new UnderlineSpan();
    MyClickSpan myClickSpan = new MyClickSpan();
    // Without LinkMovementMethod the TextView would not pass taps to MyClickSpan.
    tvWalletExplain.setMovementMethod(LinkMovementMethod.getInstance());
    // The three spans cover characters 10 through 13 of wallet_explain, since end index 14 is
    // exclusive; a string shorter than 14 characters makes setSpan throw.
    text.setSpan(textForeSpan, 10, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    text.setSpan(underlineSpan, 10, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    text.setSpan(myClickSpan, 10, 14, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    tvWalletExplain.setText(text);
    // measure(0, 0) uses UNSPECIFIED specs, so both views report a height before layout for the
    // sum below.
    llWalletContainer.measure(0, 0);
    titleBarView.measure(0, 0);
    //决定距离顶部的距离，整个屏幕高度-状态栏高度-TitleBar的高度-"我的钱包"高度-充值按钮距离底部高度
    int marge = LocalDisplay.getScreenHeightIncludeSystemView() - LocalDisplay.getStatusBarHeight() - titleBarView.getMeasuredHeight() - llWalletContainer.getMeasuredHeight() - LocalDisplay.dp2px(51);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvWalletExplain.getLayoutParams();
    // Half the leftover height becomes the top margin; for example 1920 - 60 - 150 - 1200 - 153 =
    // 357 gives a margin of 178px.
    params.topMargin = marge / 2;
  }

  private void getDataFromIntent(Intent intent) {
    if (intent != null) {
      // Missing extras fall back to -1 for the price and 0 (ENTRANCE_NORMAL) for the entrance; a
      // null intent leaves the current values.
      needRechargeWalletValue = intent.getLongExtra("INTENT_KEY_WALLET_PAY_PRICE", -1);
      walletEntrance = intent.getIntExtra("INTENT_KEY_WALLET_ENTRANCE", 0);
    }
  }

  @Override
  public void doInitData() {
    super.doInitData();
    getDataFromIntent(getIntent());
    loadingView.showLoading();
    // All three requests start together and may reply in any order, which is why the account and
    // level updates check each other's flags.
    loadWalletAccountData();
    loadWalletChargeLevelData();
    loadWalletAdData();

  }

  private void loadWalletChargeLevelData() {
    if (chargeLevelReference == null) {
      chargeLevelReference = new StrongReference<DefaultCallback>();
    }
    DefaultCallback<WalletLevelDTO> callback = new DefaultCallback<WalletLevelDTO>() {
      @Override
      public void onDataReceived(final WalletLevelDTO data) {
        // A null reply, null list or empty list shows the empty state; otherwise UI work is posted
        // to the activity handler.
        if (data == null || data.data == null || data.data.size() <= 0) {
          loadingView.showEmpty();
        } else {
          getHandler().post(new Runnable() {
            @Override
            public void run() {
              isLoadWalletChargeLevelDataFinished = true;
              if (isLoadWalletAccountDataFinished) {
                loadingView.hide();
              }
              loadingView.hide();
              walletChargeView.update(data);
            }
          });
        }
      }

      @Override
      public void onException(int code, String msg) {
        super.onException(code, msg);
        loadingView.showError();
      }
    };
    // The new callback replaces any earlier one in the holder before the request starts.
    chargeLevelReference.set(callback);
    WalletAPI.getWalletTopupList(needRechargeWalletValue, chargeLevelReference);
  }

  private void loadWalletAccountData() {
    if (accountStrongReference == null) {
      accountStrongReference = new StrongReference<DefaultCallback>();
    }
    final DefaultCallback<WalletDTO> callback = new DefaultCallback<WalletDTO>() {

      @Override
      public void onDataReceived(final WalletDTO data) {
        // A null reply shows the empty state and leaves the balance cards unchanged.
        if (data != null) {
          getHandler().post(new Runnable() {
            @Override
            public void run() {
              isLoadWalletAccountDataFinished = true;
              if (isLoadWalletChargeLevelDataFinished) {
                loadingView.hide();
              }
              // Both cards get the same DTO; the flag set before update is false for the gold bean
              // card and true for the red packet card.
              goldenBeanAccount.setRedPackage(false);
              goldenBeanAccount.update(data);
              redPacketAccount.setRedPackage(true);
              redPacketAccount.update(data);
            }
          });
        } else {
          loadingView.showEmpty();
        }

      }

      @Override
      public void onException(int code, String msg) {
        super.onException(code, msg);
        loadingView.showError();
      }
    };
    accountStrongReference.set(callback);
    WalletAPI.getWalletAccount(accountStrongReference);
  }

  private void loadWalletAdData() {
    if (adStrongReference == null) {
      adStrongReference = new StrongReference<DefaultCallback>();
    }
    final DefaultCallback<WalletTopupAdDTO> callback = new DefaultCallback<WalletTopupAdDTO>() {

      @Override
      public void onDataReceived(final WalletTopupAdDTO data) {
        // With an ad, the banner is shown with the CDN image URL and keeps the DTO as its tag for
        // the click handler; no ad or a failed request hides it.
        if (data != null) {
          getHandler().post(new Runnable() {
            @Override
            public void run() {
              ivWalletAd.setVisibility(View.VISIBLE);
              FrescoUtils.showImg(ivWalletAd, CdnUtils.getImgCdnUrl(data.imageUrl, true));
              ivWalletAd.setTag(data);
            }
          });
        } else {
          ivWalletAd.setVisibility(View.GONE);
        }
      }

      @Override
      public void onException(int code, String msg) {
        super.onException(code, msg);
        ivWalletAd.setVisibility(View.GONE);
      }
    };
    adStrongReference.set(callback);
    WalletAPI.getWalletTopupAd(adStrongReference);
  }

  @Override
  public void doInitListener() {
    super.doInitListener();
    titleBarView.setLeftOnClickListener(onClickListener);
    // The right button gets the listener only for the normal entrance, matching the view built in
    // doInitView.
    if(walletEntrance == 0){
      titleBarView.setRightOnClickListener(onClickListener);
    }
    tvCharge.setOnClickListener(onClickListener);
    goldenBeanAccount.setOnClickListener(onClickListener);
    redPacketAccount.setOnClickListener(onClickListener);
    // Retry on the loading view reuses the shared listener and is routed by id like the other
    // views.
    loadingView.setOnRetryClickListener(onClickListener);
    ivWalletAd.setOnClickListener(onClickListener);
  }

  /**
   * Click target for the spanned part of the explain text: opens the custom service page in a web
   * view and logs the tap.
   */
  class MyClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
      // Only the background color is set, so the default link color and underline are skipped and
      // the other two spans supply them.
      ds.bgColor = getResources().getColor(R.color.white);
    }

    @Override
    public void onClick(@NonNull View widget) {

      WebViewActivity.startActivity(WalletActivity.this, API.URL_CUSTOM());
      UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_wallet_custom_service_center_click", TimeUtil.currentTime()));
    }
  }

  /**
   * OPPO and Huawei channel builds pay through the controller PayManager returns, tagged with
   * walletEntrance, and log the mode as "7" for OPPO or "6" for Huawei. All other builds open
   * RechargeDialogActivity with the entrance and level. A null controller skips the order, but the
   * mode is still logged.
   */
  private void dealWithRecharge(WalletLevelItemVO info) {
    if(AppUtils.isOppoChannel() || AppUtils.isHwChannel()) {
      //华为、OPPO渠道
      LogHelper.d(TAG, "recharge flow->华为、OPPO直接利用其SDK支付");

      BasePayController topupController = PayManager.getPayController(this);
      if (topupController != null) {
        topupController.setWalletEntrance(walletEntrance);
        topupController.createRechargeOrder(info);
      }

      if(AppUtils.isOppoChannel()) {
        UserHabitService.getInstance().trackHabit(UserHabitService.
                newUserHabit("7", "my_wallet_purchase_popout_mode_click", TimeUtil.currentTime()));
      }else if(AppUtils.isHwChannel()) {
        UserHabitService.getInstance().trackHabit(
                UserHabitService.newUserHabit("6", "my_wallet_purchase_popout_mode_click",
                        TimeUtil.currentTime()));
      }
    }else{
      RechargeDialogActivity.start(this, walletEntrance, info);
    }

  }


  @Override
  public int getLayoutId() {
    return R.layout.activity_wallet;
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Tears down the handler, empties and drops the three callback holders, destroys the loading
    // view, then calls PayManager.destroy for this activity.
    if (getHandler() != null) {
      getHandler().destroy();
    }
    if (accountStrongReference != null) {
      accountStrongReference.clear();
      accountStrongReference = null;
    }
    if (chargeLevelReference != null) {
      chargeLevelReference.clear();
      chargeLevelReference = null;
    }
    if (adStrongReference != null) {
      adStrongReference.clear();
      adStrongReference = null;
    }
    if (loadingView != null) {
      loadingView.destroy();
    }
    PayManager.destroy(this);
  }


  @Override
  public void onResume() {
    super.onResume();
    // Logged on every resume, including returns from the screens opened here.
    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_wallet_view", TimeUtil.currentTime()));
  }
}
