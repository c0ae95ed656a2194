/*
 * Plays one video in a fragment that has a portrait layout and a fullscreen landscape layout. In
 * portrait the player sits on top and a list below shows the description and the recommendations.
 * It also reports watch time and play events. A VideoPlayParamData or VideoPlayParamDataWithId
 * must reach setArgument, or state must be restored from the Bundle, before initContentView runs;
 * otherwise videoId is 0 and nothing is built. loadVideo is the hub. It reports the previous
 * video, releases the player, fetches info and recommendations when only an id is known, rebuilds
 * the list, and then startAssetJob fetches a key off the UI thread. loadEncryptedPlaylist then
 * writes a local playlist and key file and plays them. Watch time gathers in watchedMillis from
 * playStartMillis, and loadDataIfReady flushes it.
 */
package com.caldevio.kada.video;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.core.service.CoinTaskService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.cryptokada.CryptoKadaLib;
import com.caldevio.kada.FileCachePaths;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.files.FileUtil;
import com.caldevio.kada.android.library.utils.DelayHandler;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.android.library.views.list.DataHolder;
import com.caldevio.kada.android.library.views.list.ListDataAdapter;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.ResultList;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.FlagEvent;
import com.caldevio.kada.main.events.ReceiverRegistrar;
import com.caldevio.kada.main.common.FragParamData;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.common.TitleBasedFragment;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.ui.dialog.BaseDialog;
import com.caldevio.kada.main.utils.NetworkMonitor;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.EmptyViewHolder;
import com.caldevio.kada.main.viewholders.SeparatorViewHolder;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.vo.ViewTypes;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.kada.share.ShareUtils;
import com.caldevio.kada.video.player.VideoPlayerProgressBar;
import com.caldevio.kada.video.player.VideoPlayerView;
import com.caldevio.logging.LogHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayFragment extends TitleBasedFragment {
    public static final String TAG = "VideoPlayFragment";
    /**
     * View type for the closing separator row. The same value 1 is the item type that
     * playRecommendItem and findNextVideo treat as a playable recommendation.
     */
    static final int separatorType = 1;
    FrameLayout contentLayout;
    ValueAnimator hideAnimator;
    TitleBar titleBar2;
    View topContainer;
    VideoPlayerView playerView;
    VideoPlayerProgressBar progressBar;
    VideoRecommendPageView recommendPageView;
    ListView listView;
    WifiChangedDlg wifiChangedDialog;

    VideoInfo videoInfo;
    int videoId;
    private ListDataAdapter<BaseVO> adapter;
    /**
     * Backing data for adapter; refreshList clears and refills it each time.
     */
    DataHolder<BaseVO> listAdapter;
    ImageView loadingCircle;
    TextView loadingErrorRetry;
    /**
     * Runs the delayed UI tasks (orientation reset, start of playback); interceptBack cancels all
     * of them when leaving.
     */
    DelayHandler handler2 = new DelayHandler();
    /**
     * Recommendation items shown in the list; also the sequence findNextVideo walks to choose what
     * plays after completion.
     */
    ArrayList<VideoListItem> recommendList;
    /**
     * Milliseconds watched but not yet reported; loadDataIfReady sends it and resets it to 0.
     */
    long watchedMillis = 0;
    /**
     * Wall-clock start of the current playing interval; 0 means no interval is open, so every
     * accumulation checks > 0 before adding.
     */
    long playStartMillis = 0;

    /**
     * View type ids mapped to holder classes in initContentView; they must not clash with each
     * other or with the empty-view id.
     */
    static final int videoInfoType = 109;
    static final int videoListItemType = 200;
    static final int dividerType = 201;
    /**
     * Static, so once the mobile-network warning has been shown it is not shown again by any later
     * instance in the same process.
     */
    static boolean wifiWarningShown = false;

    /**
     * Carries a ready VideoInfo (as paramObject) plus a recommendation list, so no network fetch
     * is needed for the first video.
     */
    public static class VideoPlayParamData extends FragParamData {
        ArrayList<VideoListItem> recommendList;

        public VideoPlayParamData(VideoInfo videoInfo, ArrayList<VideoListItem> list) {
            super(0, "", videoInfo);
            this.recommendList = list;
        }
    }

    /**
     * Carries only an id; with videoInfo left null, loadVideo fetches the info and a
     * recommendation page.
     */
    public static class VideoPlayParamDataWithId extends FragParamData {
        int videoId;

        public VideoPlayParamDataWithId(int videoId) {
            super(0, "", null);
            this.videoId = videoId;
        }
    }

    /**
     * State is saved only once videoInfo exists; if it is not saved, the restored videoId reads as
     * 0 and initContentView builds nothing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoInfo != null) {
            outState.putInt("videoId", videoId);
            outState.putSerializable("videoInfo", videoInfo);
            outState.putSerializable("recommendList", recommendList);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        // Restored values replace whatever setArgument set.
        if (savedInstanceState != null) {
            videoId = savedInstanceState.getInt("videoId");
            videoInfo = (VideoInfo) savedInstanceState.getSerializable("videoInfo");
            recommendList = (ArrayList<VideoListItem>) savedInstanceState.getSerializable("recommendList");
        }
        // Without an id, or with a finishing host, no views are created and playerView stays null,
        // which is why the overrides below return early on a null playerView.
        if (videoId == 0 || getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }
        inflateContent(R.layout.fragment_video_pay);
        setBackgroundResource(R.drawable.video_background);
        loadingCircle = (ImageView) findViewById(R.id.loading_circle);
        loadingErrorRetry = (TextView) findViewById(R.id.loading_error_retry);
        loadingErrorRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVideo();
            }
        });
        loadingErrorRetry.setVisibility(View.GONE);
        titleBar2 = (TitleBar) findViewById(R.id.fullscreen_titlebar);
        titleBar2.getLeftImageView().setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.btn_back));
        titleBar2.getRightImageView().setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.icon_share));
        titleBar2.showImageViews();
        titleBar2.setVisibility(View.VISIBLE);
        titleBar2.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostActivity() == null || getHostActivity().isFinishing()) {
                    return;
                }
                // In fullscreen, back only leaves fullscreen: portrait is forced at once, and 500
                // ms later control goes back to the sensor so rotation works again.
                if (fullScreen) {
                    exitFullScreen();
                    getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getHostActivity() == null || getHostActivity().isFinishing()) {
                                return;
                            }
                            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 500l);
                } else {
                    // Leaves as the back key does: the interval is reported and the player released.
                    interceptBack();
                    finishHostActivity();
                }
            }
        });
        titleBar2.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing needs a loaded video with a name; taps before loading finishes are
                // ignored.
                if (getHostActivity() == null || getHostActivity().isFinishing() || videoInfo == null ||
                        videoInfo.getName() == null) {
                    return;
                }
                UserHabitService.getInstance().track(UserHabitService.newUserHabit(videoInfo.getVideoId() + "",
                        "click_videoplaypage_share",
                        TrackingUtils.getHabitExtra()));
                ShareProvider.shareSource(getHostActivity(),
                        "我们家宝宝的小秘密竟然是这个",
                        videoInfo.getName() + "",
                        "http://www.share.example/reader/cover.htm?videoId=" + videoInfo.getVideoId(),
                        ShareUtils.getUmImage(getHostActivity(), videoInfo.getCoverUrl()),
                        3,
                        videoInfo.getVideoId(),
                        new ShareProvider.Listener() {

                            @Override
                            public void onComplete(boolean success, SHARE_MEDIA platform) {
                                // The result is tracked as "videoId,platform,yes" or
                                // "videoId,platform,no" under the same habit name.
                                if (success) {
                                    UserHabitService.getInstance().trackHabit(
                                            UserHabitService.newUserHabit(videoInfo.getVideoId() + "," +
                                                            platform.toString() + "," +
                                                            "yes"
                                                    , "video_play_page_share", TrackingUtils.getHabitExtra()));
                                } else {
                                    UserHabitService.getInstance().trackHabit(
                                            UserHabitService.newUserHabit(videoInfo.getVideoId() + "," +
                                                            platform.toString() + "," +
                                                            "no"
                                                    , "video_play_page_share", TrackingUtils.getHabitExtra()));
                                }
                            }
                        });
            }
        });
        progressBar = (VideoPlayerProgressBar) findViewById(R.id.progress_bar);
        progressBar.setFullScreenBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHostActivity() == null || getHostActivity().isFinishing()) {
                    return;
                }
                // The button's selected state tells whether the player is currently fullscreen;
                // the progress bar keeps it in step through setFullScreen.
                if (v.isSelected()) {
                    exitFullScreen();
                    getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getHostActivity() == null || getHostActivity().isFinishing()) {
                                return;
                            }
                            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }, 500l);
                } else {
                    enterFullScreen();
                    getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        progressBar.setListener(new VideoPlayerProgressBar.Listener() {
            @Override
            public void onControlsHidden() {
                // Any running fade is cancelled and ended before a new one starts, so two
                // animators never drive the title bar alpha at once; the new fade goes from 1 to 0
                // over 2000 ms.
                if (hideAnimator != null) {
                    hideAnimator.cancel();
                    hideAnimator.end();
                    hideAnimator = null;
                }
                hideAnimator = ObjectAnimator.ofFloat(titleBar2, "alpha", new float[]{1f, 0f})
                        .setDuration(2000);
                hideAnimator.start();
            }

            @Override
            public void onControlsShown() {
                if (hideAnimator != null) {
                    hideAnimator.cancel();
                    hideAnimator.end();
                    hideAnimator = null;
                }
                // The fade leaves the bar VISIBLE but transparent, so showing it again only needs
                // alpha set back to 1.
                titleBar2.setAlpha(1f);
                titleBar2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoading() {
                loadingCircle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPaused() {
                // Closes the open interval; for example, a pause 4,000 ms after play starts adds
                // 4,000 to watchedMillis.
                if (playStartMillis > 0) {
                    watchedMillis += System.currentTimeMillis() - playStartMillis;
                    playStartMillis = 0;
                }
            }

            @Override
            public void onPlaying() {
                playStartMillis = System.currentTimeMillis();
            }
        });
        topContainer = findViewById(R.id.top_container);
        playerView = (VideoPlayerView) findViewById(R.id.player);
        // The progress bar acts as the video view's media controller, so player events drive its
        // controls.
        playerView.getVideoView().setMediaController(progressBar);
        playerView.setListener(playerListener);
        recommendPageView = (VideoRecommendPageView) findViewById(R.id.recommend_page);
        recommendPageView.setVisibility(View.INVISIBLE);
        listView = (ListView) findViewById(R.id.listview);
        // Portrait player area is 4:3; with a screen width of 1080 px the container is 810 px
        // tall.
        topContainer.getLayoutParams().height = DensityUtils.screenWidth * 3 / 4;
        // Maps each view type id to its holder class; rows in refreshList use only these ids.
        Map mapping = new HashMap<>();
        mapping.put(ViewTypes.View_Type_CompatEmpty.getId(), EmptyViewHolder.class);
        mapping.put(videoListItemType, VideoListHolder.class);
        mapping.put(videoInfoType, VideoDescHolder.class);
        mapping.put(dividerType, RecommendTitleHolder.class);
        mapping.put(separatorType, SeparatorViewHolder.class);
        ViewHolderFactory factory = new ViewHolderFactory(this, mapping);
        // Holder events come back through viewHolderListener, which plays a recommendation that
        // was tapped.
        factory.setListener(viewHolderListener);
        adapter = new ListDataAdapter<>();
        adapter.setViewHolderFactory(factory);
        listView.setScrollingCacheEnabled(true);
        initListView(listView);
        configureListView(listView);
        listView.setAdapter(adapter);
        listAdapter = new DataHolder<>();

        adapter.setDataHolder(listAdapter);
        // Starts the first load once list and player are wired, since loadVideo touches
        // playerView, progressBar and the list adapter.
        loadVideo();
        // Any FlagEvent triggers a new network check, which may pause playback and show the
        // mobile-data dialog.
        EventBusHelper.attachTo(this, new ReceiverRegistrar() {
            public void onEvent(FlagEvent event) {
                getProgressDialog();
            }
        });
    }

    @Override
    protected void finishHostActivity() {
        super.finishHostActivity();
    }

    /**
     * Sends whole seconds only; 12,345 ms reports 12 to both UserTrack and the coin service (with
     * fixed third argument 3), and the leftover 345 ms are dropped when the total resets.
     */
    void loadDataIfReady() {
        if (watchedMillis > 0) {
            UserTrack.track("vrl", watchedMillis / 1000);
            ((CoinTaskService) ProxyRegistry.getDefault().getProxy("coin_service")).recordReadTime(videoId, watchedMillis / 1000, 3);
            watchedMillis = 0;
        }
    }

    /**
     * Sub-type 100 from a holder means a recommendation was tapped and data[0] is its
     * VideoListItem; a bad payload is logged, and the event still counts as handled.
     */
    private OnItemEventListener viewHolderListener = new OnItemEventListener() {
        @Override
        public boolean onItemEvent(int subType, Object... data) {
            boolean handled = false;
            switch (subType) {
                case 100:
                    handled = true;
                    try {
                        VideoListItem vo = (VideoListItem) data[0];
                        playRecommendItem(vo);
                    } catch (Throwable e) {
                        LogHelper.logException(e);
                    }
                default:
                    break;
            }
            return handled;
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Rotation drives the layout: landscape enters fullscreen and portrait leaves it, whether the
     * change came from the sensor or a forced orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerView == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            enterFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
            exitFullScreen();
        }
    }

    boolean landscape = false;
    boolean fullScreen = false;

    /**
     * Fullscreen hides the list and gives the top container a height of DensityUtils.screenWidth;
     * the recommend page shows its recommendation strip.
     */
    void enterFullScreen() {
        topContainer.getLayoutParams().height = DensityUtils.screenWidth;
        listView.setVisibility(View.INVISIBLE);
        titleBar2.setVisibility(View.VISIBLE);
        progressBar.setFullScreen(true);
        playerView.setFullScreen(true);
        recommendPageView.setRecommendVisible(true);
        fullScreen = true;
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("",
                "play_video_in_fullscreen",
                TrackingUtils.getHabitExtra()));
    }

    /**
     * Restores the portrait 4:3 height and the list; each call is tracked as a normal-screen play
     * event.
     */
    void exitFullScreen() {
        topContainer.getLayoutParams().height = DensityUtils.screenWidth * 3 / 4;
        listView.setVisibility(View.VISIBLE);
        titleBar2.setVisibility(View.VISIBLE);
        progressBar.setFullScreen(false);
        playerView.setFullScreen(false);
        recommendPageView.setRecommendVisible(false);
        fullScreen = false;
        titleBar2.setVisibility(View.VISIBLE);
        UserHabitService.getInstance().track(UserHabitService.newUserHabit("",
                "play_video_in_normalscreen",
                TrackingUtils.getHabitExtra()));
    }

    /**
     * A tap on the player always toggles the controls; the visibility check has no effect.
     */
    void toggleControls() {
        if (progressBar.getVisibility() == View.VISIBLE) {

        }
        progressBar.toggleShow();
    }

    void initListView(final ListView listView) {
    }

    void configureListView(ListView listView) {

    }

    /**
     * In fullscreen, back is consumed to return to portrait. Otherwise the open interval is closed
     * first so loadDataIfReady counts it, and progress is reported before release while the player
     * still knows its position and duration. Delayed tasks and the countdown are then cancelled so
     * none runs after leaving.
     */
    @Override
    public boolean interceptBack() {
        if (playerView == null) {
            return super.interceptBack();
        }
        dismissWifiDialog();
        if (fullScreen) {
            exitFullScreen();
            if (getHostActivity() != null && !getHostActivity().isFinishing()) {
                getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getHostActivity() == null || getHostActivity().isFinishing()) {
                            return;
                        }
                        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }, 500l);
            }
            return true;
        } else {
            if (playStartMillis > 0) {
                watchedMillis += System.currentTimeMillis() - playStartMillis;
                playStartMillis = 0;
            }
            reportPlayProgress();
            loadDataIfReady();
            playerView.release();
            handler2.cancelAll();
            recommendPageView.stopCountdown();
            return super.interceptBack();
        }
    }

    /**
     * Playback and timing follow the fragment's visibility: showing resumes and opens an interval,
     * hiding pauses and adds the elapsed time.
     */
    @Override
    public void dispatchVisibility(boolean visible, boolean animated) {
        super.dispatchVisibility(visible, animated);
        if (playerView == null) {
            return;
        }
        if (visible) {
            playerView.resume();
            playStartMillis = System.currentTimeMillis();
        } else {
            playerView.pause();
            if (playStartMillis > 0) {
                watchedMillis += System.currentTimeMillis() - playStartMillis;
                playStartMillis = 0;
            }
        }
    }

    /**
     * Set when completion has already sent the 85% event, so reportPlayProgress does not send it
     * twice; loadVideo clears it for each new video.
     */
    boolean finishReported = false;

    /**
     * A VideoPlayParamData must hold a non-null VideoInfo, because its id is read at once; the
     * id-only form leaves videoInfo unchanged.
     */
    @Override
    public void setArgument(Object arguments) {
        super.setArgument(arguments);
        if (arguments != null && arguments instanceof VideoPlayParamData) {
            this.videoInfo = (VideoInfo) ((VideoPlayParamData) arguments).paramObject;
            this.videoId = videoInfo.getVideoId();
            this.recommendList = ((VideoPlayParamData) arguments).recommendList;
        } else if (arguments != null && arguments instanceof VideoPlayParamDataWithId) {
            this.videoId = ((VideoPlayParamDataWithId) arguments).videoId;
        }
    }

    VideoPlayerView.Listener playerListener = new VideoPlayerView.Listener() {
        @Override
        public void onError(int what, int extra) {

        }

        @Override
        public void onClicked() {
            toggleControls();
        }

        // Each start re-checks the network, so playback that begins on mobile data is paused
        // behind the warning dialog.
        @Override
        public void onStarted(long position) {
            progressBar.resumeProgressUpdates();
            progressBar.show();
            loadingCircle.setVisibility(View.INVISIBLE);
            getProgressDialog();
        }

        @Override
        public void onPrepared() {
            loadingCircle.setVisibility(View.INVISIBLE);
            progressBar.updatePausePlay();
        }

        @Override
        public void onProgress(long position) {
            progressBar.updateProgress(position);
        }

        @Override
        public void onBuffering() {
            loadingCircle.setVisibility(View.VISIBLE);
        }

        // Completion closes timing and sends both the 85% and 100% events, marking finishReported
        // so a later reportPlayProgress skips the 85% one.
        @Override
        public void onCompletion() {
            if (playStartMillis > 0) {
                watchedMillis += System.currentTimeMillis() - playStartMillis;
                playStartMillis = 0;
            }
            if (videoInfo != null) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + videoInfo.getVideoId(),
                        "video_85percentfinish",
                        TrackingUtils.getHabitExtra()));
                finishReported = true;

                UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + videoInfo.getVideoId(),
                        "video_100percentfinish",
                        TrackingUtils.getHabitExtra()));

                UserTrack.track("vrfc");
                loadDataIfReady();
            }
            // 视频播放结束。 视频播放结束速取下一个视频
            VideoInfo nextVideo = findNextVideo();
            // With a next video, the recommend page replaces the player. Countdown end plays that
            // video and a tap plays the chosen one; both set videoInfo first so loadVideo skips
            // the network fetch.
            if (nextVideo != null) {
                playerView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                recommendPageView.setVisibility(View.VISIBLE);
                recommendPageView.setupRecommend(nextVideo.getName(), recommendList, new VideoRecommendPageView.NextVideoListener() {
                    @Override
                    public void onCountdownFinished() {
                        videoInfo = nextVideo;
                        recommendPageView.setVisibility(View.INVISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadVideo();
                    }

                    @Override
                    public void onVideoSelected(VideoInfo info) {
                        videoInfo = info;
                        recommendPageView.setVisibility(View.INVISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadVideo();
                    }
                }, new VideoRecommendPageView.ReplayListener() {
                    @Override
                    public void onReplay() {
                        // Replay reuses the playlist and key already cached by
                        // loadEncryptedPlaylist; if that file is missing, the views switch but
                        // nothing plays.
                        playStartMillis = System.currentTimeMillis();
                        recommendPageView.stopCountdown();
                        recommendPageView.setVisibility(View.INVISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.reset();
                        String m3u8File = FileCachePaths.getVideoDir() + File.separator + "video.m3u8";
                        if (new File(m3u8File).exists()) {
                            playerView.play(Uri.parse(m3u8File));
                            if (!fullScreen) {
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit("",
                                        "play_video_in_normalscreen",
                                        TrackingUtils.getHabitExtra()));
                            }
                        }
                    }
                });
                // The recommendation strip on the end page is shown only in fullscreen, matching
                // enterFullScreen and exitFullScreen.
                recommendPageView.setRecommendVisible(fullScreen);
            } else {
                playerView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                recommendPageView.setVisibility(View.VISIBLE);
                // With no next video, only a replay choice is offered.
                recommendPageView.showPlayEnd(new VideoRecommendPageView.ReplayListener() {
                    @Override
                    public void onReplay() {
                        recommendPageView.stopCountdown();
                        recommendPageView.setVisibility(View.INVISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.reset();
                        String m3u8File = FileCachePaths.getVideoDir() + File.separator + "video.m3u8";
                        if (new File(m3u8File).exists()) {
                            playerView.play(Uri.parse(m3u8File));
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + videoInfo.getVideoId(),
                                    "video_play_begin",
                                    TrackingUtils.getHabitExtra()));
                            if (!fullScreen) {
                                UserHabitService.getInstance().track(UserHabitService.newUserHabit("",
                                        "play_video_in_normalscreen",
                                        TrackingUtils.getHabitExtra()));
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onControllerVisibilityChanged(boolean visible) {
            if (visible) {
                progressBar.show(0);
            } else {
                progressBar.hide();
            }
        }
    };

    /**
     * Runs only until the warning has been shown once and only while a network is available. When
     * refreshMobileAvailable returns true, any open dialog is dismissed. Otherwise playback
     * pauses, the dialog appears, the static flag is set and the open interval is closed.
     */
    void getProgressDialog() {
        if (!wifiWarningShown &&
                ((NetworkMonitor) ProxyRegistry.getDefault().getProxy("connectivity_util")).refreshNetworkAvailable()) {
            boolean available = ((NetworkMonitor) ProxyRegistry.getDefault().getProxy("connectivity_util")).refreshMobileAvailable();

            if (available) {
                dismissWifiDialog();
            } else {
                playerView.pause();
                showWifiDialog();
                wifiWarningShown = true;
                if (playStartMillis > 0) {
                    watchedMillis += System.currentTimeMillis() - playStartMillis;
                    playStartMillis = 0;
                }
            }
        }
    }

    /**
     * The null check on wifiChangedDialog keeps one dialog at a time; dismissWifiDialog clears it
     * so a later call can show another.
     */
    void showWifiDialog() {
        if (getHostActivity() != null && !getHostActivity().isFinishing() && wifiChangedDialog == null) {
            wifiChangedDialog = new WifiChangedDlg(getActivity());
            wifiChangedDialog.setCanceledOnTouchOutside(true);
            wifiChangedDialog.show();
        }
    }

    void dismissWifiDialog() {
        if (wifiChangedDialog != null) {
            wifiChangedDialog.dismiss();
            wifiChangedDialog = null;
        }
    }

    void playDemoVideo() {
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                recommendPageView.setVisibility(View.INVISIBLE);
                playerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                playerView.play(Uri.parse("https://192.168.0.51/video/100004/temp/list.m3u8"));
            }
        }, 100);
    }

    /**
     * Continue resumes playback and opens a new interval; stop pauses and adds the elapsed time.
     * Both clear the fragment's dialog reference.
     */
    class WifiChangedDlg extends BaseDialog {
        public WifiChangedDlg(Context context) {
            super(context, R.style.popup_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.video_wifi_changed_dlg);
            findViewById(R.id.continue_play).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissWifiDialog();
                    playerView.resume();
                    playStartMillis = System.currentTimeMillis();
                }
            });
            findViewById(R.id.stop_play).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissWifiDialog();
                    playerView.pause();
                    if (playStartMillis > 0) {
                        watchedMillis += System.currentTimeMillis() - playStartMillis;
                        playStartMillis = 0;
                    }
                }
            });
        }

    }

    /**
     * Only items whose type equals separatorType (1) carry a playable VideoInfo. Its index, set
     * 1-based by refreshList, is tracked as the tapped position.
     */
    private void playRecommendItem(VideoListItem item) {
        if (item == null || item.getData() == null) {
            return;
        }
        if (item.type == separatorType) {
            VideoInfo nextVideo = (VideoInfo) item.getData();
            videoInfo = nextVideo;
            loadVideo();
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + nextVideo.getIndex(),
                    "click_Recommendvideo_pos",
                    TrackingUtils.getHabitExtra()));
        }
    }

    /**
     * Code and message are not shown; the user gets only the retry text, which calls loadVideo
     * again.
     */
    void showLoadError(int errorCode, String errorMessage) {
        loadingErrorRetry.setVisibility(View.VISIBLE);
        loadingCircle.setVisibility(View.GONE);
    }

    /**
     * Needs a positive duration and position. Multiplying before dividing keeps integer precision:
     * a position of 51,000 in a duration of 60,000 gives 85 and sends the 85% event unless
     * completion already did. A playtime event "videoId,position" is always sent after that.
     */
    void reportPlayProgress() {
        if (videoInfo == null || playerView == null) {
            return;
        }
        long duration = playerView.getDuration();
        long currentPos = playerView.getCurrentPosition();
        if (duration <= 0 || currentPos <= 0) {
            return;
        }
        // 视频播放进度达到85%
        if (100 * currentPos / duration >= 85) {
            if (!finishReported) {
                UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + videoId,
                        "video_85percentfinish",
                        TrackingUtils.getHabitExtra()));
            }
        }
        UserHabitService.getInstance().track(UserHabitService.newUserHabit(videoId + "," + currentPos,
                "video_playtime", TrackingUtils.getHabitExtra()));
    }

    /**
     * Steps run in a fixed order. The previous video is reported and flushed before release
     * discards its position, and videoId follows videoInfo when present. When only an id is known,
     * the info request and (if no recommendations are held) a first page of 60 items run in
     * parallel; each success posts refreshList to the UI handler, and only the info success starts
     * the key job.
     */
    void loadVideo() {
        reportPlayProgress();
        loadDataIfReady();
        finishReported = false;
        if (videoInfo != null) {
            videoId = videoInfo.getVideoId();
        }
        playerView.release();
        recommendPageView.stopCountdown();
        progressBar.reset();
        recommendPageView.setVisibility(View.INVISIBLE);
        loadingCircle.setVisibility(View.VISIBLE);
        loadingErrorRetry.setVisibility(View.GONE);
        if (videoInfo == null) {
            VideoApi.loadVideoInfo(videoId, new API.ResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    VideoInfo data = (VideoInfo) o;
                    if (data != null) {
                        videoInfo = data;
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshList();
                                startAssetJob();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    showLoadError(code, message);
                }
            });
            if (recommendList == null || recommendList.size() == 0) {
                VideoApi.VideoListParser loader = new VideoApi.VideoListParser("video", "getList.json");
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("pagingSize", String.valueOf(60));
                param.put("pagingNumber", String.valueOf(1));
                loader.setParams(param);
                loader.execute(new API.ResponseCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        ResultList<VideoListItem> data = (ResultList<VideoListItem>) o;
                        if (data != null && data.getItems() != null && data.getItems().size() > 0) {
                            recommendList = (ArrayList<VideoListItem>) data.getItems();
                            getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshList();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                });
            }
        } else {
            refreshList();
            startAssetJob();
        }
    }

    String videoAssetKey;

    /**
     * Fetches the key on a daemon thread because the call blocks, then hands it to the UI thread.
     * It reads videoInfo when it runs, so videoInfo must be set before startAssetJob.
     */
    Runnable fetchAssetJob = new Runnable() {
        @Override
        public void run() {
            final String key = CryptoKadaLib.getInstance().getSecretKey(videoInfo.getVideoId(), videoInfo.getVersion(),
                    "VideoPlayFragment");
            if (getHostActivity() == null || getHostActivity().isFinishing()) {
                return;
            }
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoAssetKey = key;
                    loadEncryptedPlaylist(key);
                }
            });
        }
    };

    void startAssetJob() {
        ((ThreadService) ProxyRegistry.getDefault().getProxy("thread_service")).executeDaemon(fetchAssetJob, "GetVideoASSETJob");
    }


    /**
     * Needs a playlist with both "#EXT-X-KEY" and an "#EXTINF" that is not at index 0. It keeps
     * the text before the key tag, puts in one key line naming the local key file (resolved beside
     * the playlist), then keeps everything from the first "#EXTINF" on. Both files are replaced,
     * and play starts 1500 ms later. Any other outcome, including an IOException, falls through to
     * the posted load error.
     */
    private void loadEncryptedPlaylist(final String key) {
        VideoApi.loadDescription(videoInfo.getVideoId(), videoInfo.getVersion(), key, new API.ResponseCallback() {
            @Override
            public void onSuccess(Object o) {
                final String result = (String) o;
                if (result != null && result.length() > 0) {
                    int keyFlagIndex = result.indexOf("#EXT-X-KEY");
                    int materialIndex = result.indexOf("#EXTINF");
                    if (materialIndex >= 1 && keyFlagIndex >= 0) {
                        String cacheDir = FileCachePaths.getVideoDir();
                        final String m3u8File = cacheDir + File.separator + "video.m3u8";
                        final String keyFile = cacheDir + File.separator + "video_AESST.key";
                        // point the playlist's key entry at the local key file
                        String cryptoInfo = result.substring(0, keyFlagIndex) +
                                "#EXT-X-KEY:METHOD=AES-128-ECB,URI=" + "video_AESST.key" + "\r\n";
                        cryptoInfo = cryptoInfo + result.substring(materialIndex);
                        try {
                            FileUtil.deleteFile(new File(m3u8File));
                            FileUtil.writeFile(m3u8File, cryptoInfo);
                            FileUtil.deleteFile(new File(keyFile));
                            FileUtil.writeFile(keyFile, key);
                            handler2.removeCallbacks(null);
                            handler2.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadingErrorRetry.setVisibility(View.GONE);
                                    playerView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.VISIBLE);
                                    playerView.play(Uri.parse(m3u8File));
                                    UserHabitService.getInstance().track(UserHabitService.newUserHabit("" + videoInfo.getVideoId(),
                                            "video_play_begin",
                                            TrackingUtils.getHabitExtra()));
                                    if (!fullScreen) {
                                        UserHabitService.getInstance().track(UserHabitService.newUserHabit("",
                                                "play_video_in_normalscreen",
                                                TrackingUtils.getHabitExtra()));
                                    }
                                    UserTrack.track("vrc");
                                    playStartMillis = System.currentTimeMillis();
                                }
                            }, 1500);
                            return;
                        } catch (IOException e) {
                            LogHelper.logException(e);
                        }
                    }
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showLoadError(-1, "");
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                showLoadError(code, message);
            }
        });
    }

    /**
     * Walks the type-1 items and matches the current VideoInfo by reference, returning the data of
     * the item after it. For a list A, B, C: B gives C, C gives null (end page), and a video not
     * in the list, such as one loaded by id, gives A.
     */
    VideoInfo findNextVideo() {
        if (videoInfo == null || recommendList == null || recommendList.size() <= 0) {
            return null;
        }
        boolean found = false;
        for (int i = 0; i < recommendList.size(); i++) {
            if (recommendList.get(i).getType() == 1) {
                VideoInfo info = (VideoInfo) recommendList.get(i).getData();
                if (videoInfo == info) {
                    found = true;
                    if (i + 1 < recommendList.size()) {
                        return (VideoInfo) recommendList.get(i + 1).getData();
                    }
                }
            }
        }
        if (!found && recommendList.size() > 0) {
            return (VideoInfo) recommendList.get(0).getData();
        }
        return null;
    }

    /**
     * Builds the rows in order: a description row, then (with recommendations) a divider, items
     * packed two per row, any odd item alone, and a closing separator. Five items give rows of 2,
     * 2 and 1. Each item's index is set 1-based for tracking.
     */
    void refreshList() {
        List<BaseVO> list = new ArrayList<>();
        list.add(new BaseModelVO(videoInfo, videoInfoType));
        if (recommendList != null) {
            List<BaseVO> adapterList = new ArrayList<BaseVO>();
            list.add(new BaseModelVO().setViewType(dividerType));
            List<BaseModel> videoItemList = new ArrayList<BaseModel>();
            for (int i = 0; i < recommendList.size(); i++) {
                BaseModel item = recommendList.get(i);
                if (item instanceof VideoListItem) {
                    VideoListItem videoItem = (VideoListItem) item;
                    if (videoItem.getData() != null) {
                        videoItem.getData().setIndex(i + 1);
                    }
                    videoItemList.add(videoItem);
                    if (videoItemList.size() >= 2) {
                        BaseModelListVO container = new BaseModelListVO(videoListItemType);
                        container.setItemList(videoItemList);
                        videoItemList.clear();
                        adapterList.add(container);
                    }
                }
            }
            if (videoItemList.size() != 0) {
                BaseModelListVO container = new BaseModelListVO(videoListItemType);
                container.setItemList(videoItemList);
                videoItemList.clear();
                adapterList.add(container);
            }
            list.addAll(adapterList);
            list.add(new BaseModelVO().setViewType(separatorType));
        }
        // Kept non-null so the rebuild works even if the holder was never created.
        if (listAdapter == null) {
            listAdapter = new DataHolder<>();
        }
        listAdapter.getDataList().clear();
        listAdapter.addData(list, false);
        listAdapter.notifyDataChanged();
        // Both the data holder and the list adapter are notified so the ListView redraws with the
        // new rows.
        adapter.notifyDataSetChanged();
    }

}
