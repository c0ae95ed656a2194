/*
 * Shows one week of the talent plan. It reads the open state, the shown week, the present week and
 * the serialized week info from the fragment arguments, then styles the header, age badge and
 * background from them. Next it fetches the week's book list on a network thread and posts the
 * result back to the handler, where it fills the book content view. Tapping a book either opens
 * playback or, for a locked or future week, plays a short prompt on the shared media player after
 * pausing the story player. The story resumes when the prompt completes or fails, or when
 * releaseMediaPlayer runs on tap, pause, hide or view teardown.
 */
package com.caldevio.kada.module.talentplan.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.android.thread.IThread;
import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.TalentPlanAPI;
import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.main.event.TalentPlanTestFinishedEvent;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;
import com.caldevio.kada.module.talentplan.model.TalentPlanBookInfo;
import com.caldevio.kada.module.talentplan.model.TalentPlanWeekInfo;
import com.caldevio.kada.module.talentplan.playback.TalentPlanPlaybackActivity;
import com.caldevio.kada.module.talentplan.view.TalentPlanBookContentView;
import com.caldevio.logger.LogHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 天赋规划每周内容
 */
public class TalentPlanContentFragment extends BaseFragment {

    /**
     * View fields are filled by the generated view binding and set back to null when it unbinds.
     */
    @BindView(R.id.background)
    SimpleDraweeView background;
    @BindView(R.id.sampleImageView)
    ImageView sampleImageView;
    @BindView(R.id.contentLayout)
    View contentLayout;
    @BindView(R.id.talentPlanBookContentView)
    TalentPlanBookContentView talentPlanBookContentView;
    @BindView(R.id.ageLayout)
    View ageLayout;
    @BindView(R.id.dimensionImageView)
    SimpleDraweeView dimensionImageView;
    @BindView(R.id.subjectTextView)
    TextView subjectTextView;
    @BindView(R.id.recommendTextView)
    TextView recommendTextView;
    @BindView(R.id.ageTextView)
    TextView ageTextView;
    /**
     * Stays null if the argument is missing; then no header data is set and no book request is
     * posted.
     */
    private TalentPlanWeekInfo weekInfo;
    private boolean isOpen;
    /**
     * currentWeek is the week this page shows and nowWeek the present week; comparing them picks
     * the lock flag and what a tap does, with week 0 handled as its own case.
     */
    private int currentWeek;
    private int nowWeek;
    private boolean isPause = false;//fragment是否暂停

    /**
     * Fetched from the service proxy when the fragment is constructed; prompts go to it on channel
     * 1 under the three audio tags used below.
     */
    private IMediaPlayer mShortMediaPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");
    /**
     * True only while a prompt has paused a playing story; continuePlayListen resumes the story
     * and resets it.
     */
    private boolean isNeedContinuePlayListen = false;

    /**
     * The index of the matching id selects the icon and the backgrounds in the three parallel
     * arrays below, so all four must keep the same length and order.
     */
    private final int[] DIMENSION_ID = new int[]{
            1001,
            1002,
            1003,
            1004,
            1005,
    };

    private final int[] DIMENSION_ICON_ID = new int[]{
            R.drawable.icon_dimension_0,
            R.drawable.icon_dimension_1,
            R.drawable.icon_dimension_2,
            R.drawable.icon_dimension_3,
            R.drawable.icon_dimension_4,
    };

    private final int[] DIMENSION_BG_ID = new int[]{
            R.drawable.bg_dimension_0,
            R.drawable.bg_dimension_1,
            R.drawable.bg_dimension_2,
            R.drawable.bg_dimension_3,
            R.drawable.bg_dimension_4,
    };

    private final int[] DIMENSION_BG_HIGH_ID = new int[]{
            R.drawable.bg_dimension_0_high,
            R.drawable.bg_dimension_1_high,
            R.drawable.bg_dimension_2_high,
            R.drawable.bg_dimension_3_high,
            R.drawable.bg_dimension_4_high,
    };


