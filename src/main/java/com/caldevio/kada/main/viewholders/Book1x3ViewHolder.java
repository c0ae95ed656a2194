/*
 * Binds a row of book-collection cards: showData fills each BookCollectionInfoView child of the
 * bound layout from the item at the same index and registers this holder as that card's click
 * listener. A card click reaches onChildViewClick, which opens the clicked collection and, when
 * the item has a source key, records a click statistic.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.BookCollectionInfoView;
import com.caldevio.kada.main.vo.BaseModelListVO;

public class Book1x3ViewHolder extends BaseViewHolder<com.caldevio.kada.main.vo.BaseModelListVO> implements OnChildViewClickListener{

    @BindView(R.id.layout)
    LinearLayout layout;

    /**
     * Captured in createView; while it is null, a click still records statistics but does not
     * navigate.
     */
    Context mContext;

    @Override
    public View createView(ViewGroup parent) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp);
        mContext = parent.getContext();
        return super.createView(parent);
    }

    @Override
    public void showData(int position, com.caldevio.kada.main.vo.BaseModelListVO data){
        // An absent or empty list collapses the whole row instead of showing blank cards.
        if(data == null || data.getItemList().size() <= 0){
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        // Item i fills child i; an item of another type, or a position with no matching card view,
        // leaves that child as it was.
        for (int i = 0; i < data.getItemList().size(); i++) {
            if(data.getItemList().get(i) instanceof BookCollectionInfo){
                BookCollectionInfo info = (BookCollectionInfo) data.getItemList().get(i);
                if(layout.getChildCount() > i && layout.getChildAt(i) instanceof BookCollectionInfoView){
                    BookCollectionInfoView infoView = (BookCollectionInfoView) layout.getChildAt(i);
                    infoView.setVisibility(View.VISIBLE);
                    infoView.update(info);
                    infoView.setOnChildViewClickListener(this);
                }
            }
        }
        // Spare cards become INVISIBLE rather than GONE, so the remaining cards keep their slots;
        // e.g. 2 items in a 3-card layout hide only child 2.
        if(layout.getChildCount() > data.getItemList().size()){
            for (int i = data.getItemList().size(); i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_book_1x3;
    }

    private void doMotherExcellentBookClick(Object bookInfo){
        if(bookInfo != null && bookInfo instanceof BookCollectionInfo){
            BookCollectionInfo vo = (BookCollectionInfo) bookInfo;
            if (mContext != null) {
                ActivityUtil.nextNewBookCollectionActivity(mContext, vo.getCollectId());
            }
            //按来源统计点击
            if(!TextUtils.isEmpty(vo.getSourceKey())){
                // Only a source key that parses yields the content and name recorded with the
                // current time; a key that does not parse records nothing.
                RedirectInfo.SourceKeyStatInfo free = RedirectInfo.SourceKeyStatInfo.parse(vo.getSourceKey());
                if(free != null){
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(free.getContent(),free.getName(), TimeUtil.currentTime()));
                }
            }
        }
    }

    @Override
    public void onChildViewClick(View view, int event, Object o) {
        doMotherExcellentBookClick(o);
    }
}
