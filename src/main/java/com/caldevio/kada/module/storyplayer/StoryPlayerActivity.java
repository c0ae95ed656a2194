/*
 * Sits between the player views and a StoryPlayerPresenter. The static start methods pack the
 * extras into the intent; doInitData creates the presenter and hands it that intent, and from then
 * on taps go to the presenter and it calls back through the View methods. doInitView must run
 * before doInitListener and before any callback, because both use the views it finds. The fields
 * expectToPlay, isCollected and isSeeking hold the state the button handlers read, and the
 * callbacks update them. Callbacks that may come from other threads change their views through
 * runOnUiThread.
 */
package com.caldevio.kada.module.storyplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.FavoriteService;
import com.caldevio.kada.R;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.manager.PermissionManager;
import com.caldevio.kada.main.ui.adapter.ViewpagerAdapter;
import com.caldevio.kada.module.storyplayer.adapter.CollectionInsidePlayListAdapter;
import com.caldevio.kada.module.storyplayer.adapter.StoryListAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * The story player screen: covers of the play list in a pager, the page's story list and the
 * collection's inside list, play controls with a progress bar, favourite, download, share, single
 * loop and report. The presenter does the work; this screen shows its state and passes on taps.
 */
public class StoryPlayerActivity extends BaseActivity implements StoryPlayerContract.View {

    /**
     * Passes no list, so needLoad becomes true and the story is fetched by id; the ext flag, start
     * position and collection status fall back to 0, 0 and -1.
     */
    public static void start(Context context, long storyId) {
        start(context, storyId, null, 0L);
    }

    public static void start(Context context, long storyId, List<StoryInfo> storyList) {
        start(context, storyId, storyList, 0L);
    }

    public static void start(Context context, long storyId, List<StoryInfo> storyList, long collectionExtFlag) {
        start(context, storyId, storyList, collectionExtFlag, 0L, -1);
    }

    /**
     * Without a story list the story is loaded by its id. A list's story starts at listenPosition
     * (ms); collectionStatus is the collection's (1 online, 0 offline, -1 unknown) for sharing.
     */
    public static void start(Context context, long storyId, List<StoryInfo> storyList, long collectionExtFlag,
                             long listenPosition, int collectionStatus) {
        Intent intent = new Intent(context, StoryPlayerActivity.class);
        // The presenter gets this intent in attachView, so these key strings must match the ones
        // it reads.
        intent.putExtra("listenPosition", listenPosition);
        intent.putExtra("collectionStatus", collectionStatus);
        intent.putExtra("storyId", storyId);
        // needLoad is true exactly when no list was given, which tells the presenter to fetch the
        // story by id.
        intent.putExtra("needLoad", storyList == null);
        if (storyList != null) {
            // The cast throws ClassCastException if the list's class is not Serializable; an
            // ArrayList works.
            intent.putExtra("storyListExtra", (Serializable) storyList);
        }
        intent.putExtra("collectionExtFlag", collectionExtFlag);
        open(context, intent);
    }

    /**
     * With startByIcon, back to the story that is playing (from the floating player icon).
     */
    public static void start(Context context, boolean startByIcon) {
        Intent intent = new Intent(context, StoryPlayerActivity.class);
        // Only startByIcon is set here; the id, list and position extras are left out.
        intent.putExtra("startByIcon", startByIcon);
        open(context, intent);
    }

    private static void open(Context context, Intent intent) {
        // A context that is not an Activity has no task to start in, so Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Set in doInitData. The lifecycle overrides check it for null, but the click and seek
     * listeners do not, so they depend on doInitData having run before any tap.
     */
    private StoryPlayerContract.Presenter presenter;
    /**
     * Tracks what was last asked for, not the player's actual state: startPlay, onPlayStart and
     * the tap handler set it, while onPlayPause leaves it unchanged.
     */
    private boolean expectToPlay = false;
    /**
     * Follows the play-mode button. A tap toggles it and tells the presenter; showSingleCircle
     * forces it on without telling the presenter.
     */
    private boolean singleCircle = false;
    private boolean isCollected = false;
    /**
     * True while a finger drags the seek bar; updateProgressBar checks it so that player updates
     * don't move the thumb away from the finger.
     */
    private boolean isSeeking = false;
    /**
     * The value from the last initProgressBar, in milliseconds as formatTime reads it;
     * updateProgressBar caps the bar's position at it.
     */
    private long duration;

    private TextView titleView;
    private ViewPager viewPager;
    private RecyclerView pageListView;
    private RecyclerView insideListView;
    private ImageView playControlView;
    private ImageView playModeView;
    private ImageView favorView;
    private ImageView downloadView;
    private SeekBar seekBar;
    private TextView playTimeView;
    private TextView wholeTimeView;
    private View loadingView;
    private View subscribeTipsView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_story_player;
    }

