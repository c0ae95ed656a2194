/*
 * URLSpan subclass that draws links without underlines; the static helper swaps each URLSpan in a
 * TextView's text for one of these over the same range.
 */
package com.caldevio.kada.android.library.views;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

public class StripUnderlines extends URLSpan {

	public StripUnderlines(String url) {
	    super(url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
	    // Super runs first so the link styling it applies stays, while the next line overrides the
	    // underline.
	    super.updateDrawState(ds);
	    ds.setUnderlineText(false);
	}

  public static void stripUnderlines(TextView textView) {
    // Throws ClassCastException if the text is not Spannable.
    Spannable s = (Spannable) textView.getText();
    URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
    for (URLSpan span: spans) {
      int start = s.getSpanStart(span);
      int end = s.getSpanEnd(span);
      s.removeSpan(span);
      span = new StripUnderlines(span.getURL());
      s.setSpan(span, start, end, 0);
    }
    textView.setText(s);
  }
  
}
