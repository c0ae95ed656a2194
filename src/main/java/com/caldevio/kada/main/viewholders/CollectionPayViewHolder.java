/*
 * Renders one paid book collection row from the BookCollectionInfo inside a BaseModelVO.
 * createView inflates the layout and caches its child views and context in fields, so it must run
 * before bindData, which writes into them. bindData also stores the info as a tag on the container
 * under R.id.container. The one shared click listener reads that tag back, records a habit event
 * for the row and opens the collection fragment.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.ui.book.BaseCollectionFragment;
import com.caldevio.kada.main.ui.book.BookCollectionFragment;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.math.DecimalUtils;
import com.caldevio.kada.main.utils.StringUtils;

public class CollectionPayViewHolder extends DataViewHolder<BaseModelVO> {
    private View rootView;
    private TextView name;
    private TextView description;
    private SimpleDraweeView cover;
    private TextView subscribeCount;
    private TextView price;
    private TextView priceText;
    private TextView updateTime;
    private View container;
    private ImageView serializeIcon;
    private ImageView newIcon;
    private TextView status;
    private Context context;
    /**
     * One listener instance serves the holder and identifies the clicked collection only through
     * the container's tag. bindData therefore sets the tag and the listener together.
     */
    KaDaApplication.AnimatedViewClickListener clickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            Object obj = v.getTag(R.id.container);
            BookCollectionInfo bookCollectionInfo = (BookCollectionInfo) obj;

            // The habit name ends with the row index, so index 3 gives book_premium_list_click_3.
            // The collection id, as a string, is the habit's key.
            String habit = "book_premium_list_click_" + bookCollectionInfo.getIndex();
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("" + bookCollectionInfo.getCollectId(), habit, TrackingUtils.getTimestamp()));
            // The collection model is built with false here, whereas the story shelf passes true
            // for story collections.
            ActivityNavigator.startFragmentFromBaseInActivity(BookCollectionFragment.class, new BaseCollectionFragment.CollectionModel(bookCollectionInfo.getCollectId(), false), true);
        }
    };

    @Override
    public View createView(ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_collection_pay_list, parent, false);

        context = parent.getContext();
        name = (TextView) rootView.findViewById(R.id.tv_name);
        description = (TextView) rootView.findViewById(R.id.tv_des);
        cover = (SimpleDraweeView) rootView.findViewById(R.id.cover);
        subscribeCount = (TextView) rootView.findViewById(R.id.tv_subscribe_count);
        price = (TextView) rootView.findViewById(R.id.tv_price);
        newIcon = (ImageView) rootView.findViewById(R.id.iv_new);
        serializeIcon = (ImageView) rootView.findViewById(R.id.iv_serialize);
        updateTime = (TextView) rootView.findViewById(R.id.tv_update_time);
        container = rootView.findViewById(R.id.ll_collection_container);
        status = (TextView) rootView.findViewById(R.id.status);
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        BaseModel baseModel = data.getModel();
        // Any other model type returns without touching the views, so they keep whatever was bound
        // before.
        if (baseModel != null && baseModel instanceof BookCollectionInfo) {
            BookCollectionInfo info = (BookCollectionInfo) baseModel;
            name.setText(info.getName());
            description.setText(info.getDescription());
            // price is given in cents
            price.setText(DecimalUtils.stripTrailingZeros("" + (info.getPrice() / 100.0)) + "元");
            // Only a subscribe status of exactly 1 shows the label. Any other value makes it
            // INVISIBLE, so it still keeps its space in the layout. The text colour is set on both
            // branches so a reused row does not keep a stale colour.
            if (info.getSubscribeStatus() == 1) {
                status.setVisibility(View.VISIBLE);
                status.setText("已订阅");
                status.setTextColor(context.getResources().getColor(R.color.text_story_collection_price));
            } else {
                status.setVisibility(View.INVISIBLE);
                status.setTextColor(context.getResources().getColor(R.color.text_story_orderlist_tab));
            }
            subscribeCount.setText(StringUtils.formatCount(info.getSubscribeCount()) + "人订阅");

            // Requests the 700x435 variant of the cover from the CDN helper before loading it into
            // the drawee.
            String imageUrl = CdnUtils.withSizeOrWebp(info.getCoverUrl(), CdnUtils.IMG_SIZE.SIZE_700x435, true);
            ImageLoader.loadImage(cover, imageUrl);
            // flag bit 0x40 shows the new badge
            if ((info.getExtFlag() & 64) == 64) {
                newIcon.setVisibility(View.VISIBLE);
            } else {
                newIcon.setVisibility(View.GONE);
            }
            // The serialize icon is hidden on every bind in this row.
            serializeIcon.setVisibility(View.GONE);
            container.setTag(R.id.container, info);
            container.setOnClickListener(clickListener);
        }
    }
}
