/*
 * Every constructor applies one shared icon typeface loaded from the application's assets to the
 * text.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.caldevio.kada.KaDaApplication;

/**
 * 显示iconfont字体的TextView
 */
public class IconFontTextView extends AppCompatTextView {

    /**
     * Loaded once per process when the class initializes and shared by all instances; the
     * application instance must exist before the class first loads, and a missing asset makes
     * class initialization fail.
     */
    private static Typeface sIconFont;

    static {
        sIconFont = Typeface.createFromAsset(KaDaApplication.getInstance().getAssets(),"iconfont.ttf");
    }


    public IconFontTextView(Context context) {
        super(context);
        initView();
    }
    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        this.setTypeface(sIconFont);
    }
}
