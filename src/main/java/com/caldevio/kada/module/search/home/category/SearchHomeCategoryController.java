/*
 * Builds a two-tab category area for the search home: a title row, a ViewPager holding two
 * SearchHomeCategoryFragment pages, and a row of indicator dots. The constructor stores the
 * fragment manager and search origin, builds all three parts, and picks the starting tab from the
 * origin. Swipes and title taps both lead to switchToTab, which restyles the titles, moves the
 * pager, updates the dots and records a tracking event. loadData asks both pages to fetch their
 * items.
 */
package com.caldevio.kada.module.search.home.category;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.app.fragment.SimpleFragmentAdapter;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.module.search.SearchBaseController;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 搜索类别
 */

public class SearchHomeCategoryController extends SearchBaseController {
    /**
     * Tab titles in page order: index 0 pairs with the tab-type-1 fragment and index 1 with the
     * tab-type-2 fragment. Title taps are mapped back to a tab by comparing text against these
     * strings.
     */
    private static final String[] TAB_TITLES = new String[]{"\u7ed8\u672c\u5206\u7c7b",
            "\u542c\u4e66\u5206\u7c7b"};

    @BindView(R.id.search_home_category_title_layout)
    LinearLayout mTitleLayout;
    @BindView(R.id.search_home_category_content_vp)
    ViewPager mViewPager;
    @BindView(R.id.search_home_category_indicator_layout)
    LinearLayout mIndicatorLayout;

    private FragmentManager mFragmentManager;
    private SearchHomeCategoryFragment mBookCategoryFragment;
    private SearchHomeCategoryFragment mStoryCategoryFragment;
    private SimpleFragmentAdapter mFragmentAdapter;

    /**
     * Swipes arrive here, so swiping and tapping share the same tab logic.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            switchToTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Matches the tab by title text rather than by child position; a view whose text
            // equals neither title is ignored.
            if (v instanceof TextView) {
                CharSequence title = ((TextView) v).getText();
                if (title == null) {
                    return;
                }
                if (TAB_TITLES[0].equals(title.toString())) {
                    switchToTab(0);
                } else if (TAB_TITLES[1].equals(title.toString())) {
                    switchToTab(1);
                }
            }
        }
    };

    /**
     * fromType is stored before initView because the fragments and the starting tab both read it.
     */
    public SearchHomeCategoryController(Context context, FragmentManager fm, int fromType) {
        super(context);

        mFragmentManager = fm;
        this.searchFromType = fromType;

        // 初始化布局
        initView();
    }

    @Override
    public void onDestroy() {
        // Removing the pager listener stops later page changes from calling back into this
        // controller.
        super.onDestroy();

        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_home_category_controller;
    }

    public void initView() {
        // 初始化标题栏
        initTitleLayout();

        // 初始化ViewPager
        initViewPager();

        // 初始化主播图小圆点
        initIndicator();

        // 初始化默认tab位置
        if (searchFromType == 2 || searchFromType == 3) {
            // Origin 2 or 3 opens the first tab and origin 1 the second; any other value leaves
            // the pager on its default page with no title or dot styling applied.
            switchToTab(0);
        } else if (searchFromType == 1) {
            switchToTab(1);
        }
    }

    private void initTitleLayout() {
        mTitleLayout.removeAllViews();

        final int tabCount = TAB_TITLES.length;
        // Children alternate title and separator, so with two titles the row holds a title at 0, a
        // line at 1 and a title at 2. switchToTab relies on this layout when it reads titles at
        // index i*2.
        for (int i = 0; i < tabCount; i++) {
            // 间隔view
            if (i != 0) {
                // A 1dp by 15dp vertical line, with 6dp margins on each side, separates adjacent
                // titles.
                LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams(LocalDisplay.dp2px(1),
                        LocalDisplay.dp2px(15));
                viewLp.setMargins(LocalDisplay.dp2px(6), 0, LocalDisplay.dp2px(6), 0);
                View tabLineView = new View(context);
                tabLineView.setLayoutParams(viewLp);
                tabLineView.setBackgroundResource(R.color.text_color_4);

                mTitleLayout.addView(tabLineView);
            }

            // 标题文字
            TextView titleTv = new TextView(context);
            titleTv.setText(TAB_TITLES[i]);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleTv.setOnClickListener(mOnClickListener);

            mTitleLayout.addView(titleTv);
        }
    }

