/*
 * Base PagerAdapter that keeps one page view per position in a SparseArray. Subclasses build each
 * page in createItemView, which gets the cached view as convertView. isViewFromObject can compare
 * by identity because instantiateItem returns the view itself as the page key.
 */
package com.caldevio.kada.main.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractViewPagerAdapter extends PagerAdapter {
    protected android.util.SparseArray<android.view.View> views = new SparseArray<View>();
    public void clearViews(){
        if(views != null){
            views.clear();
        }

    }

    @Override
    public boolean isViewFromObject(android.view.View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = views.get(position);
        if (itemView == null) {
            // On the first visit convertView is null and the new view is cached for this position.
            itemView = createItemView(position, itemView, container);
            views.put(position, itemView);
        } else {
            itemView = createItemView(position, itemView, container);
        }
        container.addView(itemView);
        return itemView;
    }

    public void refreshItem(int i) {
        View itemView = views.get(i);
        itemView = transformView(itemView, i);
        views.put(i, itemView);
        notifyDataSetChanged();
    }

    public View transformView(View view, int position){
        return view;
    }

    public abstract View createItemView(int position, View convertView, ViewGroup parent);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the cached view from the container but keeps it in the cache for reuse.
        container.removeView(views.get(position));
    }
}
