/*
 * Shows one category group: a heading and a grid of subcategory tiles with icons. Each update call
 * builds a fresh adapter and click listener from the given data. A click records a usage event for
 * items that have a title, then redirects to the tile's URI. The inner adapter draws each tile as
 * its title plus an icon image sized to one fifth of the screen width.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BookCollectionCategoryInfo;
import com.caldevio.kada.main.utils.Cn2Spell;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.base.BaseDataLinearLayout;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

public class BookCollectionCategoryTypeView extends BaseDataLinearLayout<BookCollectionCategoryInfo> {
    @BindView(R.id.tv_cate)
    TextView tvCate;
    @BindView(R.id.gv_cate)
    GridView gvCate;

    public BookCollectionCategoryTypeView(Context context) {
        super(context);
    }

    public BookCollectionCategoryTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_holder_story_collection_category;
    }

    @Override
    public void update(final BookCollectionCategoryInfo data) {
        // Null data leaves the previous heading, grid and listener in place.
        if (data != null) {
            tvCate.setText(data.getType());
            GridViewAdapter adapter = new GridViewAdapter(getContext(), data.getData());
            gvCate.setAdapter(adapter);
            // The listener holds data, so a click reads from the list of the latest update call.
            gvCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Looks the item up in data.getData() by grid position, not through the
                    // adapter.
                    BookCollectionCategoryInfo.SubCategoryInfo subCategoryInfo = data.getData().get(position);
                    // Null or empty titles skip tracking but still redirect.
                    if (subCategoryInfo.getTitle() != null && subCategoryInfo.getTitle().length() > 0) {
                        String title = Cn2Spell.getPinYin(subCategoryInfo.getTitle());
                        // The event name is book_category_click_ followed by the title as returned
                        // by Cn2Spell.getPinYin, and the first argument is empty.
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_category_click_" + title, TimeUtil.currentTime()));
                    }
                    RedirectHelper.redirect(subCategoryInfo.getRedirectUri());
                }
            });
        }
    }

    class GridViewAdapter extends QuickAdapter<BookCollectionCategoryInfo.SubCategoryInfo> {

        public GridViewAdapter(Context context, List<BookCollectionCategoryInfo.SubCategoryInfo> data) {
            super(context, R.layout.story_album_category_layout, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, BookCollectionCategoryInfo.SubCategoryInfo item) {
            // Width and height are equal, giving a square request; for example, a 1080px screen
            // gives 216 by 216.
            int width = ScreenUtil.getScreenWidth() / 5;
            int height = ScreenUtil.getScreenWidth() / 5;
            TextView tvCategoryName = helper.getView(R.id.tv_album_category_name);
            tvCategoryName.setText(item.getTitle());
            SimpleDraweeView ivCategoryImg = helper.getView(R.id.album_cover);
            FrescoUtils.showUrl(item.getIconUrl(), ivCategoryImg, width, height);
        }
    }
}
