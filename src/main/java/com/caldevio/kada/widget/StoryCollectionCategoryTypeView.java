/*
 * Shows one story-collection category: a heading with the category type and a grid of
 * sub-categories, each drawn as a square icon with its title. update() fills the heading, builds a
 * fresh GridViewAdapter over the sub-category list and installs a click listener that reads from
 * that same list by position. A click may log a habit event built from the sub-category title,
 * then always redirects to that sub-category's redirect URI.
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
import com.caldevio.kada.main.model.StoryCollectionCategoryInfo;
import com.caldevio.kada.main.utils.Cn2Spell;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.base.BaseDataLinearLayout;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

public class StoryCollectionCategoryTypeView extends BaseDataLinearLayout<StoryCollectionCategoryInfo> {

    @BindView(R.id.tv_cate)
    TextView tvCate;

    @BindView(R.id.gv_cate)
    GridView gvCate;

    public StoryCollectionCategoryTypeView(Context context) {
        super(context);
    }

    public StoryCollectionCategoryTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_holder_story_collection_category;
    }

    @Override
    public void update(final StoryCollectionCategoryInfo data) {
        if (data == null) {
            return;
        }
        tvCate.setText(data.getType());
        GridViewAdapter gridViewAdapter = new GridViewAdapter(getContext(), data.getData());
        gvCate.setAdapter(gridViewAdapter);
        gvCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoryCollectionCategoryInfo.SubCategoryInfo info = data.getData().get(position);
                // The habit event is logged only for a non-empty title. The redirect below runs
                // either way, so a sub-category with no title still navigates.
                if (info.getTitle() != null && info.getTitle().length() > 0) {
                    String title = info.getTitle();
                    String pinyinDeviceInfo = Cn2Spell.getPinYin(title);
                    // The event name is "story_category_click_" followed by Cn2Spell's spelling of
                    // the title. It is recorded with an empty first argument and the current time.
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "story_category_click_" + pinyinDeviceInfo, TimeUtil.currentTime()));
                }
                RedirectHelper.redirect(info.getRedirectUri());
            }
        });
    }

    /**
     * Binds each sub-category to one cell of story_album_category_layout. The list given to the
     * constructor is the same one the click listener indexes by position.
     */
    class GridViewAdapter extends QuickAdapter<StoryCollectionCategoryInfo.SubCategoryInfo> {

        public GridViewAdapter(Context context, List data) {
            super(context, R.layout.story_album_category_layout, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, StoryCollectionCategoryInfo.SubCategoryInfo subCategoryInfo) {
            // Icons are requested square, each side one fifth of the screen width. A
            // 1080-pixel-wide screen gives 216 by 216.
            int imageWidth = ScreenUtil.getScreenWidth() / 5;
            int imageHeight = ScreenUtil.getScreenWidth() / 5;
            TextView textView = helper.getView(R.id.tv_album_category_name);
            textView.setText(subCategoryInfo.getTitle());
            SimpleDraweeView draweeView = helper.getView(R.id.album_cover);
            FrescoUtils.showUrl(subCategoryInfo.getIconUrl(), draweeView, imageWidth, imageHeight);
        }
    }
}
