/*
 * Renders the header of an order card: the order's creation date and a status label. createView
 * inflates the header and caches its two text views and the context. bindData writes the formatted
 * date, then picks the label text and colour from the order status.
 */
package com.caldevio.kada.store.ui.virtual.ui.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.VirtualOrderListInfo.OrderItemInfo;

public class OrderHeaderHolder extends DataViewHolder<BaseModelVO> {

    private TextView dateText;
    private TextView stateText;
    private OrderItemInfo orderItem;
    /**
     * Used only within one bindData call, to carry the label chosen in the switch to setText.
     */
    private String stateLabel;
    /**
     * Needed in bindData to resolve the colour resource for status 1, so createView must run
     * first.
     */
    private Context context;

    @Override
    public View createView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_order_item_header,
                null);
        dateText = (TextView) convertView.findViewById(R.id.order_time);
        stateText = (TextView) convertView.findViewById(R.id.order_state);
        context = parent.getContext();
        return convertView;
    }

    @Override
    public void bindData(int position, BaseModelVO object) {
        if(object.getModel() == null){
            return;
        }
        if (object.getModel() instanceof OrderItemInfo) {
            orderItem = (OrderItemInfo) object.getModel();
            dateText.setText("订单日期:" + TrackingUtils.formatTime(orderItem
                    .getCreateTime()));

            // Status 0 is red, 1 uses a colour resource and 2 is gray. An unknown status shows no
            // label and does not change the colour.
            switch (orderItem.getStatus()) {
                case 0:
                    stateLabel = "待付款";
                    stateText.setTextColor(Color.RED);
                    break;
                case 1:
                    stateLabel = "已付款";
                    stateText.setTextColor(context.getResources().getColor(R.color.background2));
                    break;
                case 2:
                    stateLabel = "已关闭";
                    stateText.setTextColor(Color.GRAY);
                    break;
                default:
                    stateLabel = null;
                    break;
            }
            stateText.setText(stateLabel);
        }
    }

}
