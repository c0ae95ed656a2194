/*
 * Enlarges one test choice, then moves the test on to the next choice. The setters must run before
 * the dialog is shown, because onCreate reads them. onCreate shows the picture and scales it up
 * from the choice's place on the page. It then either plays the choice's sound or, if there is
 * none, posts a timed runnable. The end of the sound, a sound error, or that timeout reaches
 * showNext. showNext closes the dialog and fires an EnlargeChoiceCoverEvent carrying questionId
 * and nextPosition. dismiss undoes both the runnable and the player listener.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.R;
import com.caldevio.kada.main.event.EnlargeChoiceCoverEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.module.player.IMediaPlayer;
import com.caldevio.kada.module.player.OnPlayListener;
import com.caldevio.kada.module.player.PlayMode;
import com.caldevio.kada.module.talentplan.model.TalentPlanChoiceItemInfo;

/**
 * Shows one answer choice of a talent-plan test enlarged, growing from its place on the page, and
 * reads its sound. When the sound ends the next choice (nextPosition) is asked for, so the
 * choices are presented one after another; a tap closes it.
 */
public class TalentPlanChoiceItemEnlargeDialog extends BaseDialog {

    /**
     * Tags the queued sound so that callbacks for other sounds of the shared player are ignored.
     */
    private static final String TAG_CHOICE_SOUND = "tagEnlargeChoiceSound";
    /**
     * How long a choice with no sound stays up before the next one is asked for.
     */
    private static final long SHOW_WITHOUT_SOUND_MILLIS = 2000;

    @BindView(R.id.iv_choice)
    ScaleDraweeView ivChoice;
    @BindView(R.id.layout_enlarge_dialog)
    LinearLayout layoutEnlargeDialog;

    private int questionId;
    private int nextPosition;
    private TalentPlanChoiceItemInfo choiceItemInfo;
    private View coverView;
    private IMediaPlayer mediaPlayer;

    /**
     * An error is handled like completion, so a broken sound does not stop the sequence.
     */
    private final OnPlayListener onPlayListener = new OnPlayListener() {
        @Override
        public void onError(String audioTag, int playMode) {
            if (TAG_CHOICE_SOUND.equals(audioTag)) {
                showNext();
            }
        }

        @Override
        public void onPrepared(String audioTag, int playMode) {
        }

        @Override
        public void onCompletion(String audioTag, int playMode) {
            if (TAG_CHOICE_SOUND.equals(audioTag)) {
                showNext();
            }
        }

        @Override
        public void onStop(String audioTag, int playMode) {
        }
    };

    /**
     * Removed in dismiss, so a choice closed by a tap does not fire the event later.
     */
    private final Runnable showNextRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public TalentPlanChoiceItemEnlargeDialog(Context context) {
        super(context, R.style.popup_dialog);
    }

    /**
     * The question the choice belongs to; its test page listens for the next choice by it.
     */
    public void setBookIdAndQuestionId(long bookId, int questionId) {
        // bookId is not kept; only questionId goes into the event.
        this.questionId = questionId;
    }

    public void setNextPosition(int nextPosition) {
        this.nextPosition = nextPosition;
    }

    public void setChoiceItemInfo(TalentPlanChoiceItemInfo choiceItemInfo) {
        this.choiceItemInfo = choiceItemInfo;
    }

    /**
     * The choice's view on the page, which the enlarged picture grows from.
     */
    public void setView(View coverView) {
        this.coverView = coverView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_talent_plan_choice_item_enlarge);
        ButterKnife.bind(this);
        layoutEnlargeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Without choice info, the dialog stays empty with no sound and no timer, so only a tap
        // closes it, and no next choice is asked for.
        if (choiceItemInfo == null) {
            return;
        }
        FrescoUtils.showImg(ivChoice, choiceItemInfo.subjectUrl);
        growFromCover();
        if (TextUtils.isEmpty(choiceItemInfo.soundUrl)) {
            // For example, an empty soundUrl means the next choice is asked for 2000 ms later.
            getHandler().postDelayed(showNextRunnable, SHOW_WITHOUT_SOUND_MILLIS);
        } else {
            mediaPlayer = (IMediaPlayer) ServiceProxyFactory.getProxy().getService("kd_media_player");
            // The listener is added before the sound is queued, so the completion of an
            // immediately played sound is heard.
            mediaPlayer.addOnPlayListener(onPlayListener);
            mediaPlayer.addPlayQueue(choiceItemInfo.soundUrl, PlayMode.IMMEDIATELY_PLAY_MODE, TAG_CHOICE_SOUND);
        }
    }

    private void growFromCover() {
        // A width of 0 means the cover has not been laid out, so the dialog appears at full size
        // with no animation.
        if (coverView == null || coverView.getWidth() == 0) {
            return;
        }
        int[] location = new int[2];
        coverView.getLocationOnScreen(location);
        // The pivot is the cover's centre in screen pixels. For example, a 200x100 cover at (100,
        // 400) gives a pivot of (200, 450), and the layout grows from 0.3 to full scale over 300
        // ms.
        float pivotX = location[0] + coverView.getWidth() / 2f;
        float pivotY = location[1] + coverView.getHeight() / 2f;
        ScaleAnimation animation = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, ScaleAnimation.ABSOLUTE, pivotX,
                ScaleAnimation.ABSOLUTE, pivotY);
        animation.setDuration(300);
        layoutEnlargeDialog.startAnimation(animation);
    }

    /**
     * Closes this choice and asks the test page for the next one.
     */
    private void showNext() {
        // After a tap or an earlier trigger has closed the dialog, this returns, so the event is
        // fired at most once per showing.
        if (!isShowing()) {
            return;
        }
        // The dialog is closed first, so this sound is stopped before the test page reacts to the
        // event.
        dismiss();
        EventCenter.fireEvent(new EnlargeChoiceCoverEvent(questionId, nextPosition));
    }

    @Override
    public void dismiss() {
        getHandler().removeCallbacks(showNextRunnable);
        if (mediaPlayer != null) {
            // The listener is removed before stop, so any callback caused by the stop no longer
            // reaches showNext. Nulling the player makes a second dismiss skip this block.
            mediaPlayer.removeOnPlayListener(onPlayListener);
            mediaPlayer.stop(TAG_CHOICE_SOUND);
            mediaPlayer = null;
        }
        super.dismiss();
    }
}
