/*
 * Shows one story category as a name above a grid of its subcategories. createView finds the name
 * text and the grid. bindData, given a model that is a StoryCollectionCategoryInfo, sets the name
 * and gives the grid a new adapter over the subcategory list plus a click listener. A click looks
 * up the subcategory by grid position, records a habit event named with the pinyin of a non-empty
 * subcategory name, and redirects to the subcategory's target. The inner adapter fills each cell
 * with the name and a resized cover image.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionCategoryInfo;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.PinyinUtils;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.util.List;

public class StoryCategoryViewHolder extends DataViewHolder<BaseModelVO> {
    Context context;
    View view;

    private TextView categoryName;
    private GridView gridView;
    int itemWidth;
    int itemHeight;


    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_story_collection_category, parent, false);
        categoryName=(TextView)view.findViewById(R.id.tv_cate);
        gridView=(GridView)view.findViewById(R.id.gv_cate);

        return view;
    }

    @Override
    public void bindData(int position, final BaseModelVO vo) {
        // vo must not be null, since getModel is called on it before any check.
        BaseModel model = vo.getModel();
        if (model == null || !(model instanceof StoryCollectionCategoryInfo)) {
            return;
        }
        final StoryCollectionCategoryInfo categoryInfo=(StoryCollectionCategoryInfo)model;
        categoryName.setText(categoryInfo.getName());
        // A new adapter is built on every bind, so a recycled holder always shows the current
        // category's subcategories.
        CategoryGridAdapter adapter=new CategoryGridAdapter(context,categoryInfo.getSubCategories());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same list the adapter was built from, so each
                // cell maps to its own subcategory.
                StoryCollectionCategoryInfo.SubCategoryInfo  subCategoryInfo=categoryInfo.getSubCategories().get(position);
                if ((subCategoryInfo.getName() != null) && subCategoryInfo.getName().length()>0) {
                    String name= PinyinUtils.toPinyin(subCategoryInfo.getName());
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","story_category_click_"+name, TrackingUtils.getCurrentTime()));
                }
                // The redirect happens even when the name is empty and no habit event was
                // recorded.
                RedirectActivity.redirect(context, subCategoryInfo.getRedirectInfo());
            }
        });
    }

    class CategoryGridAdapter extends com.joanzapata.android.QuickAdapter<StoryCollectionCategoryInfo.SubCategoryInfo> {
        public CategoryGridAdapter(Context context, List<StoryCollectionCategoryInfo.SubCategoryInfo> mDatas) {
            super(context, R.layout.story_album_category_layout, mDatas);
        }

        @Override
        protected void convert(com.joanzapata.android.BaseAdapterHelper viewHolder, StoryCollectionCategoryInfo.SubCategoryInfo item) {
            // Covers are requested square at a fifth of the screen width, for example 216 by 216
            // on a 1080-pixel-wide screen.
            int width= ScreenUtils.getScreenWidth()/5;
            int height=ScreenUtils.getScreenWidth()/5;

            TextView  tv=(TextView) viewHolder.getView(R.id.tv_album_category_name);
            tv.setText(item.getName());

            SimpleDraweeView view=(SimpleDraweeView)viewHolder.getView(R.id.album_cover);
            ImageLoader.loadResizedImage(item.getCoverUrl(),view,width,height);

        }
    }


}
