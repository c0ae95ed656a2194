/*
 * Shows the medal wall, drawn by a Cocos2d-x scene, inside an Android activity. The static
 * launcher allows only one open screen and pauses a playing story first. onCreate passes the
 * launch options to the native side and starts a two-step fetch: first the category list, then the
 * medals for those category ids. The medal list is reordered, turned into JSON and handed to the
 * GL thread. Static methods called from the native thread reach the live screen through the static
 * medalActivity field. The first finish() call only tears down the native scene; a later call
 * really closes the screen and resumes the paused story.
 */
package com.caldevio.kada.module.medal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.base.KdBaseCocos2dxActivity;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.MedalActionEvent;
import com.caldevio.kada.main.event.ShowMedalDialogEvent;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.main.utils.VibratorUtil;
import com.caldevio.kada.medal.MedalAPI;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedalActivity extends KdBaseCocos2dxActivity {

    // 从外部传入的初始化分类id
    private static final String INTENT_KEY_MEDAL_DEFAULT_CATEGORY_ID = "INTENT_KEY_MEDAL_DEFAULT_CATEGORY_ID";
    /**
     * Key of the boolean extra that tells the native side to skip the medal opening animation;
     * onCreate reads it with false as the default.
     */
    private static final String INTENT_KEY_MEDAL_IGNORE_ANIM = "INTENT_KEY_MEDAL_IGNORE_ANIM";
    /**
     * Makes finish() two-phase: while false, finish() only tears down the Cocos2d-x scene and sets
     * this to true; once true, finish() really ends the activity.
     */
    private boolean isCocos2dxClosed = false;
    /**
     * Set on the main thread by noticeNativeInitialized; until then onKeyDown swallows every key,
     * including back.
     */
    private boolean isCocos2dxInitialized = false;

    /**
     * Holds the current callback handed to MedalAPI. It is created lazily and reused across loads,
     * and each load replaces its callback. onDestroy clears it and drops it.
     */
    private StrongReference<DefaultCallback> categoryStrongReference;
    private StrongReference<DefaultCallback> medalListStrongReference;

    // 点击勋章，在对话框中显示未获得勋章
    private boolean mustUngainStyle = false;

    // 当前界面的实例
    private static MedalActivity medalActivity;
    // 勋章的标签数据，key：id; value:名称
    private Map<Long, String> categoryMap;

    /**
     * Static so it lives from startActivity, before any instance exists, to finish(). It is true
     * only when the launch paused a playing story.
     */
    private static boolean isNeedContinuePlayStory = false;

    /**
     * 打开勋章墙界面
     *
     * @param context                    Context
     * @param intentKeyDefaultCategoryId 外部需要初始化界面选中的标签id
     * @param ignoreOpenAnimate          忽略打开勋章的动画
     */
    public static void startActivity(Context context, int intentKeyDefaultCategoryId, boolean ignoreOpenAnimate) {
        if (context == null) {
            return;
        }

        // A non-null instance means a medal screen is already open, because it is set in onCreate
        // and cleared in onDestroy, so a second launch is ignored.
        if (medalActivity != null) {
            return;
        }

        try {
            Intent intent = new Intent(context, MedalActivity.class);
            intent.putExtra(INTENT_KEY_MEDAL_DEFAULT_CATEGORY_ID, intentKeyDefaultCategoryId);
            intent.putExtra(INTENT_KEY_MEDAL_IGNORE_ANIM, ignoreOpenAnimate);
            // The story is paused before the screen starts, and the flag tells finish() to resume
            // it later.
            if (StoryPlayerManager.getInstance().isPlaying()) {
                StoryPlayerManager.getInstance().pausePlay(false);
                isNeedContinuePlayStory = true;
            }
            context.startActivity(intent);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without an intent the screen closes before the base class is created.
        if (intent == null) {
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        // Publishes the instance for the static native callbacks and for the single-instance guard
        // in startActivity.
        medalActivity = this;
        // A missing extra gives category id 0.
        int intentKeyDefaultCategoryId = intent.getIntExtra(INTENT_KEY_MEDAL_DEFAULT_CATEGORY_ID, 0);
        boolean ignoreOpenAnimate = intent.getBooleanExtra(INTENT_KEY_MEDAL_IGNORE_ANIM, false);
        setDirectorRunning(true);
        setDefaultCategoryId(intentKeyDefaultCategoryId);
        setIgnoreOpenMedalAniamte(ignoreOpenAnimate);
        // Registration delivers ShowMedalDialogEvent and MedalActionEvent to the handlers below;
        // onDestroy unregisters.
        EventCenter.register(this);

        loadData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isCocos2dxInitialized) {
            // Consuming the key means back does nothing until the native scene reports it is
            // ready.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadCategoryData();
    }

    /**
     * 加载分类信息
     */
    private void loadCategoryData() {
        if (categoryStrongReference == null) {
            categoryStrongReference = new StrongReference<>();
        }

        // On success, builds the id list in server order and an id-to-name map that the medal
        // callback uses. For example, categories {id 1, "A"} and {id 5, "B"} give the string
        // "[1,5]" for loadMedalListData. An empty list shows loading state 3 and an exception
        // shows state 2.
        DefaultCallback<List<MedalCategoryVO>> categoryCallback = new DefaultCallback<List<MedalCategoryVO>>() {
            @Override
            public void onDataReceived(List<MedalCategoryVO> data) {
                if (data != null && data.size() > 0) {
                    List<Long> categoryIdList = new ArrayList<>();
                    categoryMap = new HashMap<>();
                    for (int i = 0; i < data.size(); i++) {
                        categoryIdList.add(data.get(i).id);
                        categoryMap.put(data.get(i).id, data.get(i).name);
                    }
                    String idStrings = new Gson().toJson(categoryIdList);
                    loadMedalListData(idStrings);
                } else {
                    showLoadingDialog(3);
                }
            }

            @Override
            public void onException(int errcode, String errmsg) {
                super.onException(errcode, errmsg);
                showLoadingDialog(2);
            }
        };
        categoryStrongReference.set(categoryCallback);
        // State 1 stays up through both requests; only the medal-list callback hides it.
        showLoadingDialog(1);
        MedalAPI.getMedalCategoryList(categoryStrongReference);
    }

    /**
     * 根据标签加载勋章列表数据
     */
    private void loadMedalListData(String categoryIds) {
        if (medalListStrongReference == null) {
            medalListStrongReference = new StrongReference<>();
        }

        // Runs only after the category callback, so categoryMap is already filled here; a category
        // id missing from the map gets a null name.
        DefaultCallback<List<MedalCategoryExtendVO>> medalListCallback = new DefaultCallback<List<MedalCategoryExtendVO>>() {
            @Override
            public void onDataReceived(final List<MedalCategoryExtendVO> data) {
                if (data != null && data.size() > 0) {
                    boolean hasDefaultCategory = false;
                    boolean hasShousiCategory = false;
                    // 标签排序并处理cdn
                    for (int i = 0; i < data.size(); i++) {
                        MedalCategoryExtendVO details = data.get(i);
                        details.categoryName = categoryMap.get(details.categoryId);
                        // Category 1 moves to the front and category 2 goes right after it, or to
                        // the front when the first item is not 1. Trace for ids [5,1,2]: at i=1, 1
                        // moves to index 0, giving [1,5,2]; at i=2, the first item is 1, so 2
                        // moves to index 1, giving [1,2,5].
                        if (details.categoryId == 1) {
                            if (i != 0) {
                                data.remove(i);
                                data.add(0, details);
                            }
                            hasDefaultCategory = true;
                        }
                        if (details.categoryId == 2) {
                            if (data.get(0).categoryId == 1) {
                                data.remove(i);
                                data.add(1, details);
                            } else {
                                data.remove(i);
                                data.add(0, details);
                            }
                            hasShousiCategory = true;
                        }
                        if (details.medalExtendVOList != null && details.medalExtendVOList.size() > 0) {
                            for (int j = 0; j < details.medalExtendVOList.size(); j++) {
                                MedalDetailVO detailVO = details.medalExtendVOList.get(j);
                                // Both images are rewritten to their 320w_320h CDN variant before
                                // the JSON reaches the native side.
                                detailVO.gainImg = CdnUtils.getImgCdnUrl(detailVO.gainImg, "320w_320h");
                                detailVO.unGainImg = CdnUtils.getImgCdnUrl(detailVO.unGainImg, "320w_320h");
                            }
                        }
                    }
                    // 默认标签和手势标签有一个存在时，另一个也要补上
                    if (!hasDefaultCategory && hasShousiCategory) {
                        // The placeholder holds only the id. For example, if only category 2 came
                        // back, the list becomes [1 (empty), 2, ...]. When category 1 exists it is
                        // already at index 0, so a missing 2 is inserted at index 1.
                        data.add(0, new MedalCategoryExtendVO(1));
                    }
                    if (!hasShousiCategory && hasDefaultCategory) {
                        data.add(1, new MedalCategoryExtendVO(2));
                    }

                    // Serialized on the callback thread, then handed to the native setter on the
                    // Cocos2d-x GL thread. The loading dialog is hidden right after posting, not
                    // after the native side has taken the data.
                    final String jsonData = new Gson().toJson(data);
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            setMedalListData(jsonData);
                        }
                    });
                    hideLoadingDialog();
                } else {
                    showLoadingDialog(3);
                }
            }

            @Override
            public void onException(int errcode, String errmsg) {
                super.onException(errcode, errmsg);
                showLoadingDialog(2);
            }
        };
        medalListStrongReference.set(medalListCallback);
        MedalAPI.getMedalListByCategoryIdList(categoryIds, medalListStrongReference);
    }

    @Override
    public void finish() {
        // 如果cocos2dx界面还没有关闭，要等cocos2dx界面先关闭
        if (isCocos2dxClosed) {
            // The story resumes only if this screen paused it. Resetting the static flag keeps it
            // from resuming twice.
            super.finish();
            if (isNeedContinuePlayStory) {
                isNeedContinuePlayStory = false;
                StoryPlayerManager.getInstance().continuePlay(false);
            }
        } else {
            // The flag is set before teardown, so the next finish() call takes the real-finish
            // branch.
            isCocos2dxClosed = true;
            finishCocos2d();
        }
    }

    /**
     * 销毁cocos2dx界面
     */
    private void finishCocos2d() {
        LogHelper.d("cocos2d-x", "finishCocos2d");
        // Order: end the native scene, mark finished, then queue immediateFinish on the GL thread.
        cocos2dxEnd();
        markFinished();
        runOnGLThread(new FinishCocosJob());
    }

    /**
     * A static nested class with no activity reference; it only calls the static native
     * immediateFinish on the GL thread.
     */
    public static class FinishCocosJob implements Runnable {

        @Override
        public void run() {
            LogHelper.d("cocos2d-x", "invoke immediateFinish");
            immediateFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.d("cocos2d-x", "MedalActivity#onDestroy");
        // Stops events and any vibration started by vibrator(). It drops the callback holders and
        // nulls the static instance, so later static native calls return early and startActivity
        // can open the screen again.
        EventCenter.unregister(this);
        VibratorUtil.cancel();
        if (categoryStrongReference != null) {
            categoryStrongReference.clear();
            categoryStrongReference = null;
        }
        if (medalListStrongReference != null) {
            medalListStrongReference.clear();
            medalListStrongReference = null;
        }
        if (medalActivity != null) {
            medalActivity = null;
        }
    }

    /**
     * Reacts only when className equals this class's simple name, the same tag that
     * showMedalDialog passes to requestAndDisplayMedal. The dialog uses the mustUngainStyle set by
     * the last showMedalDialog, and a null medal detail shows a network toast.
     */
    public void onEventMainThread(ShowMedalDialogEvent event) {
        if (TextUtils.equals(event.className, MedalActivity.class.getSimpleName())) {
            if (event.medalDetailVO != null) {
                DialogActivityManager manager = DialogActivityManager.getInstance();
                manager.showDialog(
                        manager.getMedalDialogIntent(event.medalDetailVO, event.auto, mustUngainStyle)
                );
            } else {
                ToastUtils.showToast("网络不太好哦");
            }
        }
    }

    /**
     * Any MedalActionEvent closes the screen through the two-phase finish.
     */
    public void onEvent(MedalActionEvent event) {
        finish();
    }

/* ----------------       native          ------------------------*/

    /**
     * 关闭cocos2d界面
     */
    public native void cocos2dxEnd();

    public static native void immediateFinish();

    /**
     * 设置默认选中的分类id
     *
     * @param defaultCategoryId 分类id
     */
    public native void setDefaultCategoryId(int defaultCategoryId);

    /**
     * 设置cocos2dx线程是否在运行
     *
     * @param isRunning true 运行
     */
    public native void setDirectorRunning(boolean isRunning);

    /**
     * 设置是否忽略播放勋章的弹出动画
     *
     * @param ignoreOpenAnimate 忽略动画
     */
    public native void setIgnoreOpenMedalAniamte(boolean ignoreOpenAnimate);

    /**
     * 加载勋章数据
     */
    public native void setMedalListData(String medalListJson);

    /* ---    static 方法是在 cocos2dx c++ 的非主线程中执行    ---*/

    public static void showMedalDialog(String medalDetailVOJson, boolean mustUngainButton) {
        // Returns silently when no screen is open or the JSON is empty. Only medalId is taken from
        // the parsed JSON; the result arrives later as a ShowMedalDialogEvent.
        if (medalActivity == null) return;

        if (TextUtils.isEmpty(medalDetailVOJson)) return;

        try {
            // The flag is stored before the request so that onEventMainThread reads it when the
            // event arrives.
            medalActivity.mustUngainStyle = mustUngainButton;
            MedalDetailVO medalDetailVO = new Gson().fromJson(medalDetailVOJson, MedalDetailVO.class);
            ((MedalManager) ServiceProxyFactory.getProxy().getService("medal_manager")).requestAndDisplayMedal(medalDetailVO.medalId, MedalActivity.class.getSimpleName(), false);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * Cache directories that the native scene uses for files.
     */
    public static String getMedalCachePath() {
        return Dirs.getHonorsCachePath();
    }

    public static String getTempPath() {
        return Dirs.getTmpCachePath();
    }

    public static void fileLog(String log) {
        LogHelper.d("cocos2d-x", log);
    }

    public static void showLoading() {
        if (medalActivity == null) return;

        // The work is posted to the activity's handler because the caller runs on a non-main
        // thread. The instance is checked again inside the runnable because the screen may be
        // destroyed before it runs.
        Handler handler = medalActivity.getHandler();
        if (handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (medalActivity == null) return;

                medalActivity.dataLoadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static void vibrator() {
        // 震动3秒
        VibratorUtil.Vibrate(3000L);
    }

    /**
     * Also called from onDestroy, so vibration never outlasts the screen.
     */
    public static void cancelVibrator() {
        VibratorUtil.cancel();
    }

    public static void trackHabit(String extra, String extraParams) {
        // An empty extra tracks nothing. Empty params record an empty string as the joined values.
        if (TextUtils.isEmpty(extra)) return;

        if (TextUtils.isEmpty(extraParams)) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", extra, TimeUtil.currentTime()));
        } else {
            // 取出每个 key=value 中的 value，用逗号拼接
            StringBuilder sb = new StringBuilder();
            // Keeps only the values of "key=value" pairs, e.g. "a=1&b=2" gives "1,2". A pair with
            // no value after "=" adds an empty value, and "a=1=2" keeps only "1".
            String[] extraParamsArray = extraParams.split("&");
            for (int i = 0; i < extraParamsArray.length; i++) {
                String extraParam = extraParamsArray[i];
                String[] splitParams = extraParam.split("=");
                sb.append(splitParams.length > 1 ? splitParams[1] : "");
                if (i != extraParamsArray.length - 1) {
                    sb.append(",");
                }
            }
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(sb.toString(), extra, TimeUtil.currentTime()));
        }
    }

    public static void noticeNativeInitialized() {
        if (medalActivity == null) return;

        Handler handler = medalActivity.getHandler();
        // Posted to the main thread, where it marks the scene initialized, which enables keys. It
        // then adds a back button: a 60dp square with 10dp padding, pushed down by the status bar
        // height on API 19 and above.
        if (handler == null) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (medalActivity == null || medalActivity.mFrameLayout == null) return;

                medalActivity.isCocos2dxInitialized = true;

                int padding = LocalDisplay.dp2px(10.0F);
                int navHeight = LocalDisplay.dp2px(60.0F);
                ImageView imageBackView = new ImageView(medalActivity);
                imageBackView.setImageResource(R.drawable.btn_more_back);
                FrameLayout.LayoutParams imageBackViewParams = new FrameLayout.LayoutParams(navHeight, navHeight);
                imageBackViewParams.setMargins(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? LocalDisplay.getStatusBarHeight() : 0, 0, 0);
                imageBackView.setPadding(padding, 0, padding, padding);
                imageBackView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (medalActivity == null) return;
                        // The back button uses the same two-phase finish as the back key and
                        // MedalActionEvent.
                        medalActivity.finish();
                    }
                });
                medalActivity.mFrameLayout.addView(imageBackView, imageBackViewParams);
            }
        });
    }
}
