/*
 * Shows a medal the user has not yet earned: its locked image, name, description, progress toward
 * its first rule and an optional action button, with two light images rotating in opposite
 * directions behind it. init fills the views from medalDetailVO, starts the animation and plays a
 * bundled sound tagged tagMedalBeforeAudio. When that sound completes, the play listener plays the
 * medal's own unearned sound, and the dialog closes when that second sound completes, stops or
 * fails. Tapping the outer layout closes the dialog at once, and onDestroy stops the animation and
 * drops the click listeners.
 */
package com.caldevio.kada.main.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.MedalActionEvent;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.HHTimeUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.medal.MedalRuleVO;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.widget.FruitHorizontalProgressView;
import com.caldevio.logger.LogHelper;

import java.text.ParseException;
import java.util.Date;

public class MedalUnGainDialogActivity extends MedalBaseDialogActivity {
    @BindView(R.id.iv_light1)
    ImageView        ivLight1;
    @BindView(R.id.iv_light2)
    ImageView        ivLight2;
    @BindView(R.id.iv_logo)
    SimpleDraweeView ivLogo;
    @BindView(R.id.tv_medal_name)
    TextView         tvMedalName;
    @BindView(R.id.tv_medal_desc)
    TextView         tvMedalDesc;
    @BindView(R.id.pb_medal_progress)
    FruitHorizontalProgressView pbMedalProgress;
    @BindView(R.id.tv_medal_action)
    TextView         tvMedalAction;
    @BindView(R.id.layout_medal_ungain)
    View             layoutMedalUngain;
    @BindView(R.id.tv_medal_progress)
    TextView         tvMedalProgress;
    @BindView(R.id.tv_medal_progress_container)
    LinearLayout     tvMedalProgressContainer;

    /**
     * Holds both light rotations so onDestroy can cancel them; only playMedalAnim assigns it.
     */
    private AnimatorSet lightSet;

    @Override
    protected int getLayoutId() {
        // Applies the system UI for the current orientation as a side effect, before the layout id
        // is returned.
        setSystemUiStatusByOrientation(AppUtils.getOritation());
        return R.layout.dia_medal_ungain;
    }

