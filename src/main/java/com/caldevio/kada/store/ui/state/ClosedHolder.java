/*
 * Builds one StateRow per holder in createView and, on each bind, fills it with the heading and
 * hint picked from a story order's status.
 */
package com.caldevio.kada.store.ui.state;

import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.StoryOrderListInfo;

/**
 * The state of an order by its status: 0 waiting for payment, 1 paid, 2 closed.
 */
public class ClosedHolder extends DataViewHolder<BaseModelVO> {
    /**
     * Created in createView and written by bindData, so createView has to run before any bind.
     */
    StateRow row;

    @Override
    public View createView(ViewGroup parent) {
        row = new StateRow(parent.getContext());
        return row.layout;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // With no item or any other model, the row keeps whatever it showed before.
        if (itemData == null || !(itemData.getModel() instanceof StoryOrderListInfo.StoryOrderItemInfo)) {
            return;
        }
        switch (((StoryOrderListInfo.StoryOrderItemInfo) itemData.getModel()).getStatus()) {
            case 0:
                row.show("待付款", "请尽快完成支付");
                break;
            case 1:
                row.show("已付款", "感谢您的购买");
                break;
            // Status 2 lands here, and so does every value other than 0 or 1, so unknown states
            // also show as closed.
            default:
                row.show("已关闭", "订单已关闭");
                break;
        }
    }
}
