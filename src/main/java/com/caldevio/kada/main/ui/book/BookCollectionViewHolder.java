/*
 * Renders one book-collection tile in a list. createView inflates the layout, computes a
 * two-column tile size from the screen width and caches the child views. bindData must run after
 * it, filling those views from a BaseModelVO whose model is a BookCollectionInfo. Tags on the
 * views carry state across recycling: the container holds the bound item for the click listener,
 * and the cover holds the last loaded URL so that rebinding the same URL skips a reload. A click
 * reports ITEM_CLICK with the bound item through the inherited callback.
 */
package com.caldevio.kada.main.ui.book;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;

public class BookCollectionViewHolder extends DataViewHolder<BaseModelVO> {


    View itemContainer;
    TextView nameView;
    TextView detailView;
    ImageView newFlagView;
    View chargeView;
    ImageView serializeView;
    ScaleDraweeView coverView;

    public final static int ITEM_CLICK = 100;

    private View rootView;

    int itemWidth = 0;

    int itemHeight = 0;

    @Override
    public View createView(ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_book_collect_list_item, parent, false);
        // Two tiles share the screen width after subtracting 10dp on each side and an 11dp gap
        // between them; e.g. a 1080px screen with dpToPx(10)=30 and dpToPx(11)=33 gives
        // (1080-93)/2 = 493 by integer division.
        itemWidth = (DensityUtils.screenWidth - (DensityUtils.dpToPx(10) * 2 + DensityUtils.dpToPx(11))) / 2;
        // Height keeps a 45:28 width-to-height ratio and is truncated: 493*28/45 ≈ 306.7 becomes
        // 306.
        itemHeight = (int)(itemWidth * 28f / 45f);
        itemContainer = rootView.findViewById(R.id.item_container);
        nameView = (TextView) rootView.findViewById(R.id.name);
        detailView = (TextView) rootView.findViewById(R.id.detail);
        newFlagView = (ImageView)rootView.findViewById(R.id.new_flag);
        chargeView = rootView.findViewById(R.id.charge);
        serializeView = (ImageView)rootView.findViewById(R.id.serialize);
        coverView = (ScaleDraweeView) rootView.findViewById(R.id.cover);
        return rootView;
    }


    @Override
    public void bindData(int position, BaseModelVO data) {
        BaseModel item = data.getModel();
        // Models of any other type leave every view as it was, so a recycled view keeps its
        // previous contents.
        if (item != null && item instanceof BookCollectionInfo) {
            BookCollectionInfo bookCollectionInfo = (BookCollectionInfo) item;
            // Adds 55dp below the cover for the text, e.g. 306 + 165 = 471px when dpToPx(55) is
            // 165.
            itemContainer.getLayoutParams().height= itemHeight + DensityUtils.dpToPx(55);
            itemContainer.setPadding(DensityUtils.dpToPx(6),0,DensityUtils.dpToPx(5),0);
            nameView.setText(bookCollectionInfo.getName());
            detailView.setText(bookCollectionInfo.getDetail());
            // Each flag bit is tested on its own, so both indicators can show at once.
            if ((bookCollectionInfo.getFlags() & 0x40L) == 0x40L) {
                newFlagView.setVisibility(View.VISIBLE);
            } else {
                newFlagView.setVisibility(View.GONE);
            }
            if ((bookCollectionInfo.getFlags() & 0x400L) == 0x400L) {
                chargeView.setVisibility(View.VISIBLE);
            } else {
                chargeView.setVisibility(View.GONE);
            }
            // The serialize indicator is hidden for every collection, whatever its flags.
            serializeView.setVisibility(View.GONE);

            // 设置点击监听
            itemContainer.setTag(R.id.container, bookCollectionInfo);
            itemContainer.setOnClickListener(itemClickListener);

            // 设置图像
            coverView.getLayoutParams().width = itemWidth;
            coverView.getLayoutParams().height = itemHeight;
            int iWidth = itemWidth;
            int iHeight = itemHeight;
            // A null cover URL clears the previous image and its tag on a recycled view.
            if (bookCollectionInfo.getCoverUrl() != null) {
                String url = bookCollectionInfo.getCoverUrl();
                boolean needLoad = true;
                // Comparing with the stored tag avoids restarting the load when the same URL is
                // bound again, e.g. when scrolling back to a tile.
                if (coverView.getTag(R.id.list_item_image_url) != null && TextUtils.equals((String) coverView.getTag(R.id.list_item_image_url), url)) {
                    needLoad = false;
                }
                if (needLoad) {
                    coverView.setTag(R.id.list_item_image_url, url);
                    ImageLoader.loadImage(url, coverView, iWidth, iHeight);
                }
            } else {
                coverView.setTag(R.id.list_item_image_url, null);
                coverView.setImageDrawable(null);
            }
        }
    }

    KaDaApplication.AnimatedViewClickListener itemClickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            // Without a callback, clicks are ignored.
            if (callback != null) {
                BookCollectionInfo bookCollectionInfo = (BookCollectionInfo) itemContainer.getTag(R.id.container);
                callback.onItemEvent(ITEM_CLICK, bookCollectionInfo);
            }
        }
    };
}
