/*
 * A radio button that builds a FontApplier from its layout attributes and passes every text change
 * through FontApplier.wrapText before the base button stores it.
 */
package com.caldevio.kada.main.views.fontinator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.RadioButton;

import com.caldevio.kada.main.views.fontinator.helper.FontApplier;
import com.caldevio.kada.main.views.fontinator.helper.FontCompatible;

public class FontRadioButton extends RadioButton implements FontCompatible {
    private FontApplier fontHelper;

    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper is assigned only after the super constructor, so setText calls made during it
        // see null.
        fontHelper=FontApplier.create(this,context,attrs);
    }

    @Override
    public void setText(CharSequence source,BufferType type) {
        // Both values in the pair go to the base setText, so wrapText can change the buffer type
        // as well as the text.
        Pair<CharSequence,BufferType> pair=FontApplier.wrapText(fontHelper,source,type);
        super.setText(pair.first,pair.second);
    }
}
