/*
 * Fills the item views already inside a LinearLayout with book collection entries from a list,
 * matching list index to child index. It hides the children that have no entry, and it hides the
 * whole layout when the list is empty. Each filled child calls back into this holder on a click.
 * The click passes the collection id to ActivityUtil.nextNewBookCollectionActivity and records a
 * habit event parsed from the entry's source key. createView must run before any click, because
 * the click handler needs the Context it stores.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.MotherExcellentBookItemView;
import com.caldevio.kada.main.vo.BaseModelListVO;

public class MotherExcellentBookViewHolder extends BaseViewHolder<BaseModelListVO> implements OnChildViewClickListener {
    @BindView(R.id.layout)
    LinearLayout layout;

    /**
     * Set in createView from the parent; while it is null, a click skips the navigation but can
     * still record the habit event.
     */
    private Context mContext;

    @Override
    public View createView(@NonNull ViewGroup parent) {
        mContext = parent.getContext();
        return super.createView(parent);
    }

    @Override
    public void showData(int position, BaseModelListVO bookListVO) {
        // A null or empty list hides the whole layout, so no stale children show through.
        if (bookListVO == null || bookListVO.getItemList().size() <= 0) {
            layout.setVisibility(View.GONE);
            return;
        }

        // Made visible again because an earlier bind of this recycled holder may have hidden it.
        layout.setVisibility(View.VISIBLE);
        BaseModel bookListInfo = null;
        int size = bookListVO.getItemList().size();
        for (int i = 0; i < size; i++) {
            // Entries that are not BookCollectionInfo are skipped, and the child at that index
            // keeps whatever state it already had.
            if (bookListVO.getItemList().get(i) instanceof BookCollectionInfo) {
                bookListInfo = bookListVO.getItemList().get(i);
            } else {
                continue;
            }

            // Item i is shown only if child i exists and is an item view; for example, with 5
            // items and 3 children, items 3 and 4 are dropped.
            if (layout.getChildCount() > i && layout.getChildAt(i) instanceof MotherExcellentBookItemView) {
                MotherExcellentBookItemView  motherExcellentBookItemView = (MotherExcellentBookItemView)layout.getChildAt(i);
                motherExcellentBookItemView.setVisibility(View.VISIBLE);
                motherExcellentBookItemView.update((BookCollectionInfo)bookListInfo);
                motherExcellentBookItemView.setOnChildViewClickListener(this);
            }
        }

        // Children past the list size become INVISIBLE, not GONE, so they keep their space; with 4
        // children and 2 items, children 2 and 3 are hidden.
        if (layout.getChildCount() > size) {
            for (int i = size; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Ignores anything that is not a BookCollectionInfo; navigation and tracking are independent,
     * so tracking still runs when mContext is null.
     */
    private void doMotherExcellentBookClick(Object object) {
        if (object == null || !(object instanceof BookCollectionInfo)) {
            return;
        }

        BookCollectionInfo bookCollectionInfo = (BookCollectionInfo) object;
        if (mContext != null) {
            ActivityUtil.nextNewBookCollectionActivity(mContext, bookCollectionInfo.getCollectId());
        }

        if(!TextUtils.isEmpty(bookCollectionInfo.getSourceKey())) {
            RedirectInfo.SourceKeyStatInfo sourceKeyStatInfo = RedirectInfo.SourceKeyStatInfo.parse(bookCollectionInfo.getSourceKey());
            if (sourceKeyStatInfo != null) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(sourceKeyStatInfo.getContent(),
                        sourceKeyStatInfo.getName(), TimeUtil.currentTime()));
            }
        }
    }

    /**
     * Ignores childView and action; only the payload object decides what happens.
     */
    @Override
    public void onChildViewClick(View childView, int action, Object obj) {
        doMotherExcellentBookClick(obj);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_mother_excellent_book;
    }
}
