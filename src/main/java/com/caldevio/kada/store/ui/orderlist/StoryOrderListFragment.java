/*
 * Hosts three order lists (all, unpaid, paid) in a ViewPager under a row of three text tabs and a
 * sliding underline. setInitialData picks the start page, which initViews applies before the page
 * listener is attached. While swiping, onPageScrolled moves the underline relative to the last
 * selected page held in currentTab. Selecting a page, by swipe or tab tap, updates the highlight
 * and currentTab and logs a tab view. A view of the whole screen is logged separately through
 * trackPageView.
 */
package com.caldevio.kada.store.ui.orderlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryOrderListFragment extends TitleBasedFragment {

    private TextView tabAll;
    private TextView tabWaitingPay;
    private TextView tabPaid;
    private ImageView tabLineView;

    /**
     * Index of the last selected page (0 all, 1 unpaid, 2 paid). It is set by setInitialData
     * before onInit and by onPageSelected afterwards.
     */
    private int currentTab;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<TextView> tabViews = new ArrayList<>();
    private StoryOrderItemFragment allFragment;
    private StoryOrderItemFragment unpaidFragment;
    private StoryOrderItemFragment paidFragment;
    int paddingLeft;
    int paddingRight;
    private int tabWidth;

    @Override
    public void setInitialData(Object position) {
        super.setInitialData(position);
        // Non-Integer data is ignored and leaves currentTab as it is, 0 by default.
        if(position != null && position instanceof Integer){
            currentTab = (int)position;
        }
    }

    @Override
    protected void onInit(Bundle savedState) {
        super.onInit(savedState);
        setContentLayout(R.layout.fragment_story_orderlist);
        initViews();
    }

    private void initViews(){
        tabAll = (TextView) findView(R.id.tv_all);
        tabWaitingPay = (TextView) findView(R.id.tv_waitingPay);
        tabPaid = (TextView) findView(R.id.tv_paid);
        viewPager = (ViewPager) findView(R.id.viewpager);
        tabLineView = (ImageView) findView(R.id.id_tab_line_iv);
        tabViews.add(tabAll);
        tabViews.add(tabWaitingPay);
        tabViews.add(tabPaid);

        // Page order must match tabViews and the tab click indices: 0 all, 1 unpaid, 2 paid.
        allFragment = new StoryOrderItemFragment(StoryOrderItemFragment.TYPE_ALL);
        unpaidFragment = new StoryOrderItemFragment(StoryOrderItemFragment.TYPE_UNPAID);
        paidFragment = new StoryOrderItemFragment(StoryOrderItemFragment.TYPE_PAID);
        fragments.add(allFragment);
        fragments.add(unpaidFragment);
        fragments.add(paidFragment);

        viewPager.setAdapter(new OrderPagerAdapter(getChildFragmentManager(),fragments));
        // The page listener is attached only further down, so onPageSelected does not fire for
        // this start page, and the next line highlights the matching tab by hand.
        viewPager.setCurrentItem(currentTab,false);
        tabViews.get(viewPager.getCurrentItem()).setSelected(true);
        // Keeps one page on each side alive, so with the middle tab selected all three pages stay
        // loaded.
        viewPager.setOffscreenPageLimit(1);

        paddingLeft = getResources().getDimensionPixelOffset(R.dimen.story_inner_padding_left);
        paddingRight = getResources().getDimensionPixelOffset(R.dimen.story_inner_padding_right);
        // Width shared by the three tabs; the underline and each tab take a third of it.
        tabWidth = ScreenUtils.getScreenWidth(KaDaApplication.getAppContext()) - paddingLeft - paddingRight;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLineView
                        .getLayoutParams();
                // Dragging forward from the selected page: position equals currentTab and the
                // offset grows from 0 to 1. With tabWidth 1020, paddingLeft 30 and currentTab 0,
                // an offset of 0.5 gives 0.5*340 + 0 + 30 = 200 px of left margin.
                if(currentTab == position){
                    lp.leftMargin = (int) ((positionOffset* ((tabWidth)*1.0/3)) + currentTab * (tabWidth/3)) + paddingLeft;
                    lp.rightMargin = (int) ((positionOffset*((tabWidth)*1.0/3)) + currentTab * (tabWidth/3)) + paddingRight;
                } else if(currentTab >= position+1){
                    lp.leftMargin = (int)(((positionOffset-1) * ((tabWidth)*1.0/3)) + currentTab * (tabWidth/3))+paddingLeft;
                    lp.rightMargin = (int)(((positionOffset-1) * ((tabWidth)*1.0/3)) + currentTab * (tabWidth/3))+paddingRight;
                }
                tabLineView.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Clears every tab first so only the new page's tab stays selected. Updating
                // currentTab here changes which branch onPageScrolled takes on the next drag.
                resetTabSelection();
                tabViews.get(position).setSelected(true);
                currentTab = position;
                // Each page index logs its own tab view event with an empty id.
                if(position == 0){
                    UserHabitService.getInstance().trackHabit(
                            UserHabitService.newUserHabit(
                                    "",
                                    "story_all_payment_list_tab_view",
                                    SessionUtils.getUserId()));
                }
                if(position == 1){
                    UserHabitService.getInstance().trackHabit(
                            UserHabitService.newUserHabit(
                                    "",
                                    "story_unpayment_list_tab_view",
                                    SessionUtils.getUserId()));
                }
                if(position == 2){
                    UserHabitService.getInstance().trackHabit(
                            UserHabitService.newUserHabit(
                                    "",
                                    "story_finished_payment_list_tab_view",
                                    SessionUtils.getUserId()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only the underline's width is set here; its margins change only in onPageScrolled.
        updateTabLineWidth();
        tabAll.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Tab taps jump without animation; onPageSelected still runs and does the
                // highlight, the currentTab update and the logging.
                viewPager.setCurrentItem(0,false);
            }
        });
        tabWaitingPay.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                viewPager.setCurrentItem(1,false);
            }
        });
        tabPaid.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                viewPager.setCurrentItem(2,false);
            }
        });
    }

    private void updateTabLineWidth(){
        LinearLayout.LayoutParams cursor_lp = (LinearLayout.LayoutParams)tabLineView.getLayoutParams();
            // Integer third of the shared width: 1020 gives 340, and 1021 also gives 340.
            cursor_lp.width = tabWidth/3;
        tabLineView.setLayoutParams(cursor_lp);
    }

    private void resetTabSelection(){
        tabAll.setSelected(false);
        tabWaitingPay.setSelected(false);
        tabPaid.setSelected(false);
    }

    /**
     * Returns the fragments already built in initViews from the same list, so getItem never
     * creates a new page and getCount follows that list's size.
     */
    class OrderPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public OrderPagerAdapter(FragmentManager fm, List<Fragment> fragments){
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


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragments = null;
        tabViews = null;
    }

    @Override
    protected void trackPageView() {
        // Logs a view of the whole screen with the fixed id "2", separate from the per-tab events.
        UserHabitService.getInstance().trackHabit(
            UserHabitService.newUserHabit(
                "2",
                    "story_payment_shopping_view",
                SessionUtils.getUserId()
            ));
    }
}
