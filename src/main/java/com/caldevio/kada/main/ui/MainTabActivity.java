/*
 * Hosts the main screen: a ViewPager of five tab fragments, driven by a custom tab bar, whose
 * lifecycle events are forwarded to LifecycleDispatcher. onCreate clears the preloaded drawable
 * caches of Resources on a ThreadPool thread while the layout is built. initViews creates the
 * fragments in page order, links tab clicks and page changes to selectTab and swaps in a 300 ms
 * scroller by reflection. Both tab clicks and page selections go through selectTab, which keeps
 * the pager page, currentTab and the highlighted tab in step.
 */
package com.caldevio.kada.main.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.LongSparseArray;
import android.support.v4.view.ViewPager;

import com.caldevio.kada.LifecycleDispatcher;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.app.BaseFragmentActivityG;
import com.caldevio.kada.android.library.views.FixedSpeedScroller;
import com.caldevio.kada.main.ui.actionbar.ActionBarCustomTab;
import com.caldevio.kada.main.ui.actionbar.TabItem;
import com.caldevio.kada.main.ui.book.MainFragment;
import com.caldevio.kada.main.ui.child.UserHomeFragment;
import com.caldevio.kada.main.ui.parent.ParentFragment;
import com.caldevio.kada.main.ui.search.SearchFragment;
import com.caldevio.kada.main.ui.story.ListenFragment2;
import com.caldevio.kada.main.ui.story.StoryFragment;
import com.caldevio.kada.main.utils.ThreadPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends BaseFragmentActivityG {

    public ListenFragment2 listenFragment;
    ActionBarCustomTab tabBar;
    TabViewPager viewPager;
    FixedSpeedScroller tabScroller;
    private UserHomeFragment userHomeFragment;
    private MainFragment bookFragment;
    private ParentFragment parentFragment;
    private SearchFragment searchFragment;
    private StoryFragment storyFragment ;
    int currentTab;

    /**
     * CLEAR_TOP finishes any activities above an existing instance of this screen in the task
     * before bringing it forward.
     */
    public static final void start(Context context){
        Intent intent =new Intent(context,MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on a pool thread at the same time as the view setup below.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                clearPreloadedDrawables();
            }
        });
        // Runs before setContentView. commitAllowingStateLoss does not throw if the instance state
        // has already been saved.
        removeStaleFragments();
        setContentView(R.layout.activity_main_tab);
        initViews();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected int getContainerId() {
        return R.id.fragment_container;
    }

    /**
     * The order in which fragments are added fixes the page indices: 0 user home, 1 story, 2
     * books, 3 search, 4 parent. TabItem.fromIndex in selectTab maps the same indices back to
     * tabs.
     */
    void initViews() {
        viewPager = (TabViewPager) findViewById(R.id.view_pager);
        tabBar = (ActionBarCustomTab) findViewById(R.id.custom_tab);
        tabBar.addTabs(getLayoutInflater(), TabItem.BOOKS);
        tabBar.setTabClickListener(tabClickListener);
        userHomeFragment = UserHomeFragment.newInstance(null);
        listenFragment = ListenFragment2.newInstance((Bundle)null);
        bookFragment = MainFragment.newInstance((Bundle)null);
        searchFragment = SearchFragment.newInstance(null);
        parentFragment = ParentFragment.newInstance(null);
        storyFragment = new StoryFragment();
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(userHomeFragment);
        adapter.addFragment(storyFragment);
        adapter.addFragment(bookFragment);
        adapter.addFragment(searchFragment);
        adapter.addFragment(parentFragment);
        viewPager.setFragmentManager(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The fragments are added before setAdapter, so the pager sees all five pages when it
        // first reads getCount.
        viewPager.setAdapter(adapter);
        viewPager.setCanScroll(false);
        // With two offscreen pages kept on each side, starting at page 2 keeps all five fragments
        // alive: pages 0 to 4.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(2);
        installTabScroller();
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            selectTab(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Jumps to the page without animation. When called from onPageSelected the pager is already on
     * that page, so the call does not select it again and does not recurse.
     */
    void selectTab(int position) {
        viewPager.setCurrentItem(position, false);
        currentTab = position;
        tabBar.selectTab(TabItem.fromIndex(position));

    }

    ActionBarCustomTab.OnTabClickListener tabClickListener = new ActionBarCustomTab.OnTabClickListener() {
        @Override
        public void onClick(TabItem item) {
            if (MainTabActivity.this.tabScroller != null) {
                // tabScroller is null when installTabScroller failed, so the duration is set only
                // after a successful install.
                MainTabActivity.this.tabScroller.setScrollDuration(300);
            }
            selectTab(item.index);
        }
    };


    /**
     * Replaces the private mScroller field of ViewPager with a FixedSpeedScroller set to 300 ms.
     * Any failure is swallowed, which leaves the default scroller and a null tabScroller.
     */
    private void installTabScroller() {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            tabScroller = new FixedSpeedScroller(viewPager.getContext());
            tabScroller.setScrollDuration(300);
            scroller.set(viewPager, tabScroller);
        } catch (NoSuchFieldException e) {
            // Do nothing!
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (Throwable t) {
            // Do nothing!
        }
    }

    private void removeStaleFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (TabItem item : TabItem.values()) {
            Fragment f = fm.findFragmentByTag(item.toString());
            if (f != null) {

            }
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * From Jelly Bean MR2, when the static field holds an array of LongSparseArray, each non-null
     * entry is cleared. Otherwise a single LongSparseArray is cleared. Any reflection error is
     * swallowed, and before Jelly Bean nothing happens.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void clearPreloadedDrawables() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                final Field sPreloadedDrawablesField = Resources.class.getDeclaredField("sPreloadedDrawables");
                sPreloadedDrawablesField.setAccessible(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && sPreloadedDrawablesField.get(Resources.class) instanceof LongSparseArray[]) {
                    final LongSparseArray<Drawable.ConstantState>[] sPreloadedDrawables = (LongSparseArray<Drawable.ConstantState>[]) sPreloadedDrawablesField.get(Resources.class);
                    for (LongSparseArray<Drawable.ConstantState> a : sPreloadedDrawables) {
                        if (a != null)
                            a.clear();
                    }
                } else if (sPreloadedDrawablesField.get(Resources.class) instanceof LongSparseArray) {
                    final LongSparseArray<Drawable.ConstantState> sPreloadedDrawables = (LongSparseArray<Drawable.ConstantState>) sPreloadedDrawablesField.get(Resources.class);
                    if (sPreloadedDrawables != null)
                        sPreloadedDrawables.clear();
                }
            } catch (Throwable t) {
                // reflection may fail :(
            }
        }
    }

    /**
     * Returns the instances built in initViews by position; FragmentPagerAdapter asks getItem only
     * when the fragment manager holds no fragment for that page.
     */
    public class TabFragmentAdapter extends FragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        List<Fragment> fragments = new ArrayList<Fragment>();

        public void addFragment(Fragment f) {
            fragments.add(f);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    /**
     * Each lifecycle override calls super first and then tells LifecycleDispatcher about the same
     * event.
     */
    @Override
    public void onPause() {
        super.onPause();
        LifecycleDispatcher.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LifecycleDispatcher.getInstance().onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        LifecycleDispatcher.getInstance().onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        LifecycleDispatcher.getInstance().onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LifecycleDispatcher.getInstance().onDestroy();
    }


}
