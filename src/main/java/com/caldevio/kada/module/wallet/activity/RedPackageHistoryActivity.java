/*
 * Shows two swipeable pages of RedPackageHistoryFragment under a title bar, with a tab strip above
 * them that follows the pager. doInitView fills the shared fragmentList and hands it to
 * RedPackageHistoryAdapter. It attaches that adapter to the ViewPager and only then builds the tab
 * strip and binds it to the pager. Tapping a tab moves the pager to that page and logs a usage
 * event naming the tab. The title bar's left button closes the screen.
 */
package com.caldevio.kada.module.wallet.activity;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.base.BaseFragmentActivity;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.magicindicator.ScaleTransitionPagerTitleView;
import com.caldevio.kada.module.wallet.fragment.RedPackageHistoryFragment;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class RedPackageHistoryActivity extends BaseFragmentActivity {

    /**
     * Filled from the layout by RedPackageHistoryActivity_ViewBinding; each of the three views
     * must exist in activity_red_package_history with the declared type, or binding throws.
     */
    @BindView(R.id.vp_red_package_history)
    ViewPager vpRedPackageHistory;
    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.magicIndicatorView)
    MagicIndicator magicIndicatorView;

    /**
     * Shared with the adapter by reference: position 0 backs the first tab and position 1 the
     * second, matching the fixed count of 2 in the tab strip.
     */
    private List<BaseFragment> fragmentList;

    @Override
    public void doInitView() {
        super.doInitView();
        // From KitKat on, the title bar is padded down by the status bar height so its content
        // starts below the status bar area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBarView.setPadding(0, LocalDisplay.getStatusBarHeight(), 0, 0);
        }
        titleBarView.setTitle("历史红包");

        // Created on first use; the two adds below append to whatever the list already holds.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        // Index 0 feeds the first tab and index 1 the second; both pages use the same fragment
        // class.
        fragmentList.add(new RedPackageHistoryFragment());
        fragmentList.add(new RedPackageHistoryFragment());

        // The adapter keeps this same list instance, so its page count is the list's size at the
        // time it is asked.
        RedPackageHistoryAdapter redPackageHistoryAdapter = new RedPackageHistoryAdapter(getSupportFragmentManager(), fragmentList);
        vpRedPackageHistory.setAdapter(redPackageHistoryAdapter);

        // Must come after setAdapter, because the tab strip is bound to this pager and follows its
        // page changes.
        initCommonNavigator();
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        titleBarView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RedPackageHistoryActivity.this.finish();
            }
        });
    }

    /**
     * Builds the tab strip as a CommonNavigator with a fixed two-tab adapter, sets it on
     * magicIndicatorView and binds it to the ViewPager, so swiping moves the indicator and tab
     * taps move the pager.
     */
    private void initCommonNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.5f);
        CommonNavigatorAdapter commonNavigatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Hard-coded to match the two fragments added in doInitView; it does not read
                // fragmentList.
                return 2;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setId(R.id.tv_indicator);
                // Index 0 gets the first label and any other index the second; index is final so
                // the click listener below can capture it.
                simplePagerTitleView.setText(index == 0 ? "已使用 " : " 已过期");
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(AppUtils.getColor(R.color.color_A4A4A4));
                simplePagerTitleView.setSelectedColor(AppUtils.getColor(R.color.color_A4A4A4));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switches the pager to this tab's page, then logs used_packet_tab_click
                        // for index 0 or expired_packet_tab_click otherwise, stamped with the
                        // current time.
                        vpRedPackageHistory.setCurrentItem(index);
                        UserHabitService.getInstance().trackHabit(UserHabitService.
                                newUserHabit("", index == 0 ? "used_packet_tab_click" : "expired_packet_tab_click", TimeUtil.currentTime()));
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A fixed-size line in the selected-tab color, drawn under the current tab.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineWidth(90);
                indicator.setLineHeight(7);
                indicator.setColors(AppUtils.getColor(R.color.mother_tab_text_selected_color));
                return indicator;
            }
        };

        commonNavigator.setAdapter(commonNavigatorAdapter);
        magicIndicatorView.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicatorView, vpRedPackageHistory);
    }

    @Override
    protected int getFragmentContainerId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_red_package_history;
    }

    /**
     * Pager adapter over the activity's fragment list; as a FragmentStatePagerAdapter it may drop
     * a page's state when the page leaves the pager and ask getItem for it again later.
     */
    public class RedPackageHistoryAdapter extends FragmentStatePagerAdapter {

        private List<BaseFragment> fragmentList;

        RedPackageHistoryAdapter(FragmentManager fragmentManager, List<BaseFragment> fragmentList) {
            super(fragmentManager);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same list instance each time, calling onEnter with its position first; a
            // position outside the list throws IndexOutOfBoundsException.
            BaseFragment fragment = fragmentList.get(position);
            fragment.onEnter(position);
            return fragment;
        }

        @Override
        public int getCount() {
            // Follows the list's size, so the page count is whatever doInitView added.
            return fragmentList.size();
        }
    }
}
