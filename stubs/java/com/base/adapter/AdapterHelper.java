// Stand-in for the in-house list adapter library's com.base.adapter.AdapterHelper (not published):
// the holder of one list row, finding its child views once and keeping them.
package com.base.adapter;

import android.util.SparseArray;
import android.view.View;

public class AdapterHelper {
    private final View mConvertView;
    private final SparseArray<View> mViews = new SparseArray<View>();

    AdapterHelper(View convertView) {
        mConvertView = convertView;
        convertView.setTag(this);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
