package com.caldevio.kada.main.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldevio.kada.R;

/**
 * Title bar of a screen: a back button on the left (R.id.rl_title_bar_left, which finishes the activity until a
 * listener is set), the title in the middle and an optional right button (R.id.rl_title_bar_right) holding an image
 * or a view of the caller, centred in it. The three stand below the bar's top padding (the status bar's height, where a
 * screen pads the bar). The middle can be replaced by a layout of the caller.
 */
public class TitleBar extends RelativeLayout {

    private FrameLayout leftViewContainer;
    private ImageView leftImageView;
    private LinearLayout rightViewContainer;
    private ImageView rightImageView;
    private FrameLayout centerViewContainer;
    private TextView titleTextView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        if (getBackground() == null) {
            setBackgroundResource(R.color.title_bar_bg);
        }
        int height = getResources().getDimensionPixelSize(R.dimen.common_titlebar_height);
        setMinimumHeight(height);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        leftViewContainer = new FrameLayout(context);
        leftViewContainer.setId(R.id.rl_title_bar_left);
        leftViewContainer.setPadding(padding, 0, padding, 0);
        leftImageView = new ImageView(context);
        leftImageView.setImageResource(R.drawable.btn_back);
        leftViewContainer.addView(leftImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LayoutParams leftParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftViewContainer, leftParams);

        rightViewContainer = new LinearLayout(context);
        rightViewContainer.setId(R.id.rl_title_bar_right);
        rightViewContainer.setPadding(padding, 0, padding, 0);
        rightViewContainer.setGravity(Gravity.CENTER);
        rightImageView = new ImageView(context);
        rightViewContainer.addView(rightImageView);
        LayoutParams rightParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightViewContainer, rightParams);

        centerViewContainer = new FrameLayout(context);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(getResources().getColor(R.color.white));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_titlebar_text_size));
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setGravity(Gravity.CENTER);
        centerViewContainer.addView(titleTextView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        LayoutParams centerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        centerParams.addRule(RIGHT_OF, R.id.rl_title_bar_left);
        centerParams.addRule(LEFT_OF, R.id.rl_title_bar_right);
        addView(centerViewContainer, centerParams);

        // Until the screen sets its own listener, the back button closes the screen.
        leftViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        leftViewContainer.setOnClickListener(listener);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        rightViewContainer.setOnClickListener(listener);
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public ViewGroup getRightViewContainer() {
        return rightViewContainer;
    }

    public void showImageViews() {
        leftImageView.setVisibility(VISIBLE);
        rightImageView.setVisibility(VISIBLE);
    }

    /**
     * Puts the given view in place of the right image.
     */
    public void setCustomizedRightView(View view) {
        rightViewContainer.removeAllViews();
        rightViewContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Inflates the given layout in place of the title text.
     */
    public void setCustomizedCenterView(int layoutId) {
        centerViewContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, centerViewContainer, true);
    }
}
