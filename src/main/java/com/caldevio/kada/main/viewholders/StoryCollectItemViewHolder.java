/*
 * Binds one story collection as a card with a name, detail text, flag marks and a cover.
 * createView inflates the card and fixes the cover size from the screen width. bindData fills the
 * views from a StoryCollectionInfo model and sets the new, charge and serialize marks from bits of
 * its flags. It loads the cover only when the URL differs from the one last loaded into this view.
 * A click on the card passes CLICK_CODE and the info stored in the container's tag to callback, if
 * one is set.
 */
package com.caldevio.kada.main.viewholders;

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
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.vo.BaseModelVO;

public class StoryCollectItemViewHolder extends DataViewHolder<BaseModelVO> {
    /**
     * Event code passed to the callback when the card is clicked.
     */
    public static final int CLICK_CODE = 100;

    private View itemView;

    private View itemContainer;
    private TextView nameText;
    private TextView detailText;
    private ImageView newFlag;
    private View chargeFlag;
    private ImageView serializeIcon;

    private CustomStoryView coverContainer;
    int coverWidth = 0;
    int coverHeight = 0;

    @Override
    public View createView(ViewGroup parent) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_story_collect_item, parent, false);
        // The cover takes half of the screen width left after two 10dp margins and a 5dp gap, at a
        // 45:28 ratio: on a 1080px screen at density 3 that is (1080 - 60 - 15) / 2 = 502 wide and
        // 312 high.
        coverWidth = (DensityUtils.screenWidth - DensityUtils.dpToPx(10) * 2 - DensityUtils.dpToPx(5)) / 2;
        coverHeight = (int) (coverWidth * 28f / 45f);

        itemContainer = itemView.findViewById(R.id.item_container);
        nameText = (TextView) itemView.findViewById(R.id.name);
        detailText = (TextView) itemView.findViewById(R.id.detail);
        newFlag = (ImageView) itemView.findViewById(R.id.new_flag);
        chargeFlag = itemView.findViewById(R.id.charge);
        serializeIcon = (ImageView) itemView.findViewById(R.id.serialize_iv);
        coverContainer = (CustomStoryView) itemView.findViewById(R.id.cover_container);

        return itemView;
    }

    /**
     * One listener is shared by every bind and reads the info from the clicked view's tag, so it
     * stays correct after the card is rebound to another collection.
     */
    KaDaApplication.AnimatedViewClickListener clickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View view) {
            if (callback != null) {
                StoryCollectionInfo info = (StoryCollectionInfo) view.getTag(R.id.container);
                callback.onItemEvent(CLICK_CODE, info);
            }
        }
    };

    @Override
    public void bindData(int position, BaseModelVO vo) {
        BaseModel model = vo.getModel();
        if (model == null || !(model instanceof StoryCollectionInfo)) {
            return;
        }
        StoryCollectionInfo info = (StoryCollectionInfo) model;
        // The container is the cover height plus 50dp for the text below it.
        itemContainer.getLayoutParams().height = coverHeight + DensityUtils.dpToPx(50);
        itemContainer.setPadding(DensityUtils.dpToPx(6), 0, DensityUtils.dpToPx(5), 0);

        nameText.setText(info.getName());
        detailText.setText(info.getDetail());
        // Each flag bit controls one mark on its own; for example, flags 0x24 show the new and
        // charge marks and hide the serialize icon.
        if ((info.getFlags() & 0x04) == 0x04) {
            newFlag.setVisibility(View.VISIBLE);
        } else {
            newFlag.setVisibility(View.GONE);
        }
        if ((info.getFlags() & 0x20) == 0x20) {
            chargeFlag.setVisibility(View.VISIBLE);
        } else {
            chargeFlag.setVisibility(View.GONE);
        }
        if ((info.getFlags() & 0x10) == 0x10) {
            serializeIcon.setVisibility(View.VISIBLE);
        } else {
            serializeIcon.setVisibility(View.GONE);
        }
        // This tag is what clickListener reads to find the clicked collection.
        itemContainer.setTag(R.id.container, info);
        itemContainer.setOnClickListener(clickListener);

        coverContainer.getLayoutParams().width = coverWidth;
        coverContainer.getLayoutParams().height = coverHeight;
        coverContainer.setCoverBackground(R.drawable.bg_story_collect2);
        coverContainer.setPlaceHolder(R.drawable.books_two);
        if (info.getCoverUrl() != null) {
            String url = info.getCoverUrl();
            // reload is false only when the view's tag already holds this exact URL, so rebinding
            // a recycled view to the same cover does not load it again.
            boolean reload = !(coverContainer.getTag(R.id.list_item_image_url) != null && TextUtils.equals((String) coverContainer.getTag(R.id.list_item_image_url), url));
            if (reload) {
                coverContainer.setTag(R.id.list_item_image_url, url);
                coverContainer.loadCover(url);
            }
        } else {
            // Clearing the tag makes the next bind with any URL load its cover.
            coverContainer.setTag(R.id.list_item_image_url, null);
            coverContainer.loadCover(null);
        }
    }
}
