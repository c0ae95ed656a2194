/*
 * A checkable text view that keeps a FontApplier built from its attributes and passes every text
 * and buffer type through FontApplier.wrapText before the base view stores them.
 */
package com.caldevio.kada.main.views.fontinator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.CheckedTextView;

import com.caldevio.kada.main.views.fontinator.helper.FontApplier;
import com.caldevio.kada.main.views.fontinator.helper.FontCompatible;

public class FontCheckedTextView extends CheckedTextView implements FontCompatible {
    private FontApplier fontHelper;

    public FontCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper is assigned only after super returns, so earlier setText calls see it null.
        fontHelper=FontApplier.create(this,context,attrs);
    }

    @Override
    public void setText(CharSequence source,BufferType type) {
        // wrapText returns a Pair, so it may replace both the text and the buffer type.
        Pair<CharSequence,BufferType> pair=FontApplier.wrapText(fontHelper,source,type);
        super.setText(pair.first,pair.second);
    }
}
