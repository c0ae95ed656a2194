/*
 * A TextView whose font comes from its layout. The constructors that take attributes create a
 * FontApplier, which sets the typeface, and each setText passes through FontApplier.wrapText so
 * that a span carries the font over the whole text.
 */
package com.caldevio.kada.main.views.fontinator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import com.caldevio.kada.main.views.fontinator.helper.FontApplier;
import com.caldevio.kada.main.views.fontinator.helper.FontCompatible;

public class FontTextView extends TextView implements FontCompatible {
    private FontApplier fontHelper;

    /**
     * With only a context there are no attributes, so fontHelper stays null and the text keeps the
     * default font.
     */
    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontHelper = FontApplier.create(this, context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fontHelper = FontApplier.create(this, context, attrs);
    }

    @Override
    public void setText(CharSequence source, BufferType type) {
        // Reached from the constructor before fontHelper is assigned; wrapText then keeps the text.
        Pair<CharSequence, BufferType> pair = FontApplier.wrapText(fontHelper, source, type);
        super.setText(pair.first, pair.second);
    }
}