    @Override
    protected void init() {
        super.init();
        // Loads the locked-state image through the CDN at 350 by 350.
        FrescoUtils.showImg(ivLogo, CdnUtils.getImgCdnUrl(medalDetailVO.unGainImg, "350w_350h"));
        tvMedalDesc.setText(medalDetailVO.description);
        tvMedalName.setText(medalDetailVO.name);

        // The button is made visible only when both the target URL and its label are present;
        // otherwise it keeps the layout's visibility, and a click does nothing without a URL.
        if (!TextUtils.isEmpty(medalDetailVO.actionUrl) && !TextUtils.isEmpty(medalDetailVO.buttonText)) {
            tvMedalAction.setVisibility(View.VISIBLE);
            tvMedalAction.setText(medalDetailVO.buttonText);
        }
        tvMedalAction.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                if (!TextUtils.isEmpty(medalDetailVO.actionUrl)) {
                    // The dialog closes first. The event fires only for URLs that open a new page,
                    // and the redirect is posted 150 ms later on the main looper, so it runs after
                    // finish has been called rather than inside this click.
                    finish();
                    // 需要打开新页面时，通知主界面
                    if (RedirectHelper.isURLSchemeNeedOpenNewPage(medalDetailVO.actionUrl)) {
                        EventCenter.fireEvent(new MedalActionEvent());
                    }
                    KaDaApplication.mainLooperHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RedirectHelper.redirect(medalDetailVO.actionUrl);
                        }
                    }, 150);
                    // Records the click with the medal id converted to a string.
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(medalDetailVO.medalId + "", "medal_play_action_click", TimeUtil.currentTime()));
                }
            }
        });
        // A tap anywhere on the outer layout closes the dialog without waiting for the sound.
        layoutMedalUngain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        updateProgressStyle();
        playMedalAnim();
        // Starts the sound chain; this tag must match the one the play listener checks before it
        // queues the medal's own sound.
        playMealSound(AppUtils.getRawUri(R.raw.medal_play), "tagMedalBeforeAudio");

    }

    @Override
    protected OnPlayListener initOnPlayListener() {
        // Only tagMedalAudio ends the dialog. If the intro sound fails or stops, the dialog stays
        // open, and when there is no unearned-sound URL it stays until tapped.
        return new OnPlayListener() {
            @Override
            public void onCompletion(String tag, int time) {
                if ("tagMedalAudio".equals(tag)) {
                    finish();
                } else if ("tagMedalBeforeAudio".equals(tag)) {
                    if (TextUtils.isEmpty(medalDetailVO.ungainSoundUrl))
                        return;
                    playMealSound(Uri.parse(medalDetailVO.ungainSoundUrl), "tagMedalAudio");
                }

            }

            @Override
            public void onPrepared(String tag, int time) {

            }

            @Override
            public void onError(String tag, int time) {
                if ("tagMedalAudio".equals(tag))
                    finish();

            }

            @Override
            public void onStop(String tag, int time) {
                if ("tagMedalAudio".equals(tag))
                    finish();
            }
        };
    }


    /**
     * Draws progress from the first rule only and hides the row when the list is null or empty. A
     * rule with a holiday shows a day countdown in place of counts. Otherwise the bar gets
     * userCount/count as a float fraction, so 3 of 10 gives 0.3. For dimen brlt or srlt both
     * numbers are divided by 60 for the label only, so 600 of 1800 reads 10 of 30 while the bar
     * still shows one third.
     */
    private void updateProgressStyle() {
        if (medalDetailVO.medalRuleVOList != null && medalDetailVO.medalRuleVOList.size() > 0) {
            tvMedalProgressContainer.setVisibility(View.VISIBLE);
            MedalRuleVO medalRuleVO = medalDetailVO.medalRuleVOList.get(0);
            if (!TextUtils.isEmpty(medalRuleVO.holiday)) {
                tvMedalProgress.setVisibility(View.GONE);
                int holidayDay = (int) getDiffDays(medalRuleVO.holiday, medalRuleVO.serverDate);
                pbMedalProgress.update(LocalDisplay.dp2px(20), KaDaApplication.getInstance().getString(R.string.medal_holiday_last_day, holidayDay));
            } else {
                float d = (float) medalRuleVO.userCount / (float) medalRuleVO.count;
                if (TextUtils.equals(medalRuleVO.dimen, "brlt") || TextUtils.equals(medalRuleVO.dimen, "srlt")) {
                    tvMedalProgress.setText(KaDaApplication.getInstance().getResources().getString(R.string.medal_progress_text, medalRuleVO.userCount / 60, medalRuleVO.count / 60));
                } else {
                    tvMedalProgress.setText(KaDaApplication.getInstance().getResources().getString(R.string.medal_progress_text, medalRuleVO.userCount, medalRuleVO.count));
                }
                pbMedalProgress.update(R.color.color_1afa29, d, LocalDisplay.dp2px(20), R.drawable.bg_medal_ungain_horizontal_progress);
            }
        } else {
            tvMedalProgressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    String getSoundCacheFilePath() {
        // The unearned-sound cache path is keyed by medal id through MedalManager.
        return MedalManager.getMedalUngainSoundFilePath(medalDetailVO.medalId);
    }

    /**
     * Starts two infinite linear rotations, one from 0 to 360 degrees and one back from 360, each
     * taking 40 seconds per turn. Both are also put in lightSet so they can be cancelled together.
     */
    private void playMedalAnim() {
        ObjectAnimator lightAnim1 = ObjectAnimator.ofFloat(ivLight1, "rotation", 0f, 360f);
        lightAnim1.setRepeatCount(Animation.INFINITE);
        lightAnim1.setDuration(40 * 1000);
        lightAnim1.setInterpolator(new LinearInterpolator());
        lightAnim1.start();

        ObjectAnimator lightAnim2 = ObjectAnimator.ofFloat(ivLight2, "rotation", 360f, 0f);
        lightAnim2.setRepeatCount(Animation.INFINITE);
        lightAnim2.setDuration(40 * 1000);
        lightAnim2.setInterpolator(new LinearInterpolator());
        lightAnim2.start();

        lightSet = new AnimatorSet();
        lightSet.play(lightAnim1).with(lightAnim2);
        lightSet.start();
    }

    /**
     * Returns the number of days from the server date to the next occurrence of a month-day
     * holiday. The holiday is moved into the server date's year, and on to the following year when
     * it is not after the server date. Date.getYear and setYear use the same offset from 1900, so
     * copying the year keeps them aligned. A parse failure is only logged and leaves that date
     * null. The absolute value keeps the count non-negative.
     */
    private long getDiffDays(String holidayStr, String serverDateStr) {
        Date date = null;
        Date serverDate = null;
        try {
            date = HHTimeUtil.parseDate(holidayStr, "MM-dd");
            serverDate = HHTimeUtil.parseDate(serverDateStr, "yyyy-MM-dd");
        } catch (ParseException e) {
            LogHelper.printStackTrace(e);
        }
        if (date != null && serverDate != null) {
            int currentYear = serverDate.getYear();
            date.setYear(currentYear);
            // 节日已过（或就是今天）则取下一年的节日
            if (!serverDate.before(date)) {
                date.setYear(currentYear + 1);
            }
        }
        long diff = HHTimeUtil.getDifferentDays(date, serverDate);
        return Math.abs(diff);
    }

    @Override
    protected void onDestroy() {
        // Fields are null-checked because the binding sets them to null on unbind. Animation
        // cleanup is wrapped so that a failure there is only logged and the rest of teardown still
        // runs, ending with super.
        if (pbMedalProgress != null) {
            pbMedalProgress.recycle();
        }
        try {
            if (lightSet != null) {
                lightSet.cancel();
                lightSet.removeAllListeners();
            }
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        if (tvMedalAction != null) tvMedalAction.setOnClickListener(null);
        if (layoutMedalUngain != null) layoutMedalUngain.setOnClickListener(null);
        super.onDestroy();
    }

}
