/*
 * Builds the title row shown above each section of the search results as a single TextView.
 * showData shows "故事" for section 2 and "绘本" for any other section number.
 */
package com.caldevio.kada.main.ui.search;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseVO;

/**
 * Title above a section of the search results: the books (section 1) or the stories (section 2).
 */
public class SearchSectionHeader extends BaseViewHolder<BaseVO> {

    /**
     * Carries only the section number, fixed when the item is made.
     */
    public static class SectionHeaderItem extends BaseVO {
        final int section;

        public SectionHeaderItem(int section) {
            this.section = section;
        }
    }

    TextView title;

    public SearchSectionHeader() {
        title = new TextView(KaDaApplication.getAppContext());
        int padding = DensityUtils.dpToPx(10.0F);
        title.setPadding(padding, padding, padding, padding / 2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.setTextColor(Color.DKGRAY);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The title is the whole row, so createView hands back this same view each time.
        rootView = title;
    }

    @Override
    public View createView(ViewGroup parent) {
        return rootView;
    }

    @Override
    public void showData(int position, BaseVO itemData) {
        // Any other BaseVO leaves the previous title text in place.
        if (itemData instanceof SectionHeaderItem) {
            title.setText(((SectionHeaderItem) itemData).section == 2 ? "故事" : "绘本");
        }
    }
}
