/*
 * Shows one week label as a tab title for a MagicIndicator pager strip, with a check icon that can
 * be shown or hidden. The view reports the bounds of its text rather than its own box, so an
 * indicator drawn under or behind the tab fits the word. Selection callbacks only swap the text
 * color between two colors that callers must set through the setters first. If they are never set,
 * both fields stay 0, and setTextColor treats 0 as fully transparent.
 */
package com.caldevio.kada.module.talentplan.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.views.base.BaseRelativeLayout;
import com.caldevio.kada.widget.IconFontTextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class TalentPlanContentWeekView extends BaseRelativeLayout implements IMeasurablePagerTitleView {
    @BindView(R.id.weekTextView)
    TextView weekTextView;
    @BindView(R.id.checkIconView)
    IconFontTextView checkIconView;

    private int mSelectedColor;
    private int mNormalColor;

    public TalentPlanContentWeekView(Context context) {
        super(context);
    }

    public TalentPlanContentWeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // 12dp is turned into pixels for the current screen density and applied only to the left
        // and right, so the label keeps a margin from its neighbours in the strip.
        int padding = LocalDisplay.dp2px(12);
        setPadding(padding, 0, padding, 0);
    }

    public void setText(String text) {
        weekTextView.setText(text);
    }

    public void setChecked(boolean checked) {
        // GONE, unlike INVISIBLE, takes the icon out of layout, so unchecked tabs do not reserve
        // space for it.
        checkIconView.setVisibility(checked ? VISIBLE : GONE);
    }

    @Override
    public int getContentLeft() {
        // getTextBounds gives the tight glyph box of the current text, which can be narrower than
        // the TextView itself. The content is centered on this view's midpoint in parent
        // coordinates. For example, with left 100, width 80 and text width 30, the result is 100 +
        // 40 - 15 = 125.
        Rect bound = new Rect();
        TextPaint paint = weekTextView.getPaint();
        paint.getTextBounds(weekTextView.getText().toString(), 0, weekTextView.getText().length(), bound);
        int contentWidth = bound.width();
        return getLeft() + getWidth() / 2 - contentWidth / 2;
    }

    @Override
    public int getContentTop() {
        // Height comes from font metrics (bottom minus top), so it is the same for any text in
        // this paint. It is centered in this view's own height without adding getTop(). For
        // example, a height of 60 and a content height of 20 give 20.
        Paint.FontMetrics metrics = weekTextView.getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public int getContentRight() {
        Rect bound = new Rect();
        TextPaint paint = weekTextView.getPaint();
        paint.getTextBounds(weekTextView.getText().toString(), 0, weekTextView.getText().length(), bound);
        int contentWidth = bound.width();
        // This mirrors getContentLeft. With the same numbers it gives 100 + 40 + 15 = 155. Integer
        // halving drops odd pixels, so a text width of 31 adds 15 on each side.
        return getLeft() + getWidth() / 2 + contentWidth / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = weekTextView.getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 + contentHeight / 2);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        weekTextView.setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        weekTextView.setTextColor(mNormalColor);
    }

    @Override
    public void onEnter(int i, int i1, float v, boolean b) {

    }

    @Override
    public void onLeave(int i, int i1, float v, boolean b) {

    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_talentplan_content_week;
    }
}
