/*
 * Binds one purchase record row, showing the pay time and the product summary, and reports row
 * taps. showData keeps the latest OrderItemInfo in orderInfo, and the click listener set up in
 * createView sends that same object to mOnEventProcessor.
 */
package com.caldevio.kada.module.order.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.order.model.VirtualOrderListInfo.OrderItemInfo;
import com.caldevio.kada.module.order.view.OrderCollectInfoView;

public class PurchaseRecordViewHolder extends BaseViewHolder<BaseModelVO> {

    @BindView(R.id.payTimeView)
    TextView payTimeView;
    @BindView(R.id.orderCollectInfoView)
    OrderCollectInfoView orderCollectInfoView;

    /**
     * Event code passed to mOnEventProcessor with the tapped OrderItemInfo as payload.
     */
    public static final int TYPE_ITEM_CLICK = 1001;

    /**
     * Last order shown by showData. It stays null until an OrderItemInfo has been bound, and until
     * then taps send no event.
     */
    private OrderItemInfo orderInfo;

    @Override
    public View createView(ViewGroup parent) {
        // Full width and content height are set on rootView before super.createView runs.
        ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(rootLayoutParams);
        rootView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View view) {
                // A tap is ignored when no processor is attached or no order has been bound yet.
                if (null != mOnEventProcessor && null != orderInfo) {
                    mOnEventProcessor.process(TYPE_ITEM_CLICK, orderInfo);
                }
            }
        });
        return super.createView(parent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_purchase_record;
    }

    @Override
    public void showData(int position, BaseModelVO vo) {
        // A null vo or model, or a model of another type, leaves the views and orderInfo as they
        // were.
        if (null == vo) {
            return;
        }
        BaseModel model = vo.getModel();
        if (null == model) {
            return;
        }
        if (model instanceof OrderItemInfo) {
            orderInfo = (OrderItemInfo) model;
            // 时间
            payTimeView.setText(String.format(AppUtils.getString(R.string.purchase_time),
                    TimeUtil.formatLongDate(orderInfo.getPayTime())));
            // title
            String productName = orderInfo.getProductName();
            // A null or empty product name falls back to the default product name string, so the
            // title is never blank.
            if (TextUtils.isEmpty(productName)) {
                productName = AppUtils.getString(R.string.default_product_name);
            }
            orderCollectInfoView.update(orderInfo.getCollectType(), orderInfo.getCoverUrl(),
                    productName, orderInfo.getPayPrice());
        }
    }
}
