/*
 * Renders one list row holding up to three square category tiles. The constructor fixes the tile
 * size from the screen. createView inflates the row, sizes and aligns each tile slot, and attaches
 * a click handler to each slot's first child. bindData later fills the first three slots from the
 * row's item list and hides the rest. A tap reaches the inherited callback with
 * CATEGORY_CLICK_CODE and the CategoryInfo that bindData tagged on the image. createView must run
 * before bindData, because bindData uses the itemContainer that createView stores.
 */
package com.caldevio.kada.video;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;

public class CategoryGridHolder extends DataViewHolder<BaseModelListVO> {
    ViewGroup itemContainer;
    View itemView;
    /**
     * Side length in pixels of each square tile, set once in the constructor; it is used both for
     * the slot layout params and as the target size for image loading.
     */
    int itemSize;

    /**
     * Event code sent to the callback when a tile image is tapped; CategoryPopup's listener
     * switches on this value.
     */
    public static final int CATEGORY_CLICK_CODE = 100;

    public CategoryGridHolder(){
        int left_padding = DensityUtils.dip2px(8);
        int right_padding = DensityUtils.dip2px(8);
        int paddingX = DensityUtils.dip2px(2);
        int horizontal_spacing = DensityUtils.dip2px(5) + DensityUtils.dip2px(5) + paddingX*2;
        int itemSizeX = DensityUtils.screenWidth - left_padding - right_padding - horizontal_spacing;
        int itemSizeY = DensityUtils.screenHeight - left_padding - right_padding - horizontal_spacing;
        // Taking the smaller dimension means the size does not depend on which side of the screen
        // is the width.
        int maxSize = Math.min(itemSizeX, itemSizeY);
        
        // Integer division truncates. Take 2 px per dp on a 1080x1920 screen: the spacing is
        // 10+10+8 = 28 px, so itemSizeX = 1080-16-16-28 = 1020 and itemSizeY = 1920-60 = 1860. The
        // minimum is 1020, giving itemSize = 340.
        itemSize = maxSize/3;
    }
    

    @Override
    public View createView(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_cate_list_view_holder, parent, false);
        itemContainer = (FrameLayout) itemView.findViewById(R.id.container);


        // The row is 5 dp taller than a tile, so the square slots have a little room inside it.
        itemContainer.getLayoutParams().height = itemSize+DensityUtils.dip2px(5);
        itemContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        // Every direct child of the container is cast to a FrameLayout tile slot whose first child
        // is the clickable image, so the row layout must contain only such slots.
        for(int pos = 0; pos < itemContainer.getChildCount(); pos++){
            ViewGroup container = (FrameLayout) itemContainer.getChildAt(pos);
            final View child = container.getChildAt(0);


            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            // Column by position: the first tile is left with an 8dp margin, the third is right
            // with 8dp on both sides, and the middle one is centred. bindData applies the same
            // rules again.
            if(((pos+1) % 3) == 0){
                ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.RIGHT | Gravity.CENTER;
                ((FrameLayout.LayoutParams)layoutParams).leftMargin = DensityUtils.dip2px(8);
                ((FrameLayout.LayoutParams)layoutParams).rightMargin = DensityUtils.dip2px(8);
            } else if(((pos+1) % 3) == 1){
                ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.LEFT | Gravity.CENTER;
                ((FrameLayout.LayoutParams)layoutParams).leftMargin = DensityUtils.dip2px(8);
            } else {
                ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            }
            container.setLayoutParams(layoutParams);

            // The click reads the CategoryInfo that bindData tags on the image. Before any data is
            // bound, the tag is null and the click does nothing.
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null) {
                        Object data = child.getTag(R.id.list_item_data);
                        if(data != null && data instanceof CategoryInfo){
                            CategoryInfo info = (CategoryInfo)data;
                            callback.onItemEvent(CATEGORY_CLICK_CODE, info);
                        }
                    }
                }
            });
        }

        return  itemView;
    }

    @Override
    public void bindData(int position,BaseModelListVO data) {
        // At most three items are shown. A list of 5 shows indices 0 to 2, and an empty list shows
        // none, so the loop below hides all three slots.
        int showItemSize = (data.getItemList().size() > 3)?3:data.getItemList().size();
        for(int pos = 0; pos < showItemSize; pos++){
            CategoryInfo info = (CategoryInfo)data.getItemList().get(pos);
            ViewGroup container = (ViewGroup)itemContainer.getChildAt(pos);
            container.setVisibility(View.VISIBLE);
            SimpleDraweeView imageView = (SimpleDraweeView) container.getChildAt(0);
            TextView nameView = (TextView) container.getChildAt(1);

            boolean isSameImage = true;

            Object tagImageUrl = imageView.getTag(R.id.list_item_image_url);
            // The URL last loaded into the image view is kept as a tag. A recycled row with the
            // same icon URL skips the reload, while a null tag (a fresh view) or a different URL
            // stores the new URL and loads it at itemSize by itemSize.
            if(tagImageUrl == null || !TextUtils.equals((String) tagImageUrl, info.getIconUrl())){
                isSameImage = false;
            }

            if(!isSameImage){
                imageView.setTag(R.id.list_item_image_url, info.getIconUrl());
                ImageLoader.loadImage(info.getIconUrl(), imageView, itemSize, itemSize);
            }

            nameView.setTextColor(0xffffffff);
            nameView.setText(info.getCategoryName());
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            if(((pos+1) % 3) == 0){
                ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.RIGHT | Gravity.CENTER;
                ((FrameLayout.LayoutParams)layoutParams).leftMargin = DensityUtils.dip2px(8);
                ((FrameLayout.LayoutParams)layoutParams).rightMargin = DensityUtils.dip2px(8);
            } else if(((pos+1) % 3) == 1){
                ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.LEFT | Gravity.CENTER;
                ((FrameLayout.LayoutParams)layoutParams).leftMargin = DensityUtils.dip2px(8);
            } else {
                ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
            }
            container.setLayoutParams(layoutParams);

            // Tagging the current category replaces whatever a recycled view held, so a tap always
            // reports the category now displayed.
            imageView.setTag(R.id.list_item_data, info);
        }

        // Slots past the shown count are set to GONE; with two items, only the third slot is
        // hidden.
        for(int pos = showItemSize; pos < 3; pos++){
            View container = itemContainer.getChildAt(pos);
            container.setVisibility(View.GONE);
        }

    }
}
