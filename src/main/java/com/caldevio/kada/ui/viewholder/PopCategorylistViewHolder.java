/*
 * Shows up to three category icons with their names in one row of square cells. When a cell is
 * tapped, it posts that Category on the event bus as a CategoryPopWindow.OnRefreshDoneEvent. The
 * constructor sizes the cells, initView inflates the row and attaches the click handlers, and
 * loadData then binds categories to cells through a view tag that the handlers read. The holder
 * only posts to the bus and never registers on it.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.Category;
import com.caldevio.kada.R;
import com.caldevio.kada.view.CategoryPopWindow;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.utils.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PopCategorylistViewHolder extends BaseViewHolder{
    /**
     * Categories bound by the last loadData, in list order, without non-Category entries.
     */
    List<Category> categoryList;
    ViewGroup container;
    View view;
    int mItemWidth;
    int index;

    public PopCategorylistViewHolder(Context context) {
        super(context);
        int paddingright = (int) mContext.getResources().getDimension(R.dimen.listen_grid_view_item_padding_right);
        int paddingleft = (int) mContext.getResources().getDimension(R.dimen.listen_grid_view_item_padding_left);
        int spacing = (int)mContext.getResources().getDimension(R.dimen.listen_grid_view_spacing);
        int width = ScreenUtil.getScreenSize(mContext).x;
        // For example, height 1920 with the popup bottom margin, header, footer and two gaps
        // summing to 480 gives (1920 - 480) / 3 = 480. Width 1080 minus four paddings and two gaps
        // summing to 120 gives 320. The smaller value wins, so cells are 320 pixels.
        int height = ScreenUtil.getScreenSize(mContext).y;
        // Item size is limited by both the available height and the width of one of three columns
        mItemWidth = Math.min((int) ((height - (int)mContext.getResources().getDimension(R.dimen.popwindow_bottom_margin) - (int)mContext.getResources().getDimension(R.dimen.popwindow_headview_height) - (int)mContext.getResources().getDimension(R.dimen.popwindow_footerview_height) - spacing*2) / 3.0f),
                (int)((width - paddingleft*2 - paddingright*2 - spacing *2)/3.0f));
        categoryList = new ArrayList<Category>();
    }

    @Override
    public View initView() {
        // The cells are the container's direct children, each a FrameLayout holding the icon first
        // and the name TextView second.
        View view = View.inflate(mContext, R.layout.listen_category_layout, null);
        container = (ViewGroup) getChildView(view,R.id.container);
        for (int i = 0;i < container.getChildCount();i++) {
            final FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
            final RoundedImageView cover = (RoundedImageView)frameLayout.getChildAt(0);
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)frameLayout.getLayoutParams();
            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)cover.getLayoutParams();
            lp.width = mItemWidth;
            lp.height = mItemWidth;
            // The icon fills the whole cell with no margin.
            lp1.width = mItemWidth;
            lp1.height = mItemWidth;
            // First cell left, second centred, third right, from (i+1) % 3 giving 1, 2 and 0.
            if ((i+1) % 3 == 0) {
                lp.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            } else if ((i+1) % 3 == 1) {
                lp.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
            } else {
                lp.gravity = Gravity.CENTER;
            }
            frameLayout.setLayoutParams(lp);
            cover.setLayoutParams(lp1);
            cover.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    // A cell whose tag was cleared by loadData ignores taps.
                    Object obj = cover.getTag(R.id.listen_list_book_info);
                    if (obj != null && obj instanceof Category) {
                        Category categoryInfo = (Category)obj;
                        // Subscribers to this event receive the tapped Category object itself.
                        EventBus.getDefault().post(new CategoryPopWindow.OnRefreshDoneEvent(categoryInfo));
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void loadData(BaseVO dataObject) {
    }

    @Override
    public void loadData(List<BaseVO> list) {
        // With a null or empty list only categoryList is cleared; the cells keep what they showed.
        categoryList.clear();
        if (list != null && list.size() > 0) {
            // At most three categories are bound, one per cell; an entry that is not a Category
            // leaves its cell unchanged.
            int size = 3;
            if (list.size() > 3) {
            } else {
                size = list.size();
            }
            for (int i = 0;i < size;i++) {
                if (list.get(i) instanceof Category) {
                    Category categoryInfo = (Category) list.get(i);
                    categoryList.add(categoryInfo);
                    FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
                    frameLayout.setVisibility(View.VISIBLE);
                    RoundedImageView cover = (RoundedImageView) frameLayout.getChildAt(0);
                    cover.setImageUrl(categoryInfo.getIconUrl());
                    cover.setVisibility(View.VISIBLE);
                    cover.setTag(R.id.listen_list_book_info,categoryInfo);
                    TextView textView = (TextView) frameLayout.getChildAt(1);
                    textView.setText(categoryInfo.getCategoryName());
                }
            }
            // Cells beyond the bound count get their image URL and bitmap cleared, are hidden, and
            // lose their tag so taps on them do nothing.
            for (int i = size ;i <  container.getChildCount();i++) {
                FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
                RoundedImageView cover = (RoundedImageView) frameLayout.getChildAt(0);
                cover.setImageUrl(null);
                cover.setImageBitmap(null);
                cover.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);
                cover.setTag(R.id.listen_list_book_info, null);
            }
        }
    }

    /**
     * Drops a click that comes within MIN_CLICK_DELAY_TIME ms of the last accepted one. Each
     * listener has its own timestamp, so each cell is limited separately.
     */
    public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
        //如果没过这么多ms，不做处理
        public static final int MIN_CLICK_DELAY_TIME = 100;
        private long lastClickTime = 0;

        @Override
        public void onClickWithSound(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);
    }
}
