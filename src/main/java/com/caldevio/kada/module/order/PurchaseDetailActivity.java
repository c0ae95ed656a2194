/*
 * Shows the details of one purchased order, which a caller passes in as a Serializable intent
 * extra through startActivity. doInitView wires the click handlers, and doInitData reads the extra
 * into orderInfo and fills the price, order number, time and product views from it. Every handler
 * and the resume tracking check orderInfo for null, because it stays unset when the extra is
 * missing or has the wrong type. Tapping a product routes to a screen chosen by its collect type,
 * and each interaction is logged through UserHabitService.
 */
package com.caldevio.kada.module.order;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.API;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.MyScrollView;
import com.caldevio.kada.module.order.model.VirtualOrderListInfo;
import com.caldevio.kada.module.order.view.OrderCollectInfoView;
import com.caldevio.kada.module.order.view.OrderCollectSubInfoView;
import com.caldevio.kada.module.order.view.RedPacketDeductionView;
import com.caldevio.kada.module.story.NewStoryCollectionActivity;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.logger.LogHelper;

import java.io.Serializable;

public class PurchaseDetailActivity extends BaseActivity{
    /**
     * Intent extra key under which startActivity stores the order and doInitData reads it back.
     */
    private static final String KEY_PARAM = "KEY_PARAM";
    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.orderCollectInfoView)
    OrderCollectInfoView orderCollectInfoView;
    @BindView(R.id.redPacketDeductionView)
    RedPacketDeductionView redPacketDeductionView;
    @BindView(R.id.finalPriceTextView)
    TextView finalPriceTextView;
    @BindView(R.id.orderIdView)
    TextView orderIdView;
    @BindView(R.id.orderTimeView)
    TextView orderTimeView;
    @BindView(R.id.contactView)
    View contactView;
    @BindView(R.id.orderCollectSubInfoView)
    OrderCollectSubInfoView orderCollectSubInfoView;

    @BindView(R.id.scrollview_purchase_detail)
    MyScrollView scrollViewPurchaseDetail;
    /**
     * One no-double-click listener serves both the title bar's left area and the product card, so
     * it branches on the clicked view's id.
     */
    KaDaApplication.NoDoubleClickListener noDoubleClickListener = new KaDaApplication.NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()){
                // A product tap before doInitData has set orderInfo is ignored.
                case R.id.orderCollectInfoView:{
                    if(null == orderInfo){
                        return;
                    }
                    int collectType = orderInfo.getCollectType();
                    long collectId = orderInfo.getCollectId();
                    skipToCollectDetail(collectType, collectId);
                }
                break;
                case R.id.rl_title_bar_left:
                    finish();
                    break;
            }
        }
    };


    /**
     * Set only in doInitData, and only when the extra is present and has the right type; otherwise
     * it stays null.
     */
    private VirtualOrderListInfo.OrderItemInfo orderInfo;

    @Override
    public int getLayoutId() {
        return R.layout.activity_purchase_detail;
    }

    /**
     * Any failure to build or start the intent is only logged, so the caller gets no error and no
     * screen opens.
     */
    public static void startActivity(Context context, VirtualOrderListInfo.OrderItemInfo orderInfo){
        try {
            Intent intent = new Intent(context, PurchaseDetailActivity.class);
            intent.putExtra(KEY_PARAM, orderInfo);
            context.startActivity(intent);
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
    }

    @Override
    public void doInitView() {
        super.doInitView();
        titleBarView.setTitle(getResources().getString(R.string.order_detail));
        // On API 19 and later the title bar is pushed down by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBarView.setPadding(0,LocalDisplay.getStatusBarHeight(),0,0);
        }
        titleBarView.setLeftOnClickListener(noDoubleClickListener);
        orderCollectInfoView.setOnClickListener(noDoubleClickListener);
        // Opens the customer service web page; the tap is tracked only when an order is loaded,
        // but the page opens either way.
        contactView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (null != orderInfo) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderInfo.getOrderId() + "", "payment_detail_service_click", TimeUtil.currentTime()));
                }
                WebViewActivity.startActivity(PurchaseDetailActivity.this, API.URL_CUSTOM());
            }
        });
        // Taps on rows of the promotion sub-list go through the same routing as a tap on the main
        // product card.
        orderCollectSubInfoView.setCallback(new OrderCollectSubInfoView.Callback() {
            @Override
            protected void onItemClicked(int collectType, long collectId) {
                skipToCollectDetail(collectType, collectId);
            }
        });
    }

    /**
     * Logs the tap as "orderId,collectId,collectType" (order 88, collection 12, type 2 gives
     * "88,12,2"), then opens a screen by type. Type 1 opens a book collection and type 2 a story
     * collection, both by id. Type 4 opens the talent plan screen without the id. Any other type,
     * including 5, is only logged.
     */
    private void skipToCollectDetail(int collectType, long collectId) {
        if(null == orderInfo){
            return;
        }
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderInfo.getOrderId() + "," + collectId + "," + collectType, "payment_detail_collection_click", TimeUtil.currentTime()));
        switch (collectType){
            case 1:{
                ActivityUtil.nextNewBookCollectionActivity(PurchaseDetailActivity.this, collectId);
            }
            break;
            case 2:{
                NewStoryCollectionActivity.start(PurchaseDetailActivity.this, collectId);
            }
            break;
            case 4:{
                ActivityUtil.next(PurchaseDetailActivity.this, TalentPlanContentActivity.class);
            }
            break;
        }
    }

    @Override
    public void doInitData() {
        super.doInitData();
        Intent intent = getIntent();
        if(null == intent){
            return;
        }
        Serializable serializableExtra = intent.getSerializableExtra(KEY_PARAM);
        // A missing or wrongly typed extra leaves the views unfilled and orderInfo null.
        if(null == serializableExtra || !(serializableExtra instanceof VirtualOrderListInfo.OrderItemInfo)){
            return;
        }
        orderInfo = (VirtualOrderListInfo.OrderItemInfo)serializableExtra;
        // The sub-list is shown only for type 5 orders that have at least one promotion; all other
        // orders hide it.
        if(orderInfo.getCollectType() == 5 && orderInfo.getPromotionList() != null && orderInfo.getPromotionList().size() > 0){
            orderCollectSubInfoView.setVisibility(View.VISIBLE);
            orderCollectSubInfoView.update(orderInfo.getPromotionList());
            getHandler().postDelayed(new Runnable() { // scroll back to the top after the sub info list is shown
                @Override
                public void run() {
                        scrollViewPurchaseDetail.scrollTo(0, 0);
                }
            },100);
        }else{
            orderCollectSubInfoView.setVisibility(View.GONE);
        }
        // An empty product name is replaced by the default name string.
        orderCollectInfoView.update(orderInfo.getCollectType(), orderInfo.getCoverUrl(), TextUtils.isEmpty(orderInfo.getProductName())? AppUtils.getString(R.string.default_product_name):orderInfo.getProductName(), orderInfo.getOrderPrice());
        redPacketDeductionView.update(orderInfo.getDeductionType(), orderInfo.getRedPacketsPay(), false);
        // The pay price is divided by 100 as a float and turned into a string before formatting;
        // for example, 1990 becomes "19.9" before PriceUtil formats it.
        finalPriceTextView.setText(String.format(AppUtils.getString(R.string.product_price), PriceUtil.formatPrice(orderInfo.getPayPrice() / 100f + "")));
        orderIdView.setText(String.format(AppUtils.getString(R.string.order_id), orderInfo.getOrderNo()));
        orderTimeView.setText(String.format(AppUtils.getString(R.string.purchase_time), TimeUtil.formatLongDate(orderInfo.getPayTime())));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume while an order is loaded; it is skipped while orderInfo is null.
        if (null != orderInfo) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(orderInfo.getOrderId() + "", "payment_detail_view", TimeUtil.currentTime()));
        }
    }
}
