package com.caldevio.kada.main.ui.book;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.android.holder.ValueHolder;
import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.PayManager;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.event.OrderChangedEvent;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.model.TalentPlanCollectInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.store.event.PayEvent;
import com.caldevio.kada.store.model.AliPayResult;
import com.caldevio.kada.store.model.OrderFragParamData;
import com.caldevio.kada.store.model.VirtualOrderListInfo;
import com.caldevio.kada.store.util.PriceFormatter;

/**
 * Pay page of an unpaid order of a book collection, a story collection or the talent plan: shows
 * what is bought and its price, and pays the order with Alipay or WeChat Pay. A page names its
 * hooks in its own way (the order comes to setOrderParams or setData, the item is loaded by
 * loadData, loadCollectionDetail or loadPlanInfo, a payment is asked for by payByAlipay,
 * startAlipayPayment or onAlipayClick, ...); each of them is called, and a page overrides the
 * ones it uses. The page puts the continue-pay request of the chosen channel into payment or
 * payRequest, which is sent here and handed to the pay SDK.
 */
public abstract class BasePayFragment extends TitleBasedFragment {

    /** Channels of the continue-pay requests. */
    static final int CHANNEL_ALIPAY = 1;
    static final int CHANNEL_WECHAT = 2;

    int orderId;
    int collectId;
    OrderFragParamData orderParam;
    OrderFragParamData orderParamData;
    OrderFragParamData paramData;
    VirtualOrderListInfo.OrderItemInfo orderItem;
    VirtualOrderListInfo.OrderItemInfo orderItemInfo;

    /** What is bought; the page sets the one of its kind. */
    BookCollectionDetailInfo bookDetail;
    StoryCollectionDetail detail;
    TalentPlanCollectInfo planInfo;

    SimpleDraweeView coverView;
    /** Frame of the cover, shown for book collections. */
    View statusView;
    /** Line under the cover. */
    View coverMask;
    /** Strip above the order. */
    View bannerView;
    TextView nameView;
    TextView priceView;
    View alipayButton;
    View wechatButton;
    DataLoadingView loadingView;
    DataLoadingView stateView;

    /** Cover size in dp; pages set one of the pairs. */
    int width;
    int height;
    int coverWidth;
    int coverHeight;

    ValueHolder<AbstractResultCallback> callbackHolder;
    ValueHolder<AbstractResultCallback> holder;

    /** The continue-pay request of the chosen channel. */
    ApiRequests.ApiRequest<String> payment;
    ApiRequests.ApiRequest<String> payRequest;

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        inflateContent(R.layout.fragment_story_pay);
        setTitle("订单支付");
        coverView = (SimpleDraweeView) findViewById(R.id.cover);
        nameView = (TextView) findViewById(R.id.tv_book_name);
        priceView = (TextView) findViewById(R.id.tv_price);
        alipayButton = findViewById(R.id.ll_zfb);
        wechatButton = findViewById(R.id.ll_wx);
        loadingView = (DataLoadingView) findViewById(R.id.loading);
        stateView = loadingView;
        addOrderViews();

        initViews();
        styleCollectButton();
        setupCoverView();

