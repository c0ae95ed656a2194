/*
 * Builds a cover page from listen_book_item with its play_cover hidden. setBackground colours the
 * page, and loadData loads the story's cover at the list item size or falls back to the default
 * cover.
 */
package com.caldevio.kada.main.ui.viewholder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.ScaleDraweeView;

/**
 * One page of the story player's cover pager: the story's cover on a coloured background; a
 * page without a story shows the background alone.
 */
public class ListenBookViewHolder extends BaseViewHolder {
    private View layout;
    private ScaleDraweeView cover;

    public ListenBookViewHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        layout = View.inflate(mContext, R.layout.listen_book_item, null);
        cover = (ScaleDraweeView) getChildView(layout, R.id.listen_cover);
        // The pager page shows only the cover, never a play mark.
        getChildView(layout, R.id.play_cover).setVisibility(View.GONE);
        return layout;
    }

    public void setBackground(Drawable background) {
        // layout is made in initView, so this must not run before it.
        layout.setBackgroundDrawable(background);
    }

    @Override
    public void loadData(BaseVO vo) {
        if (!(vo instanceof StoryInfo)) {
            return;
        }
        // The cover is asked for as a square of the list item size.
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size);
        String coverUrl = ((StoryInfo) vo).getCoverUrl();
        if (coverUrl != null) {
            ImageLoader.loadImage(cover, coverUrl, size, size);
        } else {
            // A story without a cover URL shows the default cover.
            cover.setImageResource(R.drawable.default_cover);
        }
    }
}
