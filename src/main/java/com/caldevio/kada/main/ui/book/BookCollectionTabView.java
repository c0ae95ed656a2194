/*
 * Two-tab header that switches between an introduction tab and a list tab. setSelectedTab marks
 * one TextView as selected and shows only its paired view. The header starts on the introduction
 * tab, and each tab click selects its own tab before passing the click on through
 * dispatchChildViewClick.
 */
package com.caldevio.kada.main.ui.book;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

public class BookCollectionTabView extends BaseLinearLayout{

    public static final int TAB_INTRODUCTION = 1;
    public static final int TAB_LIST = 2;
    @BindView(R.id.tv_introduction)
    TextView tvIntroduction;
    @BindView(R.id.tv_list)
    TextView tvList;
    @BindView(R.id.view_introduction)
    View viewIntroduction;
    @BindView(R.id.view_list)
    View viewList;

    public BookCollectionTabView(Context context) {
        super(context);
    }

    public BookCollectionTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_holder_story_collection_tab;
    }
    @Override
    public void doInitView() {
        setSelectedTab(TAB_INTRODUCTION);
    }

    @Override
    public void doInitListener() {
        tvIntroduction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedTab(TAB_INTRODUCTION);
                // The tab is selected here first, so the header updates before the click is passed
                // on with the value 100.
                dispatchChildViewClick(view, 100);
            }
        });
        tvList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedTab(TAB_LIST);
                dispatchChildViewClick(view, 100);
            }
        });
    }

    /**
     * Only TAB_INTRODUCTION picks the introduction tab; any other id, including unknown ones,
     * selects the list tab.
     */
    public void setSelectedTab(int tabId){
        if(tabId == TAB_INTRODUCTION){
            tvIntroduction.setSelected(true);
            tvList.setSelected(false);
            // INVISIBLE keeps the hidden view's space, so the layout does not shift when tabs
            // switch.
            viewList.setVisibility(INVISIBLE);
            viewIntroduction.setVisibility(VISIBLE);
        }else{
            tvIntroduction.setSelected(false);
            tvList.setSelected(true);
            viewList.setVisibility(VISIBLE);
            viewIntroduction.setVisibility(INVISIBLE);
        }
    }
}
