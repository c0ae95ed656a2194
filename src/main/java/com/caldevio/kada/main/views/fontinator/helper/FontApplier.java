/*
 * Loads the font named by a view's layout attribute and keeps it for the view's text. create reads
 * the attribute, gets the typeface through a process-wide cache, sets it on the view and returns
 * an applier holding it. wrapText then covers each new text with a span of that typeface. The
 * cache is a static map used only inside the synchronized load, so each asset path is read from
 * the assets at most once.
 */
package com.caldevio.kada.main.views.fontinator.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives a text view the font its layout names in the "font" attribute (an asset path such as
 * "fonts/round.ttf").
 */
public class FontApplier {

    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    /**
     * Holds null for a path that failed to load, so a missing or broken asset is not tried again.
     * containsKey, not get, tells that case apart from a path not yet seen.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private final Typeface mTypeface;

    private FontApplier(Typeface typeface) {
        mTypeface = typeface;
    }

    public static FontApplier create(TextView view, Context context, AttributeSet attrs) {
        String font = attrs == null ? null : attrs.getAttributeValue(APP_NAMESPACE, "font");
        Typeface typeface = font == null ? null : load(context, font);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
        return new FontApplier(typeface);
    }

    private static synchronized Typeface load(Context context, String asset) {
        if (!TYPEFACES.containsKey(asset)) {
            Typeface typeface;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), asset);
            } catch (RuntimeException e) {
                typeface = null;
            }
            TYPEFACES.put(asset, typeface);
        }
        return TYPEFACES.get(asset);
    }

    /**
     * The text with the view's font over all of it, so that styled parts keep it too.
     */
    public static Pair<CharSequence, TextView.BufferType> wrapText(FontApplier applier, CharSequence source,
                                                                    TextView.BufferType type) {
        if (applier == null || applier.mTypeface == null || source == null || source.length() == 0) {
            return Pair.create(source, type);
        }
        SpannableString text = new SpannableString(source);
        // INCLUSIVE_INCLUSIVE lets text inserted at either end of the span, as in an editable
        // field, take the font too.
        text.setSpan(new TypefaceSpan(applier.mTypeface), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return Pair.create((CharSequence) text, TextView.BufferType.SPANNABLE);
    }

    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            // Setting the typeface in the measure state as well keeps the text measured in the
            // same font that draws it.
            paint.setTypeface(typeface);
        }
    }
}
