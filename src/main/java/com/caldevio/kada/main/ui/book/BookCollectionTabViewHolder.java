/*
 * Wraps a BookCollectionTabView in a list holder and turns tab clicks into callback events. A
 * click on the introduction text reports TYPE_INTRODUCTION, and a click on the list text reports
 * TYPE_LIST. When a host is present, the holder also registers an event receiver so that IntHolder
 * events set the selected tab. bindData does nothing, so the tab's state comes only from clicks
 * and those events.
 */
package com.caldevio.kada.main.ui.book;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.IntHolder;
import com.caldevio.kada.main.events.ReceiverRegistrar;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * Description:故事专辑详情页Tab
 */
public class BookCollectionTabViewHolder extends DataViewHolder<BaseModelVO> {

    /**
     * These event codes differ from the tab ids 1 and 2 of BookCollectionTabView, so the two sets
     * cannot be swapped for each other.
     */
    public static final int TYPE_INTRODUCTION = 201;
    public static final int TYPE_LIST = 202;

    @BindView(R.id.book_collection_tab)
    BookCollectionTabView bookCollectionTab;


    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_book_collection_tab;
    }

    @Override
    public View createView(ViewGroup parent) {
        bookCollectionTab.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View itemView, int position, Object type) {
                if(callback != null){
                    // Clicks from any other child id are ignored.
                    switch (itemView.getId()){
                        case R.id.tv_introduction:
                            callback.onItemEvent(TYPE_INTRODUCTION);
                            break;
                        case R.id.tv_list:
                            callback.onItemEvent(TYPE_LIST);
                            break;
                    }
                }
            }
        });
        if(host != null){
            // keeps the selected tab in sync with tab changes posted elsewhere
            EventBusHelper.attachTo(host, new ReceiverRegistrar() {
                public void onEvent(IntHolder event) {
                    // A value of 1 selects the introduction tab; any other value selects the list
                    // tab.
                    bookCollectionTab.setSelectedTab( event.getValue());
                }
            }).registerSelf();
        }
        return contentView;
    }

    @Override
    public void bindData(int i, BaseModelVO baseModelVO) {

    }
}
