/*
 * Builds a question page entirely in code: a vertical column with a row holding the sound icon and
 * the question text, then a picture that stays hidden until the question has an image URL, then an
 * options area that fills the remaining height. setQuestionDetailInfo picks one question, and
 * fillOptions rebuilds one option view per answer choice, each with a hidden check mark. The
 * options are laid out by setLayoutwithConfiguration according to the orientation. setType and
 * setDisplayImageOptions are read only when the options are built, so they must be called before
 * setQuestionDetailInfo to take effect.
 */
package com.caldevio.kada.module.bookplayer.pages;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.core.model.QuestionDetailInfo;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A question page of a book: the question with its sound icon and picture, and the options to
 * pick from, as pictures (kind 2) or as words. A tap on an option is reported with its 0-based
 * number, or as a tap after the answer once the question is answered. Each option holds a
 * check mark (id check) to show a right pick.
 */
public class QuestionFrameLayout extends FrameLayout {

    /**
     * Both callbacks get the tapped option view and its 0-based index. onOptionClick fires only
     * while options are enabled and the question is not yet answered; every other tap goes to
     * onOptionClickAfterAnswered.
     */
    public interface Listner {
        void onOptionClick(View view, int position);

        void onOptionClickAfterAnswered(View view, int position);
    }

    /**
     * Called on each tap of the sound icon, after the icon's animation has been restarted.
     */
    public interface iconListener {
        void onIconClick(View view);
    }

    /** Options shown as pictures. */
    public static final int KIND_IMAGE_OPTIONS = 2;

    private final ImageView iconView;
    private final TextView questionView;
    private final ImageView questionImageView;
    private final LinearLayout optionsLayout;
    /**
     * Used for the question picture and every option picture; null lets ImageLoader use its
     * defaults.
     */
    private DisplayImageOptions displayImageOptions;
    private Listner listner;
    private iconListener iconListener;
    /**
     * Set by setQuestionDetailInfo. The option click listeners read it at tap time, so they see
     * the answered state as it is when the tap happens.
     */
    private QuestionDetailInfo.QuestionInfo question;
    /**
     * Read only inside fillOptions; changing it after the options are built has no effect until
     * the next setQuestionDetailInfo.
     */
    private int type;
    /**
     * Remembered so that option views built later start with the same enabled state, and checked
     * again on each tap.
     */
    private boolean listViewEnabled = true;

    public QuestionFrameLayout(Context context) {
        this(context, null);
    }

