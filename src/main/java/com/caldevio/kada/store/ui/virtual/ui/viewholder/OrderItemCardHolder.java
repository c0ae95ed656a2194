/*
 * Renders one order as a tappable card in the order list: product name, price and a cover image.
 * createView inflates the card and caches its views. bindData fills them in, resizes the cover by
 * collect type, and loads either a resized image or, when the order has no cover URL, a fixed
 * fallback image. Tapping the card records a usage event and opens VirtualOrderDetailFragment for
 * the order bound last.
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
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.math.DecimalUtils;
import com.caldevio.kada.store.model.VirtualOrderListInfo.OrderItemInfo;
import com.caldevio.kada.store.ui.virtual.ui.fragment.VirtualOrderDetailFragment;

public class OrderItemCardHolder extends DataViewHolder<BaseModelVO> {

    private SimpleDraweeView coverView;
    private TextView bookNameText;
    private TextView priceText;
    private View cardView;
    Context context;
    private OrderItemInfo orderItem;

    /**
     * The cover size in pixels, chosen in bindData and passed to the image loader. It is 0 before
     * any branch matches, and it keeps the previous bind's values when the collect type matches
     * none.
     */
    int imageWidth, imageHeight;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.view_holder_virtual_order_item,
                null);

        coverView = (SimpleDraweeView) convertView.findViewById(R.id.cover);
        bookNameText = (TextView) convertView.findViewById(R.id.book_name);
        priceText = (TextView) convertView.findViewById(R.id.price);

        convertView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        cardView = convertView.findViewById(R.id.fl_order);
        return convertView;
    }

    @Override
    public void bindData(int position, BaseModelVO object) {
        if(object.getModel() == null){
            return;
        }
        if (object.getModel() instanceof OrderItemInfo) {
            orderItem = (OrderItemInfo) object.getModel();
            if (orderItem.getProductName() != null) {
                bookNameText.setText(orderItem.getProductName());
            } else {
                bookNameText.setText("商品名称");
            }
            // The order price is in hundredths: 2500 becomes 25.0 and then "25.0", which
            // DecimalUtils.stripTrailingZeros receives before the yuan sign is appended.
            priceText.setText(DecimalUtils.stripTrailingZeros(
                    orderItem.getOrderPrice() / 100.0 + "") + "元");
            // The inflated layout params are edited in place, so rules set in the XML layout are
            // kept; the cast requires the cover to sit in a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            // Type 1 gets a 90×115 dp cover and types 2 and 4 get 90×90 dp; other types leave the
            // size and the size fields as they were.
            if(orderItem.getCollectType() == 1){
                imageWidth = DensityUtils.dip2px(90.0F);
                imageHeight = DensityUtils.dip2px(115.0F);
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                coverView.setLayoutParams(layoutParams);
            }else if(orderItem.getCollectType() == 2){
                imageWidth = DensityUtils.dip2px(90.0F);
                imageHeight = DensityUtils.dip2px(90.0F);
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                coverView.setLayoutParams(layoutParams);
            }else if(orderItem.getCollectType() == 4){
                imageWidth = DensityUtils.dip2px(90.0F);
                imageHeight = DensityUtils.dip2px(90.0F);
                layoutParams.width = imageWidth;
                layoutParams.height = imageHeight;
                coverView.setLayoutParams(layoutParams);
            }
            String coverUrl = orderItem.getCoverUrl();
            // A null or empty cover URL loads a fixed fallback image at its natural size instead
            // of a resized one.
            if(coverUrl != null&&coverUrl.length()>0){
                ImageLoader.loadResizedImage(coverUrl,coverView,imageWidth,imageHeight);
            }else{
                ImageLoader.loadImage("http://story.shop.example/books/cover/7f670ea0-7198-45a6-895d-7ab710b133b6.jpg",coverView);
            }
            // The same listener object is set again on each bind and reads orderItem at tap time.
            cardView.setOnClickListener(clickListener);
        }
    }

    /**
     * Created once for each holder. It is attached only in bindData, so orderItem is already set
     * whenever it can fire.
     */
    KaDaApplication.DebouncedViewClickListener clickListener = new KaDaApplication.DebouncedViewClickListener() {
        @Override
        public void onViewClick(View v) {
            // 统计点击后打开订单详情页
            UserHabitService.getInstance().trackHabit(
                    UserHabitService.newUserHabit(orderItem.getId() + "," + orderItem.getCollectId(),
                            "story_payment_detail_collection_click", TrackingUtils.getTimestamp()));
            // The bound order item is handed to the detail fragment as its argument.
            ActivityNavigator.startFragmentInActivity(VirtualOrderDetailFragment.class, orderItem, true);
        }
    };
}
