/*
 * Serves a list of fragments to a view pager, one page per fragment in list order, through
 * FragmentPagerAdapter's getItem and getCount.
 */
package com.caldevio.kada.app.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each, in list order.
 */
public class SimpleFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public SimpleFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager has no page to ask getItem for.
        return fragments == null ? 0 : fragments.size();
    }
}
