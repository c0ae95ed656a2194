/*
 * Shows the member's orders in a five-page ViewPager, with one StoreOrderItemFragment per status
 * (all, awaiting payment, awaiting shipment, shipped, waiting for comment), a row of five tab
 * views and a sliding underline. setParams may pick the starting page, as an Integer, before
 * creation. initView then reads the paddings and screen width to get itemWidth, finds the views,
 * builds the pages in initTabs and sizes the underline to one fifth of itemWidth. While the pager
 * scrolls, onPageScrolled moves the underline's left margin between tab slots, and onPageSelected
 * updates the selected tab and currentPage. The tab list, the page list and the indexes passed to
 * setCurrentItem all follow the same order.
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

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreOrderListFragment extends TitleBasedFragment {


    View totalTab;
    View waitPayTab;
    View waitShipTab;
    View shippedTab;
    View doneTab;

    ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private OrderListPagerAdapter pagerAdapter;

    private StoreOrderItemFragment allFragment;
    private StoreOrderItemFragment awaitPayFragment;
    private StoreOrderItemFragment awaitShipFragment;
    private StoreOrderItemFragment shippedFragment;
    private StoreOrderItemFragment waitCommentFragment;

    /**
     * Index of the selected page, 0 to 4. It sets the first page shown and is the reference point
     * for the underline offset while scrolling.
     */
    private int currentPage;
    int paddingLeft;
    int paddingRight;
    /**
     * Screen width minus both side paddings; each of the five tabs gets a fifth of it.
     */
    private int itemWidth;

    private ImageView tabLine;

    private List<View> tabViews = new ArrayList<>();

    @Override
    public void setParams(Object extra) {
        super.setParams(extra);
        // Only an Integer sets the starting page. It is later used as an index into tabViews, so
        // it must lie in 0 to 4.
        if (extra != null && extra instanceof Integer) {
            currentPage = (Integer) extra;
        }
    }

    @Override
    protected void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        setContentView(R.layout.fragment_order_list);
        initView();
    }

    void initView() {
        setPageBackgroundColor(0);
        setTitle("我的订单列表");
        paddingLeft = getResources().getDimensionPixelOffset(R.dimen.store_inner_padding_left);
        paddingRight = getResources().getDimensionPixelOffset(R.dimen.store_inner_padding_right);
        // For a 1080-pixel screen with 30-pixel paddings on each side, itemWidth is 1020 and each
        // tab slot is 204 pixels wide.
        itemWidth = ScreenUtils.getScreenWidth(KaDaApplication.getAppContext()) - paddingLeft - paddingRight;
        totalTab = findViewById(R.id.btn_total);
        waitPayTab = findViewById(R.id.btn_wait_pay);
        waitShipTab = findViewById(R.id.btn_wait_shipped);
        shippedTab = findViewById(R.id.btn_shipped);
        doneTab = findViewById(R.id.btn_done);
        tabViews.add(totalTab);
        tabViews.add(waitPayTab);
        tabViews.add(waitShipTab);
        tabViews.add(shippedTab);
        tabViews.add(doneTab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Retains one page on each side of the current one.
        viewPager.setOffscreenPageLimit(1);
        tabLine = (ImageView) findViewById(R.id.id_tab_line_iv);
        initTabs();
        // Runs after initTabs; both rely on tabLine, which is looked up just before.
        updateTabLineWidth();
    }


    void initTabs() {
        allFragment = createItemFragment(StoreOrderItemFragment.STATUS_ALL);
        awaitPayFragment = createItemFragment(StoreOrderItemFragment.STATUS_AWAIT_PAY);
        awaitShipFragment = createItemFragment(StoreOrderItemFragment.STATUS_AWAIT_SHIP);
        shippedFragment = createItemFragment(StoreOrderItemFragment.STATUS_SHIPPED);
        // The fifth page lists orders waiting for a comment and is reached through doneTab.
        waitCommentFragment = createItemFragment(StoreOrderItemFragment.STATUS_WAIT_COMMENT);
        fragments.add(allFragment);
        fragments.add(awaitPayFragment);
        fragments.add(awaitShipFragment);
        fragments.add(shippedFragment);
        fragments.add(waitCommentFragment);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                // When the drag starts from the current page, position equals currentPage and the
                // line moves right by positionOffset of a slot. With a 204-pixel slot, currentPage
                // 1, offset 0.5 and paddingLeft 30, the margin is 102 + 204 + 30 = 336.
                if (currentPage == position) {
                    lp.leftMargin = (int) (positionOffset * (itemWidth * 1.0 / 5) + currentPage
                            * (itemWidth / 5)) + paddingLeft;
                } else if (currentPage >= position + 1) {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (itemWidth * 1.0 / 5) + currentPage
                            * (itemWidth / 5)) + paddingLeft;
                }
                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Clears every tab and then selects the one at the new position, so exactly one
                // tab stays selected.
                resetTabs();
                tabViews.get(position).setSelected(true);
                // Updated only on selection, so during the next drag the underline offsets are
                // measured from this page.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        totalTab.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The false argument switches pages without the smooth-scroll animation.
                viewPager.setCurrentItem(0, false);
            }
        });

        waitPayTab.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                viewPager.setCurrentItem(1, false);
            }
        });
        waitShipTab.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                viewPager.setCurrentItem(2, false);
            }
        });
        shippedTab.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                viewPager.setCurrentItem(3, false);
            }
        });
        doneTab.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Only this tab records a habit event before switching.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "order_list_page_wait_for_comment", SessionUtils.getSessionId()));
                viewPager.setCurrentItem(4, false);
            }
        });
        pagerAdapter = new OrderListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Shows the page chosen in setParams, 0 by default, without animation; the matching tab is
        // then marked selected by hand.
        viewPager.setCurrentItem(currentPage, false);
        resetTabs();
        tabViews.get(currentPage).setSelected(true);
    }

    private void updateTabLineWidth() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        // Integer division: an itemWidth of 1020 pixels gives a 204-pixel line.
        lp.width = itemWidth / 5;
        tabLine.setLayoutParams(lp);
    }

    private void resetTabs() {
        totalTab.setSelected(false);
        waitPayTab.setSelected(false);
        waitShipTab.setSelected(false);
        shippedTab.setSelected(false);
        doneTab.setSelected(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragments = null;
        tabViews = null;
    }

    /**
     * Passes the status through the "type" argument that StoreOrderItemFragment reads in
     * onCreateFragment.
     */
    StoreOrderItemFragment createItemFragment(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        return StoreOrderItemFragment.newInstance(bundle);
    }

    /**
     * Pages come straight from the shared fragments list, in tab order, so the count is always
     * that list's size.
     */
    class OrderListPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public OrderListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
