package com.caldevio.kada.main.ui.search;

import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.views.recycler.BaseRecyclerAdapter;
import com.caldevio.kada.organization.AnchorListActivity;
import com.caldevio.kada.main.vo.BaseModelVO;

/**
 * Organization cell of the search page's grid, drawn by the recycler adapter: a tap on an
 * organization goes to the callback of its row, a tap on the "more" cell opens the list of all
 * anchors.
 */
public class PlayerController extends CpItemViewHolder implements BaseRecyclerAdapter.ItemController<BaseModelVO> {

    BaseModelVO item;

    @Override
    public View createView(ViewGroup parent) {
        View view = super.createView(parent);
        icon.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
            @Override
            public void onAnimatedClick(View v) {
                if (item != null && item.getModel() != null) {
                    if (item.getCallback() != null) {
                        item.getCallback().onItemClick(item.getModel());
                    }
                } else {
                    AnchorListActivity.start(v.getContext(), "主播");
                }
            }
        });
        return view;
    }

    /**
     * Clears what the recycled cell showed for its last item: the "more" cell hides the name.
     */
    @Override
    public void bindView(int position, View view) {
        item = null;
        name.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        item = data;
        super.bindData(position, data);
    }
}
