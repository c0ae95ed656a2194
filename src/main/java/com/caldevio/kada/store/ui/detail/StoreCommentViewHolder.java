/*
 * Builds a comment row with a name and time header, the comment text and a fixed row of three
 * picture views, then fills them from a GoodsComment on each bind. The row's callback is captured
 * at bind time and used by the picture click listeners, which are created once in createView.
 * Pictures beyond three are dropped, and the whole picture row is hidden when the comment has
 * none.
 */
package com.caldevio.kada.store.ui.detail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.GoodsComment;
import com.caldevio.kada.store.viewholder.StoreRowViews;

import java.util.ArrayList;
import java.util.List;

/**
 * A buyer's comment on the goods: name, time, text and up to three pictures. A tap on a picture
 * reports R.id.cover to the row's callback.
 */
public class StoreCommentViewHolder extends DataViewHolder<BaseModelVO> {
    static final int MAX_PICTURES = 3;

    TextView user;
    TextView time;
    TextView content;
    LinearLayout pictures;
    final List<ScaleDraweeView> pictureViews = new ArrayList<ScaleDraweeView>();
    /**
     * Replaced on every bind, so the shared picture listeners always report to the current row's
     * callback.
     */
    ItemClickCallback callback;

    @Override
    public View createView(ViewGroup parent) {
        LinearLayout column = StoreRowViews.column(parent.getContext());
        LinearLayout header = new LinearLayout(parent.getContext());
        user = StoreRowViews.text(parent.getContext(), 13, StoreRowViews.TEXT_COLOR);
        // The user name is added stretched, and the time follows it at its natural width.
        StoreRowViews.addStretched(header, user);
        time = StoreRowViews.text(parent.getContext(), 12, StoreRowViews.HINT_COLOR);
        header.addView(time);
        column.addView(header);
        content = StoreRowViews.text(parent.getContext(), 14, StoreRowViews.TEXT_COLOR);
        content.setPadding(0, DensityUtils.dip2px(6), 0, DensityUtils.dip2px(6));
        column.addView(content);
        pictures = new LinearLayout(parent.getContext());
        column.addView(pictures);
        int size = DensityUtils.dip2px(80);
        for (int i = 0; i < MAX_PICTURES; i++) {
            ScaleDraweeView picture = new ScaleDraweeView(parent.getContext());
            // Every picture shares R.id.cover, so the callback learns that a picture was tapped
            // but not which one.
            picture.setId(R.id.cover);
            picture.setOnClickListener(new KaDaApplication.OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (callback != null) {
                        callback.onClick(v.getId());
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DensityUtils.dip2px(6);
            pictures.addView(picture, params);
            pictureViews.add(picture);
        }
        return column;
    }

    @Override
    public void bindData(int position, BaseModelVO itemData) {
        // Rows without a GoodsComment return before touching any view or the callback.
        if (itemData == null || !(itemData.getModel() instanceof GoodsComment)) {
            return;
        }
        callback = itemData.getCallback();
        GoodsComment comment = (GoodsComment) itemData.getModel();
        user.setText(comment.getUser_name());
        time.setText(comment.getAdd_time());
        content.setText(comment.getContent());
        List<String> images = comment.getImages();
        // For example, four images show three pictures; two images show two with the third gone;
        // none, or a null list, hides the picture row entirely.
        int count = images == null ? 0 : Math.min(images.size(), MAX_PICTURES);
        pictures.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < pictureViews.size(); i++) {
            ScaleDraweeView picture = pictureViews.get(i);
            picture.setVisibility(i < count ? View.VISIBLE : View.GONE);
            if (i < count) {
                // The image strings go to the loader unchanged.
                ImageLoader.loadImage(picture, images.get(i));
            }
        }
    }
}
