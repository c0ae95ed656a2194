/*
 * Hosts a two-page ViewPager with the store mall list at position 0 and the story order list at
 * position 1, switched by two tab text views in a custom title bar. Tapping a tab sets the pager
 * page. The page change listener then updates which tab is selected and which one carries the
 * highlight background, and it posts a SubscribeChangedEvent on the bus each time page 1 is
 * selected. The fragments list is filled once in initView and shared by reference with the pager
 * adapter.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.store.event.SubscribeChangedEvent;
import com.caldevio.kada.store.ui.mall.StoreMallFragment;

import java.util.ArrayList;
import java.util.List;

public class StoreOrderFragmentNew extends TitleBasedFragment {


    private ViewPager viewPager;
    /**
     * Page order matters: the tab click handlers and onPageSelected assume index 0 is the mall
     * page and index 1 is the story page.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private OrderTabPagerAdapter pagerAdapter;

    private TextView storeTab;
    private TextView storyTab;

    private StoreMallFragment mallFragment;
    private StoryOrderListFragment storyFragment;

    @Override
    protected void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        setContentView(R.layout.fragment_orderlist);
        initView();
    }


    private void initView() {
        setTitleBarVisible(true);
        getTitleBar().setCustomizedCenterView(R.layout.title_bar_store);
        mallFragment = new StoreMallFragment();
        storyFragment = new StoryOrderListFragment();
        fragments.add(mallFragment);
        fragments.add(storyFragment);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new OrderTabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        storeTab = (TextView) findViewById(R.id.tv_store);
        storyTab = (TextView) findViewById(R.id.tv_story);
        storeTab.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        storyTab.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
        // At first the store tab is selected and the story tab has no background; the store tab's
        // highlight background is only applied later, by onPageSelected.
        storeTab.setSelected(true);
        storyTab.setBackgroundDrawable(null);
        // Moves the pager to page 0 again 50 ms later, when the handler runs the posted task.
        getHandler().postDelayed(new Runnable(){
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
            }
        },50);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Both branches leave exactly one tab selected and move the highlight background
                // onto it; positions other than 0 and 1 change nothing.
                if (i == 0) {
                    storeTab.setSelected(true);
                    storyTab.setSelected(false);
                    storeTab.setBackgroundResource(R.drawable.bg_store_tab_text);
                    storyTab.setBackgroundDrawable(null);
                }
                if (i == 1) {
                    storyTab.setSelected(true);
                    storeTab.setSelected(false);
                    storyTab.setBackgroundResource(R.drawable.bg_store_tab_text);
                    storeTab.setBackgroundDrawable(null);
                    // Posted on every switch to the story page, including repeat visits.
                    EventBus.post(new SubscribeChangedEvent());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Serves pages straight from the shared fragments list, so its count and order follow that
     * list.
     */
    class OrderTabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public OrderTabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
