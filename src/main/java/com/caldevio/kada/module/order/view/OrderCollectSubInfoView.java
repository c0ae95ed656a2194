/*
 * Shows a list of promotion items, each a cover and a product name, and reports taps to an
 * optional Callback with the tapped item's source type and id. update builds a fresh adapter from
 * the list, wires the click listener to that same list, then fixes the ListView's height to the
 * summed height of its rows so every row is laid out at once. itemWidth, set in doInitView, sizes
 * every cover the adapter binds.
 */
package com.caldevio.kada.module.order.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.views.base.BaseDataLinearLayout;
import com.caldevio.kada.module.order.model.OrderPromotionInfo;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

public class OrderCollectSubInfoView extends BaseDataLinearLayout<List<OrderPromotionInfo>> {

    @BindView(R.id.lv_order_collect_sub_info)
    ListView lvItems;
    /**
     * May stay null; clicks are then ignored.
     */
    Callback mCallback;

    public void setCallback(Callback callback){
        mCallback  =callback;
    };
    /**
     * Receives the sourceType and sourceId of the tapped OrderPromotionInfo.
     */
    public static abstract class Callback{
        protected abstract void onItemClicked(int subCollectType, long subCollectId);
    }
    public OrderCollectSubInfoView(Context context) {
        super(context);
    }

    public OrderCollectSubInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int itemWidth;

    @Override
    public void doInitView() {
        super.doInitView();
        // 47dp base width for every cover; convert reads it, so doInitView must run before the
        // adapter binds rows.
        itemWidth = LocalDisplay.dp2px(47);
    }

    @Override
    public void update(final List<OrderPromotionInfo> data) {
        // A new adapter on each call replaces all earlier rows rather than appending to them.
        OrderDetailItemAdapter adapter = new OrderDetailItemAdapter(getContext());
        adapter.addAll(data);
        lvItems.setAdapter(adapter);
        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCallback == null)return;
                // position indexes the same list given to update, which matches the adapter
                // contents because both come from data.
                OrderPromotionInfo subInfo = data.get(position);
                if (subInfo == null || getContext() == null) {
                    return;
                }
                int subCollectType = subInfo.sourceType;
                long subCollectId = subInfo.sourceId;

                mCallback.onItemClicked(subCollectType,subCollectId);

            }
        });
        // Runs after setAdapter because the height is computed from that adapter's rows.
        setListViewHeightBasedOnChildren(lvItems);
    }


    class OrderDetailItemAdapter extends QuickAdapter<OrderPromotionInfo> {

        public OrderDetailItemAdapter(Context context) {
            super(context, R.layout.view_order_detail_sub_item);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, OrderPromotionInfo item) {

            ScaleDraweeView cover = helper.getView(R.id.order_sub_item_cover);
            TextView name = helper.getView(R.id.order_sub_item_name);
            // sourceType 1 gets a 25:32 portrait cover, e.g. 141px wide gives 141*32/25 = 180px
            // high; every other type is square.
            if(item.sourceType==1){
                cover.getLayoutParams().width = itemWidth;
                cover.getLayoutParams().height = itemWidth*32/25;
            }else {
                cover.getLayoutParams().width = itemWidth;
                cover.getLayoutParams().height = itemWidth;
            }
            FrescoUtils.showImg(cover, item.coverUrl);
            name.setText(item.productName);
        }
    }

    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Each row is inflated without a recycled view and measured with spec 0, which is
            // MeasureSpec.UNSPECIFIED, so it reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);// 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The total counts row heights only, with no divider or padding added, and becomes the
        // fixed list height.
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_order_collect_sub_info;
    }


}
