/*
 * Turns chosen substrings of the view's own text into colored, clickable links. The substrings,
 * link color and underline flag are read once from XML attributes during construction. Each link
 * text from a comma-separated list that occurs in the text gets a ClickableSpan. That span reports
 * the text's position in the list to the listener registered through setOnClickCallBack. Spans are
 * built only inside the constructor, so text set afterwards gets no links.
 */
package com.caldevio.kada.coin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.caldevio.kada.R;

public class AutoLinkStyleTextView extends TextView{

    private String linkTexts = null;
    /**
     * White is the default, kept when the color attribute is absent.
     */
    private int linkColor = Color.parseColor("#ffffff");
    private boolean underlineEnabled = true;
    private OnLinkClickListener clickCallback;

    public interface OnLinkClickListener{
        void onClick(int i);
    }

    public AutoLinkStyleTextView(Context context) {
        this(context, null);
    }

    public AutoLinkStyleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLinkStyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoLinkStyleTextView, defStyleAttr, 0);
        // indices: 0 = comma separated link texts, 1 = link color, 2 = underline flag
        linkTexts = a.getString(0);
        linkColor = a.getColor(1, linkColor);
        underlineEnabled = a.getBoolean(2, underlineEnabled);
        a.recycle();
        applyLinkSpans();
    }

    private void applyLinkSpans() {
        if(TextUtils.isEmpty(linkTexts)){
            return;
        }

        if(linkTexts.contains(",")){
            final String[] split = linkTexts.split(",");
            // Spans are placed on the trimmed text, and every offset below is measured in that
            // same trimmed string, so start and end line up.
            SpannableString ss = new SpannableString(this.getText().toString().trim());
            for (int i = 0; i < split.length; i++) {
                // The index is the position in the comma list, copied to a final for the anonymous
                // span. Entries missing from the text are skipped, so "Terms,Privacy" reports 0
                // and 1 even if only one of them appears.
                final int linkIndex = i;
                // indexOf finds only the first occurrence, so a repeated phrase is linked once.
                if (getText().toString().trim().indexOf(split[linkIndex]) < 0) {
                    continue;
                }
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if(clickCallback != null){
                            clickCallback.onClick(linkIndex);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(linkColor);
                        ds.setUnderlineText(underlineEnabled);
                    }
                }, getText().toString().trim().indexOf(split[linkIndex]), getText().toString().trim().indexOf(split[linkIndex]) + split[linkIndex].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            this.setText(ss);
            // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive
            // taps.
            this.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setOnClickCallBack(OnLinkClickListener listener){
        this.clickCallback = listener;
    }
}