    /**
     * Looks up every view that the listeners and the presenter callbacks use, so it must run
     * before both.
     */
    @Override
    public void doInitView() {
        super.doInitView();
        titleView = (TextView) findViewById(R.id.title);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageListView = (RecyclerView) findViewById(R.id.recyclerView_first);
        insideListView = (RecyclerView) findViewById(R.id.recyclerView_second);
        playControlView = (ImageView) findViewById(R.id.play_control);
        playModeView = (ImageView) findViewById(R.id.play_mode);
        favorView = (ImageView) findViewById(R.id.favor);
        downloadView = (ImageView) findViewById(R.id.download);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        playTimeView = (TextView) findViewById(R.id.play_time);
        wholeTimeView = (TextView) findViewById(R.id.whole_time);
        loadingView = findViewById(R.id.loading);
        subscribeTipsView = findViewById(R.id.rl_subscribe_container);
        // Both lists scroll horizontally. The inside list and the subscribe tips start hidden
        // until the presenter asks to show them.
        pageListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        insideListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        insideListView.setVisibility(View.GONE);
        subscribeTipsView.setVisibility(View.GONE);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playControlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by expectToPlay, not by what the player reports; startPlay and pausePlay
                // each update the flag, the button and the presenter together.
                if (expectToPlay) {
                    pausePlay();
                } else {
                    startPlay();
                }
            }
        });
        findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.playPrevious();
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.playNext();
            }
        });
        playModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleCircle = !singleCircle;
                playModeView.setSelected(singleCircle);
                presenter.setSingleCircle(singleCircle);
            }
        });
        favorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the opposite of the current mark; isCollected changes only when the
                // presenter later calls onCollectionChanged.
                presenter.collect(!isCollected);
            }
        });
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.download();
            }
        });
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share();
            }
        });
        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.report();
            }
        });
        // One listener serves both the subscribe button and the close icon, and the presenter
        // tells them apart by view id.
        View.OnClickListener subscribeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.subscribe(v.getId());
            }
        };
        findViewById(R.id.tv_subscribe).setOnClickListener(subscribeListener);
        findViewById(R.id.iv_subscribe_close).setOnClickListener(subscribeListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags rewrite the time text here; updateProgressBar sets the text itself
                // when the player moves the bar.
                if (fromUser) {
                    playTimeView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                // Seeks only once, when the finger lifts, to a progress in milliseconds, because
                // initProgressBar set the bar's max from the duration.
                presenter.seekTo(seekBar.getProgress());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            /** The pager's copies at either end (ViewpagerAdapter wraps the list) stand for the last and the first story. */
            @Override
            public void onPageSelected(int position) {
                int count = viewPager.getAdapter().getCount();
                // With more than one story the pager has n + 2 pages, so the index is (position +
                // n - 1) % n. With 3 stories (count 5), positions 0, 1, 3 and 4 give indexes 2, 0,
                // 2 and 0.
                presenter.onPageSelected(count > 1 ? (position + count - 3) % (count - 2) : position);
            }

            /** Once a swipe has come to rest on a copy, the pager moves to the story's own page. */
            @Override
            public void onPageScrollStateChanged(int state) {
                int count = viewPager.getAdapter().getCount();
                int position = viewPager.getCurrentItem();
                // It waits for the pager to be idle so the jump does not cut a swipe short. With 3
                // stories, page 0 moves to 3 and page 4 moves to 1, with no animation; this fires
                // onPageSelected again with the same index the copy gave.
                if (state == ViewPager.SCROLL_STATE_IDLE && count > 1 && (position == 0 || position == count - 1)) {
                    viewPager.setCurrentItem(position == 0 ? count - 2 : 1, false);
                }
            }
        });
    }

    @Override
    public void doInitData() {
        super.doInitData();
        // The presenter is created here and not in a field initializer, so its callbacks only
        // arrive after doInitView has found the views.
        presenter = new StoryPlayerPresenter();
        presenter.attachView(this, getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter exists only once doInitData has run, so this call is skipped until then.
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled, and only the first result is checked; an empty
        // result array, as from a cancelled request, does nothing.
        if (requestCode == PermissionManager.TYPE_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && presenter != null) {
            presenter.onStoragePermitted();
        }
    }

    @Override
    public void finish() {
        // Tells the presenter before the activity finishes, on any path that goes through finish:
        // the back view, the system back action or the presenter itself.
        if (presenter != null) {
            presenter.onFinish();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            // Detaches before super.onDestroy so that later presenter callbacks don't reach a view
            // being torn down.
            presenter.detachView();
        }
        super.onDestroy();
    }

    private static String formatTime(long millis) {
        // Cuts down to whole seconds and turns negative values into 0, and never rolls minutes
        // over into hours, so 3725000 ms shows as "62:05".
        long seconds = Math.max(0, millis / 1000);
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean isExpectToPlay() {
        return expectToPlay;
    }

    @Override
    public void startPlay() {
        // Updates the flag and the button before the presenter starts, so the screen responds even
        // before the player does.
        expectToPlay = true;
        playControlView.setSelected(true);
        presenter.startPlay();
    }

    @Override
    public void pausePlay() {
        expectToPlay = false;
        playControlView.setSelected(false);
        presenter.pausePlay();
    }

    @Override
    public void showStoryTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void stopViewpagerAnim() {
        viewPager.clearAnimation();
    }

    /**
     * Nudges the pager towards the given page, hinting that the next story is there.
     */
    @Override
    public void startViewpagerAnim(int position) {
        // The index is a play list index, so pagerPosition converts it first; if the pager is
        // already on that page, no hint is shown.
        if (pagerPosition(position) == viewPager.getCurrentItem()) {
            return;
        }
        // Moves the pager left by a tenth of its width for 300 ms, then back once (REVERSE with
        // one repeat); a 1080 px wide pager moves 108 px.
        TranslateAnimation animation = new TranslateAnimation(0, -viewPager.getWidth() / 10f, 0, 0);
        animation.setDuration(300);
        animation.setRepeatMode(TranslateAnimation.REVERSE);
        animation.setRepeatCount(1);
        viewPager.startAnimation(animation);
    }

    @Override
    public void showCollectionInsideList() {
        setVisibilityOnUiThread(insideListView, View.VISIBLE);
    }

    @Override
    public void hideCollectionInsideList() {
        setVisibilityOnUiThread(insideListView, View.GONE);
    }

    @Override
    public void updateFavorAndDownload(long storyId) {
        // Both services are looked up by name on every call; going through onCollectionChanged
        // keeps isCollected in step with the favourite mark.
        FavoriteService favoriteService = (FavoriteService) ServiceProxyFactory.getProxy().getService("favorite_service");
        onCollectionChanged(favoriteService.isContainStoryId(storyId));
        DownloadManager downloadManager = (DownloadManager) ServiceProxyFactory.getProxy().getService("download_manager");
        downloadView.setSelected(downloadManager.isStoryDownloadFinished(storyId));
    }

    @Override
    public void onDownloadSucceed() {
        downloadView.setSelected(true);
    }

    @Override
    public void onPlayStart() {
        expectToPlay = true;
        playControlView.setSelected(true);
    }

    @Override
    public void onPlayPause() {
        // Only the button changes: expectToPlay stays true, so the next tap on it calls pausePlay,
        // not startPlay.
        playControlView.setSelected(false);
    }

    /**
     * The presenter may call the loading, inside list and play mark methods from the player's or a
     * request's thread: their views change on the main thread.
     */
    @Override
    public void showLoading() {
        setVisibilityOnUiThread(loadingView, View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        setVisibilityOnUiThread(loadingView, View.GONE);
    }

    /**
     * runOnUiThread runs the change at once when already on the main thread and posts it
     * otherwise, so callers on any thread work.
     */
    private void setVisibilityOnUiThread(final View view, final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    @Override
    public void onCollectionChanged(boolean isCollect) {
        // Updates the flag the favourite tap reads and the mark together, so the next tap asks for
        // the opposite state.
        isCollected = isCollect;
        favorView.setSelected(isCollect);
    }

    @Override
    public void hideSubscribeTips() {
        // Unlike the loading and inside-list methods, this sets visibility directly, so it must be
        // called on the main thread.
        subscribeTipsView.setVisibility(View.GONE);
    }

    @Override
    public void initProgressBar(long duration, long playPosition) {
        // Stores the duration and sets the max before the first updateProgressBar, so the first
        // position is capped against the new length.
        this.duration = duration;
        seekBar.setMax((int) duration);
        wholeTimeView.setText(formatTime(duration));
        updateProgressBar(playPosition);
    }

    @Override
    public void updateProgressBar(long position) {
        if (isSeeking) {
            return;
        }
        // The bar is capped at duration, so a position past the end keeps it full, while the time
        // text shows the uncapped position.
        seekBar.setProgress((int) Math.min(position, duration));
        playTimeView.setText(formatTime(position));
    }

    @Override
    public void tipsToSubscribe(long storyId, long albumId) {
        // Sets visibility directly, so it must be called on the main thread; storyId and albumId
        // don't change what is shown.
        subscribeTipsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void initCollectionInsideList(CollectionInsidePlayListAdapter adapter) {
        // Sets the adapter only when it is a different object, so repeated calls with the same
        // adapter leave the list as it is.
        if (insideListView.getAdapter() != adapter) {
            insideListView.setAdapter(adapter);
        }
    }

    @Override
    public void initList(StoryListAdapter adapter, ViewpagerAdapter mPagerAdapter) {
        // Replaces both adapters on every call; after that, the pager adapter's count decides
        // pagerPosition and the handling of the copy pages.
        pageListView.setAdapter(adapter);
        viewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public Activity getActivityCtx() {
        return this;
    }

    @Override
    public boolean isCollectionInsideListVisible() {
        return insideListView.getVisibility() == View.VISIBLE;
    }

    /**
     * The pager's position of a play list index: ViewpagerAdapter puts a copy of the last story before a list of more
     * than one.
     */
    private int pagerPosition(int index) {
        // With 3 stories the pager has 5 pages and index 0 maps to page 1; with one story or no
        // adapter yet, the index is used as the page.
        return viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1 ? index + 1 : index;
    }

    /**
     * The presenter may call this from the player's loading thread: the pager moves on the main thread.
     */
    @Override
    public void setViewPagerIndex(final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = pagerPosition(index);
                // Skips negative indexes, pages past the end and the page already shown, and moves
                // with no animation; the check runs on the main thread, so it sees the adapter as
                // it is there.
                if (viewPager.getAdapter() != null && index >= 0 && position < viewPager.getAdapter().getCount()
                        && viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position, false);
                }
            }
        });
    }

    /**
     * The story the presenter could not start is shown as paused.
     */
    @Override
    public void fixFirstElement() {
        // The flag changes at once on the calling thread, so a later tap calls startPlay; only the
        // button update waits for the main thread.
        expectToPlay = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playControlView.setSelected(false);
            }
        });
    }

    @Override
    public void showSingleCircle() {
        // Sets the mode when asked by the presenter and, unlike the tap listener, does not call
        // setSingleCircle back.
        singleCircle = true;
        playModeView.setSelected(true);
    }

    @Override
    public void smoothScrollInsideListTo(int currentItemIndex) {
        insideListView.smoothScrollToPosition(currentItemIndex);
    }

    @Override
    public void smoothScrollPageListTo(int currentPagerIndex) {
        pageListView.smoothScrollToPosition(currentPagerIndex);
    }
}