    public QuestionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = LocalDisplay.dp2px(12);
        content.setPadding(padding, padding, padding, padding);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout questionRow = new LinearLayout(context);
        questionRow.setOrientation(LinearLayout.HORIZONTAL);
        questionRow.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(questionRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Its drawable is an AnimationDrawable resource that the click handler below restarts.
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.anim_question_play);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling stop before start makes the animation replay from its first frame,
                // because start does nothing on an AnimationDrawable that is already running.
                Drawable drawable = iconView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                    ((AnimationDrawable) drawable).start();
                }
                if (iconListener != null) {
                    iconListener.onIconClick(v);
                }
            }
        });
        int iconSize = LocalDisplay.dp2px(40);
        questionRow.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

        questionView = new TextView(context);
        questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        questionView.setTextColor(Color.DKGRAY);
        questionView.setPadding(padding, 0, 0, 0);
        // Zero width with weight 1 lets the text take all the row width left after the 40dp icon.
        questionRow.addView(questionView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        questionImageView = new ImageView(context);
        questionImageView.setAdjustViewBounds(true);
        questionImageView.setVisibility(GONE);
        content.addView(questionImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                LocalDisplay.dp2px(120)));

        optionsLayout = new LinearLayout(context);
        optionsLayout.setGravity(Gravity.CENTER);
        // Zero height with weight 1 gives the options all the height left below the question row
        // and picture.
        content.addView(optionsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1));
    }

    public void setDisplayImageOptions(DisplayImageOptions options) {
        displayImageOptions = options;
    }

    public void setListner(Listner listner) {
        this.listner = listner;
    }

    public void setIconListener(iconListener listener) {
        iconListener = listener;
    }

    /**
     * The question's kind: 2 shows the options as pictures, others as words.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Existing option views are updated now; the flag covers options built afterwards.
     */
    public void setListViewEnabled(boolean enabled) {
        listViewEnabled = enabled;
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            optionsLayout.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Shows the question at the index of the detail's list.
     */
    public void setQuestionDetailInfo(QuestionDetailInfo info, int index) {
        // A null detail, a null list or an index outside it leaves the current question on screen.
        // For example, with 3 questions, index 3 returns at once.
        if (info == null || info.getQuestions() == null || index < 0 || index >= info.getQuestions().size()) {
            return;
        }
        question = info.getQuestions().get(index);
        questionView.setText(question.getQuestion());
        if (TextUtils.isEmpty(question.getImageUrl())) {
            questionImageView.setVisibility(GONE);
        } else {
            questionImageView.setVisibility(VISIBLE);
            ImageLoader.getInstance().displayImage(question.getImageUrl(), questionImageView, displayImageOptions);
        }
        fillOptions();
    }

    private void fillOptions() {
        // Old options are always cleared first, so a null question leaves an empty options area.
        optionsLayout.removeAllViews();
        if (question == null) {
            return;
        }
        List<String> images = question.getOptionImages();
        List<String> texts = question.getOptions();
        // Pictures are used only for kind 2 with a non-empty image list. Kind 2 without images
        // falls back to text options, and null texts give no options at all.
        boolean imageOptions = type == KIND_IMAGE_OPTIONS && images != null && !images.isEmpty();
        int count = imageOptions ? images.size() : (texts == null ? 0 : texts.size());
        List<Integer> answers = question.getAnswer();
        int margin = LocalDisplay.dp2px(6);
        for (int i = 0; i < count; i++) {
            final int position = i;
            // Each option is a FrameLayout so the check mark can sit over its top-right corner.
            FrameLayout optionView = new FrameLayout(getContext());
            if (imageOptions) {
                ImageView optionImage = new ImageView(getContext());
                optionImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(images.get(i), optionImage, displayImageOptions);
                optionView.addView(optionImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                TextView optionText = new TextView(getContext());
                optionText.setText(texts.get(i));
                optionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                optionText.setTextColor(Color.DKGRAY);
                optionText.setGravity(Gravity.CENTER);
                optionText.setBackgroundColor(0xfff0f0f0);
                optionView.addView(optionText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView check = new TextView(getContext());
            // The fixed id lets a listener call findViewById on the tapped view to show the check
            // after a right pick.
            check.setId(R.id.check);
            check.setText("✓");
            check.setTextColor(Color.rgb(0x4c, 0xd9, 0x64));
            check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // a question answered before shows its right options checked
            boolean rightOption = answers != null && answers.contains(i + 1);
            check.setVisibility(question.getisAnswered() && rightOption ? VISIBLE : GONE);
            optionView.addView(check, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            optionView.setEnabled(listViewEnabled);
            optionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listner == null) {
                        return;
                    }
                    // A tap on a disabled option still reaches the listener, through the
                    // after-answered callback.
                    if (!listViewEnabled || question.getisAnswered()) {
                        listner.onOptionClickAfterAnswered(v, position);
                    } else {
                        listner.onOptionClick(v, position);
                    }
                }
            });
            // The zero sizes are placeholders; setLayoutwithConfiguration below sets the real
            // width and height from the orientation.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0, 1);
            params.setMargins(margin, margin, margin, margin);
            optionsLayout.addView(optionView, params);
        }
        setLayoutwithConfiguration();
    }

    /**
     * Options side by side in landscape, one under another in portrait.
     */
    public void setLayoutwithConfiguration() {
        // The orientation is read at call time, so the options keep their arrangement until this
        // is called again.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        optionsLayout.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) optionsLayout.getChildAt(i).getLayoutParams();
            // The zero dimension follows the orientation, so the equal weights split the width in
            // landscape and the height in portrait. For example, three options in portrait each
            // get a third of the options area's height.
            params.width = landscape ? 0 : ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
            optionsLayout.getChildAt(i).setLayoutParams(params);
        }
    }
}
