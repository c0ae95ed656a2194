/*
 * An EditText kept non-editable that replaces its own text with a hand-drawn reveal. Over each
 * cycle of a repeating 0 to 100 animator, the characters appear left to right, each fully shown
 * after the previous one, with the next character fading in. Characters not yet reached are not
 * drawn, so each cycle starts from an empty field. startAnimation stores and clears the text and
 * hint, onDraw paints from the stored state, and stopAnimation ends the animator and puts the text
 * and hint back; the ready flag makes repeated starts or stops do nothing.
 */
package com.caldevio.kada.main.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;

import com.caldevio.kada.R;

public class GraduallyTextView2 extends EditText {

    private Paint paint;
    private CharSequence originalText;
    private CharSequence originalHint;
    private ValueAnimator animator;
    private float progress;
    private float percentPerChar;
    private boolean animating;
    private float startX;
    private int startY = 0;
    private int textLength;
    /**
     * ready is false only while a started animation is running; it gates the start and stop calls
     * and the custom drawing.
     */
    private boolean ready = true;
    private int duration = 2000;
    private Context context;

    public GraduallyTextView2(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GraduallyTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GraduallyTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Focus, cursor and enabled state are turned off so the field cannot be edited; each animator
     * update stores the value and asks for a redraw.
     */
    public void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        setCursorVisible(false);
        setFocusable(false);
        setEnabled(false);
        setFocusableInTouchMode(false);
        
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
        // The horizontal start is ten times getTextScaleX(), so with the default scale of 1 the
        // text starts 10 pixels in.
        startX = getTextScaleX() * 10;
        startY = getResources().getDimensionPixelOffset(R.dimen.gradully_text_startY);
        paint.setColor(getCurrentTextColor());
        paint.setTextSize(getTextSize());
        // Pins the current width so clearing the text below does not shrink the view.
        setMinWidth(getWidth());
        setText("");
        originalHint = getHint();
        setHint("");
        animator.start();
        
        // Share of the 0 to 100 range per character; for example, 5 characters give 20.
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
     * Only while animating: the animator pauses when the view is hidden and resumes when it
     * becomes visible again.
     */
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
	        paint.setAlpha(255);
	        // Example with 5 characters and progress 50: 50 / 20 = 2.5, so characters 0 and 1 are
	        // fully drawn, and character 2 fades in at alpha 10 / 20 * 255 = 127.
	        if(progress/percentPerChar >= 1){
	            canvas.drawText(String.valueOf(originalText), 0, (int) (progress / percentPerChar), startX, startY, paint);
	        }
	        paint.setAlpha((int) ((progress%percentPerChar)/percentPerChar*255));
	        int index = (int) (progress / percentPerChar);
	        // The fading character's x is the start plus the width of the text before it, measured
	        // with the view's own paint; at progress 100 the index reaches textLength and this
	        // draw is skipped.
	        if(index < textLength){
	            canvas.drawText(String.valueOf(originalText.charAt(index)), 0, 1,
	            		startX + getPaint().measureText(originalText.subSequence(0, index).toString()), startY, paint);
	        }
        }
    }
}
