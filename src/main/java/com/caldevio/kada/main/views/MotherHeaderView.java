/*
 * Inflates the header layout through the base class and binds its parts. Only the search entry has
 * a handler here: it opens SearchActivity with the search field's hint and the SEARCH_FROM_PARENT
 * source code.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldevio.kada.R;
import com.caldevio.kada.module.search.SearchActivity;

/**
 * The head of the parents' page: the child's picture, settings, wallet and a search entry.
 */
public class MotherHeaderView extends BaseHeaderView {

    /** The search is opened from the parents' page. */
    private static final int SEARCH_FROM_PARENT = 3;

    @BindView(R.id.headLayout)
    View headLayout;
    @BindView(R.id.settingLayout)
    View settingLayout;
    @BindView(R.id.search_text)
    TextView searchText;
    @BindView(R.id.searchLayout)
    View searchLayout;
    @BindView(R.id.walletLayout)
    View walletLayout;
    @BindView(R.id.wallet_red_dot)
    View walletRedDot;

    public MotherHeaderView(Context context) {
        super(context);
    }

    public MotherHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mother_header;
    }

    @OnClick(R.id.searchLayout)
    void onItemClick(View view) {
        // The hint is passed as a String, or null when the field has none.
        SearchActivity.startActivity(getContext(), searchText.getHint() == null ? null : searchText.getHint().toString(),
                SEARCH_FROM_PARENT);
    }
}
