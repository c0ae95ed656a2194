/*
 * Shows a returns and exchanges dialog with contact text, a close button and a toggle that expands
 * or collapses a longer policy text. onCreate sets the layout and then runs initViews, which sizes
 * the header image from the screen width and fills the policy text from the returns_good string.
 * That text has its two numbered section titles highlighted by highlightSections.
 */
package com.caldevio.kada.store.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.ui.dialog.BaseDialog;
import com.caldevio.kada.main.utils.ScreenUtils;

public class ReturnGoodsDialog extends BaseDialog {
    TextView contentView;
    TextView moreInfoView;
    public ReturnGoodsDialog(Context context) {
        super(context, R.style.popup_dialog);
    }

    public ReturnGoodsDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dig_return_goods);
        initViews();
    }

    @Override
    public void initViews() {
        // Image height is half of what remains after taking 60 dp off the screen width, e.g. 1080
        // px at 3x density gives 450 px.
        float width = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(60);
        findViewById(R.id.image).getLayoutParams().height = (int)(width/2f);
        contentView = (TextView)findViewById(R.id.content);
        moreInfoView = (TextView)findViewById(R.id.more_info);
        findViewById(R.id.close).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.more).setOnClickListener(new KaDaApplication.OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Toggles the policy text between VISIBLE and GONE; any other state, such as
                // INVISIBLE, becomes VISIBLE.
                moreInfoView.setVisibility(moreInfoView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        moreInfoView.setText(highlightSections(context.getResources().getString(R.string.returns_good)));
        contentView.setText("退换货请联系我们哦~\n联系电话:400-000-0000");
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onEffectStart(Effectstype type) {

    }

    /** Highlights the "1." and "2." section titles, each up to its colon. */
    private SpannableString highlightSections(String content) {
        // Section one runs from the first "1." up to the first colon, and section two from the
        // first "2." up to the last colon. So the text needs those markers in that order, with one
        // colon per title, e.g. "1.A:x 2.B:y" highlights "1.A" and "2.B".
        SpannableString spannableString = new SpannableString(content);
        int st = content.indexOf("1.");
        int ed = content.indexOf(":");
        // Each title gets the text_color_2 color and a size of 16; the true flag measures that
        // size in dp, so it scales with screen density.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_2)), st, ed, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), st, ed, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        int start = content.indexOf("2.");
        int end = content.lastIndexOf(":");
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_2)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(16, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
