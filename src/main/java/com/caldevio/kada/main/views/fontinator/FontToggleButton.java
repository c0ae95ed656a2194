/*
 * A toggle button that builds a FontApplier from its layout attributes and sends each text and
 * buffer type through FontApplier.wrapText before the base button stores them.
 */
package com.caldevio.kada.main.views.fontinator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.ToggleButton;

import com.caldevio.kada.main.views.fontinator.helper.FontApplier;
import com.caldevio.kada.main.views.fontinator.helper.FontCompatible;

public class FontToggleButton extends ToggleButton implements FontCompatible{
    private FontApplier fontHelper;

    public FontToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fontHelper is set only after super returns, so setText calls made during it see null.
        fontHelper=FontApplier.create(this,context,attrs);
    }

    @Override
    public void setText(CharSequence source,BufferType type) {
        // Both parts of the returned Pair go to the base setText, so the buffer type can change
        // too.
        Pair<CharSequence,BufferType> pair=FontApplier.wrapText(fontHelper,source,type);
        super.setText(pair.first,pair.second);
    }

}