    /**
     * Both pages use the same fragment class and are told apart only by tab types 1 and 2. The
     * list order must match TAB_TITLES order.
     */
    private void initViewPager() {
        // book fragment
        mBookCategoryFragment = new SearchHomeCategoryFragment();
        mBookCategoryFragment.setParentController(this);
        mBookCategoryFragment.setSearchFromType(this.searchFromType);
        mBookCategoryFragment.setTabType(1);
        // story fragment
        mStoryCategoryFragment = new SearchHomeCategoryFragment();
        mStoryCategoryFragment.setParentController(this);
        mStoryCategoryFragment.setSearchFromType(this.searchFromType);
        mStoryCategoryFragment.setTabType(2);
        // list
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(mBookCategoryFragment);
        fragmentList.add(mStoryCategoryFragment);

        mFragmentAdapter = new SimpleFragmentAdapter(mFragmentManager, fragmentList);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    }

    private void initIndicator() {
        mIndicatorLayout.removeAllViews();

        final int count = TAB_TITLES.length;
        // Adds one 6dp square dot per tab with 6dp side margins; the dot images are set later by
        // switchToTab.
        for (int i = 0; i < count; i++) {
            int width = LocalDisplay.dp2px(6);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.leftMargin = width;
            params.rightMargin = width;

            ImageView imgView = new ImageView(this.context);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imgView.setLayoutParams(params);

            mIndicatorLayout.addView(imgView);
        }
    }

    /**
     * When the pager must move, this runs twice: the first call restyles titles and moves the
     * pager, and the re-entered call finds the pager already on tabPos, restyles again, then does
     * the dots and tracking. Tracking therefore fires once per switch. If the pager is already on
     * tabPos, every step runs in a single call.
     */
    private void switchToTab(int tabPos) {
        if (mViewPager == null) {
            return;
        }

        final int tabCount = TAB_TITLES.length;
        if (tabPos < 0 || tabPos > TAB_TITLES.length) {
            return;
        }

        // 标题的处理
        for (int i=0; i<tabCount; i++) {
            try {
                // Titles sit at even child indexes because separators fill the odd ones. A failed
                // cast or missing child is logged and ends the title loop.
                TextView titleView = (TextView) mTitleLayout.getChildAt(i * 2);
                if (i == tabPos) {
                    // The selected title gets its own color and 16dp text; the others get a second
                    // color and 14dp text.
                    titleView.setTextColor(AppUtils.getColor(R.color.color_03b2ff));
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                } else {
                    titleView.setTextColor(AppUtils.getColor(R.color.color_666666));
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
            } catch (Throwable tr) {
                LogHelper.printStackTrace(tr);
                break;
            }
        }

        // viewPager
        if (mViewPager.getCurrentItem() != tabPos) {
            // onPageSelected re-enters switchToTab for the new page and finishes the work there.
            mViewPager.setCurrentItem(tabPos);
            return;
        }

        // 标识
        for (int i=0; i<tabCount; i++) {
            ImageView imgView = (ImageView) mIndicatorLayout.getChildAt(i);
            if (i == tabPos) {
                imgView.setImageResource(R.drawable.ic_page_indicator_focused);
            } else {
                imgView.setImageResource(R.drawable.ic_page_indicator_gray);
            }
        }

        // 埋点
        int tabType = 1;
        if (searchFromType == 1) {
            tabType = 2;
        }
        int categoryType = (tabPos == 0) ? 2 : 1;
        String paramsStr = tabType + "," + categoryType;
        trackHabit(paramsStr, "search_page_change_category_type");
    }

    /**
     * Each page loads its own list; the fragment fields are null only before initViewPager has
     * run.
     */
    public void loadData() {
        if (mBookCategoryFragment != null) {
            mBookCategoryFragment.loadData();
        }
        if (mStoryCategoryFragment != null) {
            mStoryCategoryFragment.loadData();
        }
    }
}
