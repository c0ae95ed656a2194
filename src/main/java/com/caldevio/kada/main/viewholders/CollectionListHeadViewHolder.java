/*
 * Inflates a fixed header layout for the collection list; bindData does nothing, so the header
 * shows only what its layout defines and ignores the position and data.
 */
package com.caldevio.kada.main.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;

public class CollectionListHeadViewHolder extends DataViewHolder {

    public CollectionListHeadViewHolder() {
        super();
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_collection_list_head, parent, false);
        return view;
    }

    @Override
    public void bindData(int position, Object vo) {

    }
}
