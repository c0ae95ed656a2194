package com.caldevio.kada.main.ui.holder;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up the child views of a recycled list row once and keeps them in the row's tag.
 */
public class ItemViewHolder {

    /**
     * The child of view with the id, found once and then taken from the row's cache.
     */
    @SuppressWarnings("unchecked")
    public static View get(View view, int id) {
        SparseArray<View> children = (SparseArray<View>) view.getTag();
        if (children == null) {
            children = new SparseArray<View>();
            view.setTag(children);
        }
        View child = children.get(id);
        if (child == null) {
            child = view.findViewById(id);
            children.put(id, child);
        }
        return child;
    }
}
