/*
 * Shows the lower part of a goods detail page as two tabs over a `ViewPager`: an HTML detail page
 * and a comment tab. Both child fragments get the goods id from this fragment's arguments, and the
 * comment tab also gets the name. Tab clicks jump the pager, page changes update which tab is
 * selected, and scroll offsets slide an indicator line that is half the tab area wide.
 * `setDetailContent` and `setPropertiesView` pass content to the child fragments once they exist.
 */
package com.caldevio.kada.store.ui.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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

public class StoreDetailBottomFragment extends TitleBasedFragment {

    TextView commentTab;
    View bookDetailTab;
    ViewPager viewPager;

    String goodId;
    String goodName;
    private ImageView tabLine;
    private List<Fragment> fragments = new ArrayList<>();
    private List<View> tabViews = new ArrayList<>();
    private int currentPage;
    private int tabWidth;
    private DetailPagerAdapter pagerAdapter;

    private StoreDetailH5Fragment h5Fragment;
    private StoreDetailPropertiesFragment propertiesFragment;
    /**
     * Read from the arguments. When it is 0 or below, the comment tab label shows no count.
     */
    int commentCount;
    int paddingLeft;
    int paddingRight;

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        setContentLayout(R.layout.fragment_detail_bottom);
        if (getArguments() != null) {
            goodId = getArguments().getString("goodId");
            goodName = getArguments().getString("goodName");
            commentCount = getArguments().getInt("commentCount");
        }
        // Without a goods id, no views, pager or child fragments are set up, so the two setters
        // further down do nothing.
        if (goodId != null) {
            initViews();
        }
    }

    void initViews() {
        setTitleBarType(0);
        paddingLeft = getResources().getDimensionPixelOffset(R.dimen.store_inner_padding_left);
        paddingRight = getResources().getDimensionPixelOffset(R.dimen.store_inner_padding_right);
        // The tab area is the screen width minus both inner paddings, and each of the two tabs,
        // like the indicator line, takes half of it.
        tabWidth = ScreenUtils.getScreenWidth(KaDaApplication.getInstance()) - paddingLeft - paddingRight;
        bookDetailTab = findView(R.id.btn_book_detail);
        commentTab = (TextView) findView(R.id.btn_comment);
        if(commentCount<=0) {
            commentTab.setText("评论");
        } else {
            commentTab.setText("评论("+commentCount+")");
        }
        tabViews.add(bookDetailTab);
        tabViews.add(commentTab);
        viewPager = (ViewPager) findView(R.id.viewpager);
        // With only two pages, a limit of 1 keeps both child fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(1);
        tabLine = (ImageView) findView(R.id.id_tab_line_iv);
        setupViewPager();
        updateTabLineWidth();
    }

    void setupViewPager() {
        h5Fragment = new StoreDetailH5Fragment();
        Bundle params = new Bundle();
        params.putString("goodId",goodId);
        h5Fragment.setArguments(params);
        propertiesFragment = new StoreDetailPropertiesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("goodId", goodId);
        bundle.putString("goodName", goodName);
        propertiesFragment.setArguments(bundle);
        fragments.add(h5Fragment);
        fragments.add(propertiesFragment);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // slide the indicator line under the tabs while paging
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                if (currentPage == i) {
                    // The left margin is offset times half the tab width, plus the current page's
                    // slot, plus the left padding. For example, with `tabWidth` 1000 and
                    // `paddingLeft` 20, moving from page 0 halfway to page 1 gives 0.5*500 + 0 +
                    // 20 = 270.
                    lp.leftMargin = (int) (v * (tabWidth * 1.0 / 2) + currentPage * (tabWidth / 2)) + paddingLeft;
                } else if (currentPage >= i + 1) {
                    // This branch handles dragging back toward the previous page. With the same
                    // numbers, on page 1 with i=0 and v=0.25, it gives -0.75*500 + 500 + 20 = 145,
                    // so the line moves left as the offset falls.
                    lp.leftMargin = (int) (-(1 - v) * (tabWidth * 1.0 / 2) + currentPage * (tabWidth / 2)) + paddingLeft;
                }
                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int i) {
                resetTabSelection();
                // Page index and tab index match because `tabViews` and `fragments` were both
                // filled in the order detail, then comment.
                tabViews.get(i).setSelected(true);
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        bookDetailTab.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                viewPager.setCurrentItem(0, false);
            }
        });
        commentTab.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The event value joins goods id and name with a comma, and it is recorded before
                // the pager jumps to the comment page without animation.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(goodId + "," + goodName, "goods_detail_page_click_to_comment",SessionUtils.getSessionId()));
                viewPager.setCurrentItem(1, false);
            }
        });
        pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // `currentPage` is still 0 at this point, so the pager opens on the detail tab, matching
        // the tab that `updateTabLineWidth` marks as selected.
        viewPager.setCurrentItem(currentPage, false);
    }

    private void updateTabLineWidth() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        lp.width = tabWidth / 2;
        tabLine.setLayoutParams(lp);
        bookDetailTab.setSelected(true);
    }

    private void resetTabSelection() {
        bookDetailTab.setSelected(false);
        commentTab.setSelected(false);
    }
    public void setDetailContent(String content) {
        // Both setters do nothing if called before `setupViewPager` or after `onDestroyView` has
        // cleared the child fragment references.
        if (h5Fragment != null) {
            h5Fragment.loadHtml(content);
        }
    }

    public void setPropertiesView(ViewGroup view) {
        if (propertiesFragment != null) {
            propertiesFragment.setContainer(view);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragments=null;
        h5Fragment=null;
        propertiesFragment=null;
    }

    /**
     * Serves the fragments in the list it was given, so the page order is the order in which
     * `setupViewPager` added them.
     */
    class DetailPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public DetailPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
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
