/*
 * Shows one reading-history entry as a fixed-size book cover, sized so four fit across the screen
 * with spacing. Taps are reported to the holder's callback with CLICK_ACTION and the entry.
 * bindData stores the entry as a tag on the container, and the click listener installed in
 * createView reads that tag back, so a tap reports whichever entry was bound last. Cover images
 * load only when the URL differs from the one recorded on the cover view.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.model.ReadingHistoryInfo;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.vo.BaseModelVO;

public class BookHistoryViewHolder extends DataViewHolder<BaseModelVO> {

    public static final int CLICK_ACTION = 100;
    @BindView(R.id.container)
    FrameLayout container;
    @BindView(R.id.cover_contanier)
    FrameLayout coverContanier;
    @BindView(R.id.book_cover)
    SimpleDraweeView bookCover;
    private Context context;

    KaDaApplication.AnimatedViewClickListener clickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            // Taps are dropped when no callback is set.
            if (callback != null) {
                Object model = v.getTag(R.id.view_holder_item);
                callback.onItemEvent(CLICK_ACTION, model);
            }
        }
    };

    int itemWidth;
    int itemHeight;

    public BookHistoryViewHolder() {
        // Where 3dp is 9px and 10dp is 30px, a 1080px screen gives width (1080 - 72) / 4 = 252 and
        // height (int)(252 * 32 / 25) - 30 = 322 - 30 = 292.
        int spacing = DensityUtils.dp2px(3f);
        itemWidth = (int) ((ScreenUtils.getScreenWidth() - spacing * 2 * 4) / 4f);
        itemHeight = (int) (itemWidth * 32f / 25) - DensityUtils.dp2px(10f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_item;
    }

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        // The WRAP_CONTENT values are replaced at once, so the container takes the sizes computed
        // in the constructor.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        container.setLayoutParams(layoutParams);
        container.setOnClickListener(clickListener);
        return contentView;
    }

    @Override
    public void bindData(final int position, final BaseModelVO model) {
        // model must not be null. An entry that is not a ReadingHistoryInfo changes nothing and
        // leaves the previous cover and container tag.
        BaseModel baseModel = model.getModel();
        if (baseModel instanceof ReadingHistoryInfo) {
            ReadingHistoryInfo readingHistoryInfo = (ReadingHistoryInfo) baseModel;
            // A positive collect id marks a collection and picks its background; zero or a
            // negative id picks the single-book background.
            if (readingHistoryInfo.getCollectId() > 0) {
                bookCover.setBackgroundResource(R.drawable.bg_collect_book);
            } else {
                bookCover.setBackgroundResource(R.drawable.bg_single_book);
            }
            final String coverUrl = readingHistoryInfo.getCoverUrl();
            // 封面地址未变时不重复加载
            boolean loadCover = true;
            // A recycled holder bound again to the same URL skips the reload, and the tag changes
            // only when a load starts.
            if (bookCover.getTag(R.id.list_item_image_url) != null && TextUtils.equals((String) bookCover.getTag(R
                    .id.list_item_image_url), coverUrl)) {
                loadCover = false;
            }
            if (loadCover) {
                bookCover.setTag(R.id.list_item_image_url, coverUrl);
                String cdnUrl = CdnUtils.withWebp(coverUrl, true);
                ImageLoader.display(bookCover, cdnUrl, itemWidth, itemHeight);
            }
            container.setTag(R.id.view_holder_item, readingHistoryInfo);
        }

    }
}
