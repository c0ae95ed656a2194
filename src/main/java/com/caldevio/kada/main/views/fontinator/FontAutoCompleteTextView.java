/*
 * An autocomplete text field that builds a FontApplier from its XML attributes and routes each
 * text change through FontApplier.wrapText before the base widget stores it.
 */
package com.caldevio.kada.main.views.fontinator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.AutoCompleteTextView;

import com.caldevio.kada.main.views.fontinator.helper.FontApplier;
import com.caldevio.kada.main.views.fontinator.helper.FontCompatible;

public class FontAutoCompleteTextView extends AutoCompleteTextView implements FontCompatible{
    private FontApplier fontHelper;

    /**
     * The only constructor takes an AttributeSet, so the view is built by layout inflation.
     */
    public FontAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fontHelper=FontApplier.create(this, context, attrs);
    }

    @Override
    public void setText(CharSequence source,BufferType type) {
        // A setText call made inside the super constructor reaches here while fontHelper is still
        // null.
        Pair<CharSequence,BufferType> pair=FontApplier.wrapText(fontHelper,source,type);
        super.setText(pair.first,pair.second);
    }
}