    @Override
    public int getLayoutId() {
        return R.layout.fragment_talentplan_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Added on each onCreateView and removed in onDestroyView, so there is one registration
        // per view lifecycle.
        mShortMediaPlayer.addOnPlayListener(mOnPlayListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void doInitView() {
        super.doInitView();
        int width = LocalDisplay.screenWidthPixels();//以宽铺满
        if (!LocalDisplay.isHighScreen()) {
            // Multiplies before dividing to keep integer precision: a width of 1080 gives 1080 *
            // 979 / 750 = 1409.
            int height = width * 979 / 750;//原图尺寸
            ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            background.setLayoutParams(lp);
        } else {
            //高分辨率屏手机
            RelativeLayout.LayoutParams lpSubject = (RelativeLayout.LayoutParams) subjectTextView.getLayoutParams();
            // The casts assume subjectTextView sits in a RelativeLayout and the book view in a
            // LinearLayout; on high screens the background keeps its XML size and only these
            // margins change.
            lpSubject.topMargin = LocalDisplay.dp2px(20);
            LinearLayout.LayoutParams lpBook = (LinearLayout.LayoutParams) talentPlanBookContentView.getLayoutParams();
            lpBook.topMargin = LocalDisplay.dp2px(40);
        }
    }

    @Override
    public void doInitData() {
        super.doInitData();
        EventBus.getDefault().register(this);
        // Needs non-null arguments carrying all four keys, otherwise this throws.
        isOpen = getArguments().getBoolean("INTENT_KEY_TALENTPLAN_OPEN");
        currentWeek = getArguments().getInt("INTENT_KEY_TALENTPLAN_CURRENT_WEEK");
        nowWeek = getArguments().getInt("INTENT_KEY_TALENTPLAN_NOW_WEEK");
        weekInfo = (TalentPlanWeekInfo) getArguments().getSerializable("INTENT_KEY_TALENTPLAN_WEEK_INFO");

        sampleImageView.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        // Week 0 never shows the age badge; other weeks show it only when the plan is open.
        if (currentWeek == 0) {
            ageLayout.setVisibility(View.INVISIBLE);
        } else {
            ageLayout.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
        }
        // Lock flag: a future week gets 1 if open and 2 if not, week 0 gets -1, and any other past
        // or current week gets 0. With nowWeek 3, an open week 5 gets 1.
        if (currentWeek > nowWeek) {
            talentPlanBookContentView.setLockFlag(isOpen ? 1 : 2);
        } else {
            if (currentWeek == 0) {
                talentPlanBookContentView.setLockFlag(-1);
            } else {
                talentPlanBookContentView.setLockFlag(0);
            }
        }

        if (weekInfo != null) {
            //维度标识
            int dimensionIndex = 0;
            // With no matching id the index stays 0, so an unknown dimension falls back to the
            // first icon and background.
            for (int i = 0; i < DIMENSION_ID.length; i++) {
                if (DIMENSION_ID[i] == weekInfo.getDimensionId()) {
                    dimensionIndex = i;
                    break;
                }
            }
            //维度图标
            String iconUrl = weekInfo.getIconUrl();
            FrescoUtils.showUrl(TextUtils.isEmpty(iconUrl) ? "res://" + KaDaApplication.getInstance().getPackageName() + "/" + DIMENSION_ICON_ID[dimensionIndex] : iconUrl, dimensionImageView);
            //维度背景
            String imageUrl = weekInfo.getImageUrl();
            boolean needHigh = LocalDisplay.isHighScreen();
            String url;
            // Both paths pick the tall variant on high screens: the _high drawable, or the
            // 750w_1222h CDN size instead of 750w_979h.
            if (TextUtils.isEmpty(imageUrl)) {
                int id = needHigh ? DIMENSION_BG_HIGH_ID[dimensionIndex] : DIMENSION_BG_ID[dimensionIndex];
                url = "res://" + KaDaApplication.getInstance().getPackageName() + "/" + id;
            } else {
                //判断是否需要高分辨率
                String imgSize = needHigh ? "750w_1222h" : "750w_979h";
                url = CdnUtils.getImgCdnUrl(imageUrl, imgSize, true);
            }
            // A failure to show the background is only logged, so the text setup below still runs.
            try {
                FrescoUtils.showImg(background, url);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
            //维度名称
            subjectTextView.setText(weekInfo.getCategoryName());
            //推荐语
            recommendTextView.setText(weekInfo.getRecommend());
            //年龄
            String age = weekInfo.getAge();
            //年龄过长
            if (!TextUtils.isEmpty(age) && age.length() > 2) {
                // An age longer than two characters, such as "3-6", widens the age layout to 80dp
                // and moves the subject's right margin to 90dp to make room.
                RelativeLayout.LayoutParams lpAge = (RelativeLayout.LayoutParams) ageLayout.getLayoutParams();
                lpAge.width = LocalDisplay.dp2px(80);
                RelativeLayout.LayoutParams lpSubject = (RelativeLayout.LayoutParams) subjectTextView.getLayoutParams();
                lpSubject.rightMargin = LocalDisplay.dp2px(90);
            }
            ageTextView.setText(age);
            ((IThread) ServiceProxyFactory.getProxy().getService("thread_service")).postNetworkTask(getWeekBookRunnable, "getWeekBookListJob");
        }
    }

    /**
     * Run by the thread service as a network task, posted only when weekInfo is not null.
     */
    Runnable getWeekBookRunnable = new Runnable() {
        @Override
        public void run() {
            getWeekBookList();
        }
    };

    /**
     * One holder reused for every request; each call replaces its callback, and onDestroyView
     * clears and drops it.
     */
    private StrongReference<DefaultCallback> strongReference;

    private void getWeekBookList() {
        DefaultCallback<List<TalentPlanBookInfo>> defaultCallback = new DefaultCallback<List<TalentPlanBookInfo>>() {
            @Override
            public void onDataReceived(final List<TalentPlanBookInfo> data) {
                // Views are touched only inside the handler post; a null or empty list leaves
                // contentLayout as it is.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && data.size() > 0) {
                            showBookView(data);
                        }
                    }
                });
            }
        };
        if (strongReference == null) {
            strongReference = new StrongReference<>();
        }
        strongReference.set(defaultCallback);
        // weekInfo is not null here, because the task is posted only after that check.
        TalentPlanAPI.getBookListInfo(weekInfo.getId(), strongReference);
    }

    private List<TalentPlanBookInfo> talentPlanBookInfoList;

    private void showBookView(List<TalentPlanBookInfo> talentPlanBookInfoList) {
        // Locks the fragment, as the test-finished event handler does, so the cached list and the
        // view update as one step.
        synchronized (this) {
            contentLayout.setVisibility(View.VISIBLE);
            this.talentPlanBookInfoList = talentPlanBookInfoList;
            talentPlanBookContentView.update(talentPlanBookInfoList);
        }
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        talentPlanBookContentView.setOnChildViewClickListener(new OnChildViewClickListener() {
            @Override
            public void onChildViewClick(View parent, int position, Object tag) {
                // A missing or foreign tag gives bookId 0 and treats the book as not a trial book.
                TalentPlanBookInfo talentPlanBookInfo = null;
                if (tag != null && tag instanceof TalentPlanBookInfo) {
                    talentPlanBookInfo = (TalentPlanBookInfo) tag;
                }

                long bookId = talentPlanBookInfo != null ? talentPlanBookInfo.getBookId() : 0;
                boolean isTryReadBook = talentPlanBookInfo != null ? !Extflag.isTryReadBook(talentPlanBookInfo.getExtFlag()) : true;//非试读绘本时为true
                String buyFlag = isTryReadBook ? "0" : "1";//是否试读绘本
                String openFlag = isOpen ? "1" : "0";//是否开课
                // Fields are comma-joined in this order: for book 42, week 3, position 1,
                // non-trial and open the result is "42,3,1,<weekType>,0,1".
                String extData = bookId + "," + currentWeek + "," + position + "," + TalentPlanContentActivity.getWeekType(currentWeek, nowWeek) + "," + buyFlag + "," + openFlag;//扩展数据
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(extData, "youcai_timeline_list_click", TimeUtil.currentTime()));
                // Remind applies only to week 0 when the plan is not open and the book is not a
                // trial book.
                boolean isRemind = !isOpen && isTryReadBook && currentWeek == 0;
                // Playback opens only for a week up to nowWeek that is not a remind case; with
                // nowWeek 3, tapping in week 4 plays a prompt instead.
                if (!(currentWeek >= nowWeek + 1 || isRemind)) {
                    if (talentPlanBookInfo != null) {
                        // Playback gets week id 0 when the plan is not open or weekInfo is null.
                        int weekId = weekInfo != null ? (isOpen ? weekInfo.getId() : 0) : 0;
                        TalentPlanPlaybackActivity.startActivity(ActivityHelper.getTopActivity(), talentPlanBookInfo.getBookId(), talentPlanBookInfo.getVersion(), weekId);
                    }
                } else {
                    // Stops any earlier prompt first and resumes a story it had paused, so prompts
                    // never stack.
                    releaseMediaPlayer();
                    // No prompt plays while the fragment is paused or hidden.
                    if (!isPause && isVisible) {
                        int audioId = 0;
                        String audioTag = null;
                        if (!isOpen) {
                            //未购买
                            audioId = R.raw.need_mom_buy;
                            audioTag = "needMomBuyAudio";
                        } else {
                            //已开通
                            if (currentWeek == nowWeek + 1) {
                                //下周一
                                audioId = R.raw.update_next_monday;
                                audioTag = "updateNextMonday";
                            } else if (currentWeek > nowWeek + 1) {
                                //未来
                                audioId = R.raw.update_in_the_future;
                                audioTag = "updateInTheFutureAudio";
                            }
                        }
                        //如果audio为空
                        if (audioId <= 0) {
                            // Returns without sound when no branch above chose an audio.
                            return;
                        }
                        //暂停故事播放
                        isNeedContinuePlayListen = StoryPlayerManager.getInstance().isPlaying();
                        // Remembers that the story was playing so a later continuePlayListen
                        // resumes it.
                        if (isNeedContinuePlayListen) {
                            StoryPlayerManager.getInstance().pausePlay(false);
                        }
                        //播放音频
                        mShortMediaPlayer.addPlayQueue(audioId, 1, audioTag);
                    }
                }
            }
        });
    }

    /**
     * Stops all three prompt tags on channel 1, then resumes the story if a prompt had paused it;
     * called on tap, pause, hide and view teardown.
     */
    public void releaseMediaPlayer() {
        if (mShortMediaPlayer != null) {
            mShortMediaPlayer.stop(1, "needMomBuyAudio");
            mShortMediaPlayer.stop(1, "updateNextMonday");
            mShortMediaPlayer.stop(1, "updateInTheFutureAudio");
            continuePlayListen();
        }
    }

    /**
     * 音频播放监听
     */
    private OnPlayListener mOnPlayListener = new OnPlayListener() {

        @Override
        public void onPrepared(String position, int code) {
        }

        @Override
        public void onStop(String position, int code) {
        }

        @Override
        public void onError(String position, int code) {
            // Only this fragment's prompt tags resume the story; other tags on the shared player
            // are ignored.
            if ("needMomBuyAudio".equals(position) || "updateNextMonday".equals(position) || "updateInTheFutureAudio".equals(position)) {
                continuePlayListen();
            }
        }

        @Override
        public void onCompletion(String position, int code) {
            if ("needMomBuyAudio".equals(position) || "updateNextMonday".equals(position) || "updateInTheFutureAudio".equals(position)) {
                continuePlayListen();
            }
        }
    };

    /**
     * 测试完成，更新对应绘本的星数
     */
    public void onEventMainThread(TalentPlanTestFinishedEvent event) {
        // Shares the lock with showBookView, which replaces the cached list.
        synchronized (this) {
            long bookId = event.bookId;
            int starCount = event.starCount;
            if (talentPlanBookInfoList != null && talentPlanBookInfoList.size() > 0) {
                for (TalentPlanBookInfo talentPlanBookInfo : talentPlanBookInfoList) {
                    if (talentPlanBookInfo.getBookId() == bookId) {
                        // Redraws only when the count changes, and stops at the first book with
                        // that id.
                        if (talentPlanBookInfo.getRightNum() != starCount) {
                            talentPlanBookInfo.setRightNum(starCount);
                            talentPlanBookContentView.update(talentPlanBookInfoList);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the fragment paused before releasing, so a tap before onResume plays no prompt.
        isPause = true;
        releaseMediaPlayer();
    }

    @Override
    public void onDestroyView() {
        // Pairs the register call in doInitData; the callback holder is cleared before super runs.
        EventBus.getDefault().unregister(this);
        releaseMediaPlayer();
        if (strongReference != null) {
            strongReference.clear();
            strongReference = null;
        }
        super.onDestroyView();
        if (mShortMediaPlayer != null) {
            mShortMediaPlayer.removeOnPlayListener(mOnPlayListener);
        }
    }

    /**
     * Set by onVisible and onInvisible; gates prompt playback together with isPause.
     */
    private boolean isVisible;

    @Override
    protected void onVisible() {
        super.onVisible();
        isVisible = true;
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        isVisible = false;
        releaseMediaPlayer();
    }

    @Override
    public void onVisibleChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetHint) {
        super.onVisibleChangedToUser(isVisibleToUser, isHappenedInSetHint);
        if (isVisibleToUser) {
            String habit = isOpen ? "youcai_timeline_subscribed_view" : "youcai_timeline_unsubscribed_view";
            String weekId = String.valueOf(currentWeek);
            String extData = TalentPlanContentActivity.getWeekType(currentWeek, nowWeek);
            // Open plans log "week,weekType"; plans that are not open log only the week number.
            String extendedData = isOpen ? (weekId + "," + extData) : weekId;
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(extendedData, habit, TimeUtil.currentTime()));
        }
    }

    private void continuePlayListen() {
        // Resets the flag before resuming, so repeated calls, such as a completion followed by a
        // release, resume the story only once.
        if (isNeedContinuePlayListen) {
            isNeedContinuePlayListen = false;
            StoryPlayerManager.getInstance().continuePlay(false);
        }
    }
}
