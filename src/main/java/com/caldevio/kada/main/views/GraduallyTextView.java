/*
 * A non-editable TextView that, while animating, hides its own text and hint and redraws the text
 * itself. The whole string is painted half transparent, and over each cycle of a repeating 0 to
 * 100 animator the characters turn opaque one by one from the left, with the next one fading in.
 * startAnimation captures the text and starts the cycle, onDraw renders from the captured state,
 * and stopAnimation restores the text and hint. The ready flag guards both calls, so repeated
 * starts or stops do nothing.
 */
package com.caldevio.kada.main.views;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.caldevio.kada.R;

public class GraduallyTextView extends TextView {

    private Paint paint;
    private CharSequence originalText;
    private CharSequence originalHint;
    private ValueAnimator animator;
    private float progress;
    private float percentPerChar;
    /**
     * animating decides whether visibility changes pause or resume the animator; ready is false
     * only between a start that passed the empty-text check and the next stop.
     */
    private boolean animating;
    private float startX;
    private int startY = 0;
    private int textLength;
    private boolean ready = true;
    private int duration = 2000;

    public GraduallyTextView(Context context) {
        super(context);
        init();
    }

    public GraduallyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraduallyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Disables focus, cursor and input so the view acts as a plain label.
     */
    public void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        setCursorVisible(false);
        setFocusable(false);
        setEnabled(false);
        setFocusableInTouchMode(false);
        
        // progress runs 0 to 100 once per cycle. The duration used is the one currently held;
        // setDuration updates it.
        animator = ValueAnimator.ofFloat(0, 100).setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startAnimation() {
    	if(!ready){
    		return;
    	}
    	// textLength is updated even when the empty check below returns, but onDraw reads it only
    	// while ready is false.
    	textLength = getText().length();

    	if(TextUtils.isEmpty(getText().toString())) return;
        animating = true;
        ready = false;
        originalText = getText();
        startX = getTextScaleX();
        startY = getResources().getDimensionPixelOffset(R.dimen.gradully_text_startY);
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        // Keeps the current width after the text is cleared, so the layout does not shrink while
        // the text is drawn by hand.
        setMinWidth(getWidth());
        // Clearing the text and hint stops TextView from drawing them under the custom text;
        // stopAnimation restores both.
        setText("");
        originalHint = getHint();
        setHint("");
        animator.start();
        
        // Share of the 0 to 100 range per character; for example, 4 characters give 25.
        percentPerChar = 100f / textLength;
    }

    public void stopAnimation() {
        if (ready) {
            return;
        }
        animating = false;
        animator.end();
        animator.cancel();
        ready = true;
        setText(originalText);
        setHint(originalHint);
    }

    public void setDuration(int duration) {
    	this.duration = duration;
    	animator.setDuration(duration);
    }
    
    
    /**
     * pause and resume need API 19; the animator is paused while the view is hidden, so no frames
     * are invalidated until it is visible again.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (animating) {
            if (visibility == VISIBLE) {
                animator.resume();
            } else {
                animator.pause();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!ready){
	        // Half-transparent base layer of the whole text, over which the revealed characters
	        // are drawn.
	        paint.setAlpha(125);
	        canvas.drawText(String.valueOf(originalText), 0, textLength, startX, startY, paint);
	        paint.setAlpha(255);
	        // Example with 4 characters and progress 60: 60 / 25 = 2.4, so the first 2 characters
	        // are opaque, and character index 2 is drawn at alpha 10 / 25 * 255 = 102, offset by
	        // the width of the first 2 characters.
	        if(progress/percentPerChar >= 1){
	            canvas.drawText(String.valueOf(originalText), 0, (int) (progress / percentPerChar), startX, startY, paint);
	        }
	        paint.setAlpha((int) ((progress%percentPerChar)/percentPerChar*255));
	        int index = (int) (progress / percentPerChar);
	        // At progress 100 the index equals textLength, so no fading character is drawn and the
	        // whole text is opaque.
	        if(index < textLength){
	            canvas.drawText(String.valueOf(originalText.charAt(index)), 0, 1,
	            		startX + getPaint().measureText(originalText.subSequence(0, index).toString()), startY, paint);
	        }
        }
    }
}
