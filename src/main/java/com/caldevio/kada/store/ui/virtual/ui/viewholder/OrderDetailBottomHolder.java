/*
 * Renders the footer of an order detail: the order number, the order's creation time and two
 * links. createView inflates the footer and caches its text views and context. bindData fills in
 * the texts and binds tap handlers that record a usage event with the order id and then open a web
 * page: a help page for contact, and the feedback address from API for feedback.
 */
package com.caldevio.kada.store.ui.virtual.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.ui.activity.WebViewActivity;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.VirtualOrderListInfo.OrderItemInfo;

public class OrderDetailBottomHolder extends DataViewHolder<BaseModelVO> {

    private TextView orderIdText;
    private TextView orderTimeText;
    private TextView contactText;
    private TextView feedbackText;
    /**
     * Captured in createView and used to start the web pages, so createView must run before any
     * tap can be handled.
     */
    private Context context;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.view_holder_virtual_order_detail_bottom,
                null);

        orderIdText = (TextView) convertView.findViewById(R.id.order_id);
        orderTimeText = (TextView) convertView.findViewById(R.id.order_time);
        contactText = (TextView) convertView.findViewById(R.id.contact);
        feedbackText = (TextView) convertView.findViewById(R.id.feedback);

        convertView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        return convertView;
    }

    @Override
    public void bindData(int position, BaseModelVO object) {
        if(object.getModel() == null){
            return;
        }
        if (object.getModel() instanceof OrderItemInfo) {
            // The item is captured as a final local, so each listener keeps the order from the
            // bind that created it instead of reading a shared field.
            final OrderItemInfo item = (OrderItemInfo) object.getModel();
            orderIdText.setText("订单号:" + item.getOrderNo());
            orderTimeText.setText("下单时间:" + TrackingUtils.formatTime(item
                    .getCreateTime()));
            contactText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing context or a finishing Activity makes the tap do nothing, not even
                    // record the event.
                    if(context == null||(context instanceof Activity && ((Activity)context).isFinishing())){
                        return ;
                    }
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(item.getId() + "",
                            "payment_detail_service_click", TrackingUtils.getTimestamp()));
                    WebViewActivity.startActivity(context, "https://www.shop.example/mall/question.html");
                }
            });
            // Feedback records the tap and opens API.FEEDBACK_ADD_URL in WebViewActivity; it does
            // not run the Activity check that the contact handler uses.
            feedbackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(item.getId() + "",
                            "payment_detail_feedback_click", TrackingUtils.getTimestamp()));

                    WebViewActivity.startActivity(context, API.FEEDBACK_ADD_URL);
                }
            });
        }
    }

}