        loadingView.showLoading();
        loadingView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                loadOrderItem();
            }
        });
        alipayButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pay(CHANNEL_ALIPAY);
            }
        });
        wechatButton.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pay(CHANNEL_WECHAT);
            }
        });

        EventBus.subscribe(this, new EventListener() {
            public void onEvent(PayEvent event) {
                onPayResult(event.getStatus() == PayEvent.Status.success, event.getStatus() == PayEvent.Status.cancle);
            }
        }).register();

        loadOrderItem();
        trackPaymentView();
    }

    /**
     * The strip above the order (a reminder to pay), the order's status under the cover (shown by
     * book collections) and the line that sets the cover off from the order's text.
     */
    private void addOrderViews() {
        ViewGroup content = (ViewGroup) getContentView();
        int padding = DensityUtils.dpToPx(8.0F);
        TextView banner = new TextView(getHostActivity());
        banner.setText("请尽快完成支付，稍后也可到订单中心继续支付");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0xff, 0x8a, 0x00));
        banner.setPadding(padding, padding, padding, padding);
        content.addView(banner, 0);
        bannerView = banner;

        TextView status = new TextView(getHostActivity());
        status.setText("待支付");
        status.setTextColor(Color.rgb(0xff, 0x8a, 0x00));
        status.setPadding(padding, padding / 2, padding, padding / 2);
        status.setVisibility(View.GONE);
        content.addView(status, content.indexOfChild(coverView) + 1);
        statusView = status;

        View line = new View(getHostActivity());
        line.setBackgroundColor(Color.LTGRAY);
        content.addView(line, content.indexOfChild(statusView) + 1,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        coverMask = line;
    }

    @Override
    public void applyArguments(Object args) {
        super.applyArguments(args);
        setOrderParams(args);
    }

    /**
     * The order to pay: an OrderFragParamData (ids and maybe the item) or an order list entry.
     */
    public void setOrderParams(Object params) {
    }

    private void loadOrderItem() {
        loadData();
        loadCollectionDetail();
        loadPlanInfo();
    }

    protected void initViews() {
    }

    protected void styleCollectButton() {
    }

    protected void setupCoverView() {
    }

    protected void loadData() {
    }

    protected void loadCollectionDetail() {
    }

    protected void loadPlanInfo() {
    }

    protected void trackPaymentView() {
    }

    protected void payByAlipay() {
    }

    protected void startAlipayPayment() {
    }

    protected void onAlipayClick() {
    }

    protected void payByWechat() {
    }

    protected void startWechatPayment() {
    }

    protected void onWechatClick() {
    }

    void onPayDone() {
    }

    void onPayFinished() {
    }

    void onPaySuccess() {
    }

    protected void showBookDetail() {
        if (bookDetail != null) {
            showOrderItem(bookDetail.getCoverUrl(), bookDetail.getName(), bookDetail.getPrice());
        }
    }

    protected void updateOrderView() {
        if (detail != null) {
            showOrderItem(detail.getCoverUrl(), detail.getName(), detail.getPrice());
        }
    }

    protected void bindPlanDetail() {
        if (planInfo != null) {
            showOrderItem(planInfo.getCoverUrl(), null, planInfo.getPrice());
        }
    }

    /**
     * Price in fen.
     */
    private void showOrderItem(String coverUrl, String name, int price) {
        int w = DensityUtils.dpToPx(coverWidth > 0 ? coverWidth : (width > 0 ? width : 100));
        int h = DensityUtils.dpToPx(coverHeight > 0 ? coverHeight : (height > 0 ? height : 100));
        coverView.getLayoutParams().width = w;
        coverView.getLayoutParams().height = h;
        coverView.requestLayout();
        ImageLoader.load(coverView, coverUrl, w, h);
        nameView.setText(TextUtils.isEmpty(name) ? "" : "《" + name + "》");
        priceView.setText(PriceFormatter.format("" + ((double) price / 100)) + "元");
        loadingView.hide();
    }

    /**
     * Asks the page for the continue-pay request of the channel, sends it and hands the order
     * information it returns to the pay SDK.
     */
    private void pay(final int channel) {
        payment = null;
        payRequest = null;
        if (channel == CHANNEL_ALIPAY) {
            payByAlipay();
            startAlipayPayment();
            onAlipayClick();
        } else {
            payByWechat();
            startWechatPayment();
            onWechatClick();
        }
        ApiRequests.ApiRequest<String> request = payment != null ? payment : payRequest;
        if (request == null) {
            return;
        }
        showProgress();
        request.start(new ApiRequests.RequestCallback<String>() {
            @Override
            public void onSuccess(String orderInfo) {
                dismissProgress();
                if (TextUtils.isEmpty(orderInfo) || getHostActivity() == null) {
                    onPayResult(false, false);
                } else if (channel == CHANNEL_ALIPAY) {
                    PayManager.getInstance().payWithAlipay(getHostActivity(), orderInfo, getHandler());
                } else {
                    PayManager.getInstance().payWithWechat(getHostActivity(), orderInfo);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                dismissProgress();
                ToastUtils.show(message);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == PayManager.ALIPAY_RESULT_WHAT) {
            String resultStatus = new AliPayResult(msg.obj).getResultStatus();
            // 9000 is paid, 6001 cancelled by the user
            onPayResult(TextUtils.equals(resultStatus, "9000"), TextUtils.equals(resultStatus, "6001"));
            return true;
        }
        return super.handleMessage(msg);
    }

    private void onPayResult(boolean paid, boolean cancelled) {
        if (paid) {
            ToastUtils.show("支付成功");
            onPayDone();
            onPayFinished();
            onPaySuccess();
            EventBus.post(new OrderChangedEvent());
            if (getHostActivity() != null) {
                getHostActivity().finish();
            }
        } else {
            ToastUtils.show(cancelled ? "用户取消" : "支付错误");
        }
    }
}
