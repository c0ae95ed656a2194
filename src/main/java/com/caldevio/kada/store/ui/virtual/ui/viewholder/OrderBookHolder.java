/*
 * Renders one purchased collection inside an order's detail view: its name, price and cover, plus
 * a tap on the row that opens the collection. createView inflates the row and caches its views and
 * context. bindData fills them from an OrderItemInfo and chooses the cover size and tap target by
 * the order's collect type. Book collections (type 1) get a taller cover than story (type 2) and
 * talent-plan (type 4) items.
 */
package com.caldevio.kada.store.ui.virtual.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.ui.book.BaseCollectionFragment;
import com.caldevio.kada.main.ui.book.BookCollectionFragment;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;
import com.caldevio.kada.main.utils.ActivityLauncher;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.kada.store.math.DecimalUtils;
import com.caldevio.kada.store.model.VirtualOrderListInfo.OrderItemInfo;

public class OrderBookHolder extends DataViewHolder<BaseModelVO> {

    private SimpleDraweeView coverView;
    private TextView bookNameText;
    private TextView priceText;
    private RelativeLayout containerLayout;
    Context context;
    /**
     * Reassigned on every bind; the row's click listeners read it when tapped, so they use the
     * latest bound order.
     */
    private OrderItemInfo orderItem;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.view_holder_virtual_order_detail_item,
                null);

        coverView = (SimpleDraweeView) convertView
                .findViewById(R.id.cover);
        bookNameText = (TextView) convertView.findViewById(R.id.book_name);
        priceText = (TextView) convertView.findViewById(R.id.price);
        containerLayout = (RelativeLayout) convertView
                .findViewById(R.id.container);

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
            orderItem = (OrderItemInfo) object.getModel();
            // A null product name falls back to a fixed placeholder label, while an empty string
            // is shown as it is.
            if (orderItem.getProductName() != null) {
                bookNameText.setText(orderItem.getProductName());
            } else {
                bookNameText.setText("商品名称");
            }
            // Type 1 sizes the cover 90×115 dp and opens BookCollectionFragment with a
            // CollectionModel built from the collect id and false. Types other than 1, 2 and 4
            // match no branch and keep the cover size and row listener the view already had.
            if (orderItem.getCollectType() == 1) {
                coverView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtils.dip2px(90.0F), DensityUtils.dip2px(115.0F)));
                containerLayout.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
                    @Override
                    public void onAnimatedClick(View v) {
                        // 统计：订单详情页点击绘本合集封面
                        UserHabitService.getInstance().trackHabit(
                                UserHabitService.newUserHabit(orderItem.getId() + "," + orderItem.getCollectId(),
                                        "payment_detail_collection_click", TrackingUtils.getTimestamp()));
                        FragmentNavigator.open(BookCollectionFragment.class, new BaseCollectionFragment.CollectionModel
                                (orderItem.getCollectId(), false), true);
                    }
                });
            } else if (orderItem.getCollectType() == 2) {
                // Type 2 sizes the cover 90×90 dp and opens StoryCollectionFragment with only the
                // collect id.
                coverView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtils.dip2px(90.0F), DensityUtils.dip2px(90.0F)));
                containerLayout.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
                    @Override
                    public void onAnimatedClick(View v) {
                        // 统计：订单详情页点击故事合集封面
                        UserHabitService.getInstance().trackHabit(
                                UserHabitService.newUserHabit(orderItem.getId() + "," + orderItem.getCollectId(),
                                        "story_payment_detail_collection_click", TrackingUtils.getTimestamp()));
                        FragmentNavigator.open(StoryCollectionFragment.class, orderItem.getCollectId(), true);
                    }
                });
            } else if (orderItem.getCollectType() == 4) {
                // Type 4 uses a square 90×90 dp cover and launches TalentPlanContentActivity with
                // no extra data; no click is tracked for this type.
                int imageWidth = DensityUtils.dip2px(90.0F);
                int imageHeight = DensityUtils.dip2px(90.0F);
                coverView.setLayoutParams(new RelativeLayout.LayoutParams(imageHeight, imageWidth));
                containerLayout.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
                    @Override
                    public void onAnimatedClick(View v) {
                        ActivityLauncher.startActivity(context, TalentPlanContentActivity.class);
                    }
                });
            }
            // The price is stored in hundredths: 1990 becomes 19.9, which becomes the string
            // "19.9", passes through DecimalUtils.stripTrailingZeros and gets the yuan sign
            // appended.
            priceText.setText(DecimalUtils.stripTrailingZeros(
                    orderItem.getOrderPrice() / 100.0 + "") + "元");
            ImageLoader.loadImage(orderItem
                    .getCoverUrl(), coverView);
        }
    }

}
