/*
 * A ViewPager transformer that cancels the horizontal slide of each visible page and passes the
 * page offset to BookPageFrameLayout to draw a flip instead.
 */
package com.caldevio.kada.module.bookplayer.curl;

import android.support.v4.view.ViewPager;
import android.view.View;

public class BookPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Each page view must be a BookPageFrameLayout, otherwise this cast throws.
        BookPageFrameLayout bindView = (BookPageFrameLayout)page;
        if (position <= -1 || position >= 1) {
            // Off-screen pages are reset only if they still carry a translation, which avoids
            // calling cancelFlip on every pass.
            if(bindView.getTranslationX() != 0)
            {
                bindView.setTranslationX(0);
                bindView.cancelFlip();
            }
        } else {
            int width = bindView.getWidth();
            // With a width of 1080 and a position of 0.25, the translation is -270, which exactly
            // offsets the pager's own shift so the page stays in place.
            float translation = width * -position;
            bindView.setTranslationX(translation);
            bindView.flip(position);
        }
    }

}
