/*
 * Shows one fixed-height heading row whose text comes from a RedirectInfo model. The constructor
 * sizes the content view to the full screen width and 50 dp high. bindData then copies the model's
 * title into the bound TextView.
 */
package com.caldevio.kada.main.ui.book;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class BookTitleViewHolder extends DataViewHolder<BaseModelVO> {

    @BindView(R.id.title)
    TextView title;

    /**
     * The layout params are set here rather than in createView, so the size is fixed before the
     * holder is attached to any parent.
     */
    public BookTitleViewHolder() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.width = ScreenUtils.getScreenWidth();
        lp.height = DensityUtils.dpToPx(50.0f);
        contentView.setLayoutParams(lp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_book_title;
    }

    @Override
    public View createView(ViewGroup parent) {
        return contentView;
    }

    @Override
    public void bindData(int position, BaseModelVO baseModelVO) {
        if (baseModelVO == null) {
            return;
        }
        // A VO with no model, or with a model that is not a RedirectInfo, leaves the title as it
        // was.
        if (baseModelVO.getModel() == null) {
            return;
        }

        if (baseModelVO.getModel() instanceof RedirectInfo) {
            RedirectInfo redirectInfo = (RedirectInfo) baseModelVO.getModel();
            // An empty or null title keeps whatever text the view already had, which may come from
            // an earlier binding when the holder is reused.
            if (!TextUtils.isEmpty(redirectInfo.getTitle())) {
                title.setText(redirectInfo.getTitle());
            }
        }
    }
}
