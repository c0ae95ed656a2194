/*
 * Hosts a two-page story home screen: a ViewPager over two child fragments, with two tab labels, a
 * search bar, a download button and a back-to-top button above it. onFragmentCreated reads the
 * red-dot flag from the arguments, then initViews builds everything in one pass. The first page
 * reports its scroll state through a listener that shows, hides or animates the back-to-top
 * button, while page selection keeps the tab highlight, that button and currentTab in step. When
 * the red-dot flag is set, a guide dialog is posted after a delay, and later switches to page 1
 * play an audio tip until one playback completes. A TabSwitchEvent from the event bus moves the
 * pager to page 1, and trackPageView reports the current page.
 */
package com.caldevio.kada.main.ui.story;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.caldevio.core.model.PopularKeywordsVO;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.event.TabSwitchEvent;
import com.caldevio.kada.main.common.FragmentNavigator;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.playback.AudioPlayer;
import com.caldevio.kada.main.ui.activity.SearchActivity;
import com.caldevio.kada.main.ui.bookshelf.DownloadListFragment;
import com.caldevio.kada.main.ui.dialog.StoryGuideDialog;
import com.caldevio.kada.main.ui.search.SearchFragment;
import com.caldevio.kada.main.utils.FileUtils2;
import com.caldevio.kada.main.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryFragment2 extends TitleBasedFragment {

    ViewPager viewPager;
    /**
     * The adapter holds this same list by reference, so pages added here appear in the pager only
     * after notifyDataSetChanged.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TestFragment fragment1;
    private TestFragment2 fragment2;
    private FragmentAdapter pagerAdapter;
    FrameLayout searchLayout;

    TextView searchText;
    /**
     * Set from the arguments and cleared only when the audio tip finishes, so it also gates
     * replays of the tip.
     */
    boolean hasRedDot;

    /**
     * Stays null until the delayed runnable in initViews runs; onPageSelected plays the tip only
     * after the dialog exists and has been closed.
     */
    private StoryGuideDialog guideDialog;

    ImageView fab;
    View btnDownload;
    ImageView newIcon;
    AudioPlayer audioPlayer;
    TextView tabCollection;
    TextView tabDownload;
    /**
     * Built on the first back-to-top request and reused after that, so its start values are the
     * ones read on that first call.
     */
    AnimatorSet animatorSet;
    /**
     * Set only in onPageSelected and otherwise keeps its default of 0, so trackPageView reports
     * the first page until another page is selected.
     */
    int currentTab ;

    /**
     * With null extras no arguments are set, and onFragmentCreated then treats the red-dot flag as
     * false.
     */
    public static StoryFragment2 newInstance(Bundle extras) {
        StoryFragment2 storyFragment = new StoryFragment2();
        if (extras != null) {
            storyFragment.setArguments(extras);
        }
        return storyFragment;
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        if (getArguments() != null) {
            hasRedDot = getArguments().getBoolean("isStoryTabHasRedDot");
        } else {
            hasRedDot = false;
        }
        // The layout must be set before initViews, because every findViewById there reads from it.
        setContentView(R.layout.fragment_story);
        initViews();
        // Any TabSwitchEvent posted while this subscription is registered moves the pager to page
        // 1.
        EventBus.subscribe(this, new EventListener() {
            public void onEvent(TabSwitchEvent event) {
                if(viewPager!=null) {
                    viewPager.setCurrentItem(1);
                }
            }
        }).register();
    }

    void initViews() {
        // Leaves room at the bottom equal to the small tab bar height, so content is not hidden
        // behind the tab bar.
        setBottomPadding(KaDaApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.tab_activity_bottom_small_height));
        newIcon = (ImageView) findViewById(R.id.iv_new);
        btnDownload = findViewById(R.id.btn_download);
        searchLayout = (FrameLayout) findViewById(R.id.fl_search);
        searchText = (TextView) findViewById(R.id.explore_titlebar_search_tv);
        // The cached popular keywords for type 1 supply the hint: the first keyword is shown, and
        // a null or empty list falls back to a fixed hint.
        List<PopularKeywordsVO> searchWords = FileUtils2.loadJson(SearchFragment.getKeywordPath(1), new TypeToken<List<PopularKeywordsVO>>() {
        });
        if(searchWords!=null&&searchWords.size()>0){
            searchText.setText(searchWords.get(0).getKeyWords());
        }else{
            searchText.setText("搜索听书");
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter gets the list while it is still empty; because the page count changes after
        // setAdapter, notifyDataSetChanged below is required.
        pagerAdapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        fragment1 = new TestFragment();
        fragment2 = new TestFragment2();
        fragments.add(fragment1);
        fragments.add(fragment2);
        pagerAdapter.notifyDataSetChanged();
        // fab is only assigned near the end of initViews, so the show and hide callbacks check for
        // null in case they arrive earlier.
        fragment1.setScrollListener(new TestFragment.ScrollListener() {
            @Override
            public void onShowFab() {
                if (fab != null) {
                    fab.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideFab() {
                if (fab != null) {
                    fab.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBackTopAnimate() {
                if (animatorSet == null) {
                    animatorSet = new AnimatorSet();
                    // Moves the button from its layout top to y = 0 while fading alpha from 1 to
                    // 0.1, both over 600 ms.
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(fab, "y", fab.getTop(), 0);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(fab, "alpha", 1, 0.1f);
                    animatorSet.playTogether(translationY, alpha);
                    animatorSet.setDuration(600);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            fab.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.youyu_stop));
                            fab.setTranslationY(0);
                            fab.setAlpha(1f);
                            fab.setVisibility(View.GONE);
                            if(fragment1!=null){
                                fragment1.onFabAnimationEnd();
                            }
                        }
                    });
                }
                animatorSet.start();
            }
        });

        tabCollection = (TextView) findViewById(R.id.tab_btn_collection);
        tabDownload = (TextView) findViewById(R.id.tab_btn_download);
        btnDownload.setOnClickListener(new KaDaApplication.SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Describes the download list screen that FragmentNavigator opens below; the click
                // is recorded as a habit first.
                DownloadListFragment.DownloadListState downloadListState =
                        new DownloadListFragment.DownloadListState(2, null);
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("" , "story_home_download_click" , SessionUtils.getTimestamp()));
                FragmentNavigator.launchFragment(DownloadListFragment.class, downloadListState, true);
            }
        });

        tabCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("" , "story_home_subscribed_click" , SessionUtils.getTimestamp()));
                viewPager.setCurrentItem(0);
            }
        });
        tabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("" , "story_home_all_click" , SessionUtils.getTimestamp()));
                viewPager.setCurrentItem(1);
            }
        });
        // The first tab is marked selected right away; the pager is moved to page 0 on the handler
        // 50 ms later.
        tabCollection.setSelected(true);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
            }
        }, 50);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On page 0 the back-to-top button is visible only if the first page reports it is
                // scrolled down.
                if (position == 0) {
                    currentTab = 0 ;
                    tabCollection.setSelected(true);
                    tabDownload.setSelected(false);
                    tabCollection.setBackgroundResource(R.drawable.icon_tab_subscribe);
                    tabDownload.setBackgroundDrawable(null);
                    if(fragment1!=null&&fragment1.isScrolledDown()){
                        fab.setVisibility(View.VISIBLE);
                    }else{
                        fab.setVisibility(View.GONE);
                    }
                } else {
                    currentTab = 1 ;
                    // The tip needs three things: the red-dot flag still set, the guide dialog
                    // already created, and that dialog closed. Until a playback completes and
                    // clears the flag, each selection of page 1 plays it again.
                    if (hasRedDot && guideDialog != null && !guideDialog.isShowing()) {
                        newIcon.setVisibility(View.GONE);
                        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "story_home_all_click_audio_tip_view", SessionUtils.getTimestamp()));
                        playTabTip();
                    }
                    tabCollection.setSelected(false);
                    tabDownload.setSelected(true);
                    tabDownload.setBackgroundResource(R.drawable.icon_tab_subscribe);
                    tabCollection.setBackgroundDrawable(null);
                    // Page 1 never shows the back-to-top button.
                    fab.setVisibility(View.GONE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("", "story_home_page_search", SessionUtils.getTimestamp()));
                SearchActivity.start(getHostActivity(),SearchActivity.TYPE_STORY);
            }
        });

        // With a red dot, the new icon is shown now and the guide dialog is built and shown 500 ms
        // later on the handler.
        if (hasRedDot) {
            newIcon.setVisibility(View.VISIBLE);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideDialog = new StoryGuideDialog(getHostActivity());
                    guideDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm view must carry an Integer tag, and that value is used
                            // as the page index.
                            int index = (Integer) v.getTag();
                            viewPager.setCurrentItem(index);
                        }
                    });
                    guideDialog.show();
                }
            }, 500);
        }

        // Pressing the button swaps in the moving drawable and asks the first page to scroll to
        // the top.
        fab = (ImageView) findViewById(R.id.fab);
        fab.setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("" , "story_home_subscribed_backtop_click" , SessionUtils.getTimestamp()));
                fab.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.youyu_move));
                if (fragment1 != null) {
                    fragment1.scrollToTop();
                }
            }
        });


    }

    //播放语音提示音
    void playTabTip() {
        // Creates one player and reuses it for later tips. Completion stops the player and clears
        // the red-dot flag so the tip does not replay; errors are ignored and leave the flag set.
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
            audioPlayer.setListener(new AudioPlayer.AudioTipListener() {
                @Override
                public void onError(AudioPlayer player) {

                }

                @Override
                public void onComplete(AudioPlayer player) {
                    player.stop();
                    hasRedDot = false;
                }
            });
        }
        // Builds an android.resource URI from the package name and a numeric resource id.
        audioPlayer.play(KaDaApplication.getInstance(), Uri.parse("android.resource://" +
                KaDaApplication.getInstance().getPackageName() + "/2131230735"));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player and drops the reference, so a new view creates a fresh player on its
        // next tip.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Override
    protected void trackPageView() {
        // Reports "1" for page 0 and "2" for any other page, under the same event name.
        if(currentTab==0){
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("1" , "story_home_view" , SessionUtils.getTimestamp()));
        }else{
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("2" , "story_home_view" , SessionUtils.getTimestamp()));
        }
    }

    /**
     * Reads the shared page list on every call, so getCount always matches its current size.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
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
