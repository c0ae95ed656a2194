/*
 * Hosts a two-page bookshelf in a ViewPager, with favorites at index 0 and downloads at index 1,
 * and one tab button for each page. Each button logs a usage event and then switches the pager to
 * its page. When the page changes, the pager listener updates which button shows as selected. The
 * adapter holds the same list object as the fragment, so the pages only exist once that list is
 * filled and the adapter is notified.
 */
package com.caldevio.kada.main.ui.bookshelf;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;

public class BookShelfFragment extends TitleBasedFragment {

    ViewPager viewPager;
    Button collectionButton;
    Button downloadButton;
    private FavoriteFragment favoriteFragment;
    private DownloadFragment downloadFragment;
    /**
     * The pager adapter holds this same list. Its order sets the page indices that the buttons and
     * onPageSelected rely on: 0 is favorites and 1 is downloads.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private BookShelfPagerAdapter pagerAdapter;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentLayout(R.layout.fragment_bookshelf);
        initViews();
    }

    void initViews() {
        setBackgroundResource(R.drawable.bg_login);
        setTitle("我的书架");
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter is built while the list is still empty, so at this point getCount reports
        // zero pages.
        pagerAdapter = new BookShelfPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        favoriteFragment = new FavoriteFragment();
        downloadFragment = new DownloadFragment();
        this.fragments.add(favoriteFragment);
        this.fragments.add(downloadFragment);
        // Needed because getCount reads the shared list. Without this call the pager would not
        // pick up the two fragments added above.
        pagerAdapter.notifyDataSetChanged();

        collectionButton = (Button) findViewById(R.id.tab_btn_collection);
        downloadButton = (Button) findViewById(R.id.tab_btn_download);

        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_bookshelf_page_favorite", SessionUtils.getSessionId()));
                viewPager.setCurrentItem(0);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("","user_bookshelf_page_offline_download", SessionUtils.getSessionId()));
                viewPager.setCurrentItem(1);
            }
        });
        // The page listener is attached only below, so the starting tab state is set here by hand.
        collectionButton.setSelected(true);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 selects the download tab. With two pages, that can
                // only be position 1.
                if(position == 0) {
                    collectionButton.setSelected(true);
                    downloadButton.setSelected(false);
                } else {
                    collectionButton.setSelected(false);
                    downloadButton.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves pages straight from the list it was given. Since it keeps the caller's list object,
     * changes to that list show up after notifyDataSetChanged.
     */
    class BookShelfPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public BookShelfPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its FragmentManager has no fragment yet
            // for the position, so each list entry is used when its page is first created.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }


}
