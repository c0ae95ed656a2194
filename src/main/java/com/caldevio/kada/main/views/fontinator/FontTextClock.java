/*
 * A TextClock that builds a FontApplier from its attributes and passes each text it receives
 * through FontApplier.wrapText before the base clock stores it.
 */
package com.caldevio.kada.main.views.fontinator;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextClock;

import com.caldevio.kada.main.views.fontinator.helper.FontApplier;
import com.caldevio.kada.main.views.fontinator.helper.FontCompatible;

/**
 * TargetApi makes lint check this class against the JELLY_BEAN_MR1 API level instead of the
 * minimum SDK.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class FontTextClock extends TextClock implements FontCompatible{
    private FontApplier fontHelper;

    public FontTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Until this assignment fontHelper is null, so text set by the super constructor reaches
        // wrapText with no helper.
        fontHelper=FontApplier.create(this,context,attrs);
    }

    @Override
    public void setText(CharSequence source, BufferType type) {
        // The base setText gets the pair from wrapText, so both text and buffer type may be
        // replaced.
        Pair<CharSequence,BufferType> pair= FontApplier.wrapText(fontHelper, source, type);
        super.setText(pair.first, pair.second);
    }
}
