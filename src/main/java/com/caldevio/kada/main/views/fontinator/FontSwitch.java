/*
 * A Switch that creates a FontApplier from its attributes at construction and then passes every
 * label text and buffer type through FontApplier.wrapText before the base Switch stores them.
 */
package com.caldevio.kada.main.views.fontinator;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.Switch;

import com.caldevio.kada.main.views.fontinator.helper.FontApplier;
import com.caldevio.kada.main.views.fontinator.helper.FontCompatible;

/**
 * TargetApi makes lint check this class against the JELLY_BEAN_MR1 API level instead of the
 * minimum SDK.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class FontSwitch extends Switch implements FontCompatible {
    private FontApplier fontHelper;

    public FontSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper exists only after super returns, so a setText call made during it sees null
        // here.
        fontHelper=FontApplier.create(this, context, attrs);
    }

    @Override
    public void setText(CharSequence source, BufferType type) {
        // The base setText receives whatever text and buffer type wrapText returns, not the
        // caller's originals.
        Pair<CharSequence,BufferType> pair= FontApplier.wrapText(fontHelper, source, type);
        super.setText(pair.first, pair.second);
    }
}
