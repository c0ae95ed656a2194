/*
 * Fills a title row with a category's name and keeps that category so the row's "more" button can
 * open its book list. initView must run before loadData, because loadData writes into the title
 * view that the base class builds.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;

import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.Category;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.activity.CateBookListActivity;

/**
 * The title of a category's books on the home list; its "more" button opens all the books of the
 * category.
 */
public class CategoryTitleViewHolder extends TitleRowViewHolder {
    private Category category;

    public CategoryTitleViewHolder(Context context) {
        // The title starts empty; loadData replaces it with the category name.
        super(context, "");
    }

    @Override
    public View initView() {
        View view = super.initView();
        // The base initView hides this button, so it has to be made visible again here.
        View more = getChildView(view, R.id.more);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View v) {
                // Before any category has been loaded, a tap does nothing.
                if (category != null) {
                    CateBookListActivity.startActivity(mContext, category);
                }
            }
        });
        return view;
    }

    @Override
    public void loadData(BaseVO vo) {
        if (vo instanceof Category) {
            category = (Category) vo;
            titleView.setText(category.getCategoryName());
        }
    }
}
