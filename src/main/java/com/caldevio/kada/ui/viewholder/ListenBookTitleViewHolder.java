/*
 * Shows a tappable title bar for the listening-book list. A tap posts PopWindowShowEvent on the
 * default EventBus. The holder receives CategoryPopWindow.OnRefreshDoneEvent to change its title
 * to match the chosen category. The holder registers when it is built and again whenever its view
 * attaches, and unregisters when the view detaches.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.Category;
import com.caldevio.kada.R;
import com.caldevio.kada.view.CategoryPopWindow;

import de.greenrobot.event.EventBus;

public class ListenBookTitleViewHolder extends BaseViewHolder {
    ImageView icon;
    TextView catetitle;

    public ListenBookTitleViewHolder(Context context){
        super(context);
        // Registers as soon as it is built, so events can arrive before initView has set
        // catetitle.
        EventBus.getDefault().register(this);
    }
    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.cate_book_title_bar_layout, null);
        view.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View view) {
                EventBus.getDefault().post(new PopWindowShowEvent());
            }
        });

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The isRegistered check avoids a second register when the first attach follows
                // the constructor's registration.
                if (!EventBus.getDefault().isRegistered(ListenBookTitleViewHolder.this)) {
                    EventBus.getDefault().register(ListenBookTitleViewHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(ListenBookTitleViewHolder.this);
            }
        });

        icon = (ImageView) getChildView(view,R.id.more);
        catetitle = (TextView) getChildView(view,R.id.title);
        return view;
    }

    @Override
    public void loadData(BaseVO originalData) {

    }

    public static class PopWindowShowEvent{

    }

    /**
     * Picked up by EventBus through the onEvent name; a category id of -1 shows the fixed
     * all-books title instead of a category name.
     */
    public void onEvent(CategoryPopWindow.OnRefreshDoneEvent event){
        Category cate=event.getCategory();
        if (cate.getCategoryId() == -1) {
            catetitle.setText("全部听书");
        } else {
            catetitle.setText(cate.getCategoryName());
        }
    }
}
