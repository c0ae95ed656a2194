/*
 * Wraps a fish-shaped progress bar used for a download-everything action. doInitView sets it to an
 * empty 0–100 scale, setProgress passes values straight through, and setVisibilityByState shows or
 * hides the whole view from an integer state code.
 */
package com.caldevio.kada.main.ui.book;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.story.FishProgressBar;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

/**
 *  全部下载进度条
 */
public class DownloadAllView extends BaseLinearLayout {

    @BindView(R.id.pb_download_all)
    FishProgressBar fishProgressBar;

    public DownloadAllView(Context context) {
        super(context);

    }

    public DownloadAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.download_all_progress_layout;
    }

    @Override
    public void doInitView() {

        // With a maximum of 100, callers pass percentages; for example, 45 fills the bar to 45
        // percent.
        fishProgressBar.setMax(100);
        fishProgressBar.setProgress(0);
    }

    public void setProgress(int progress) {
        fishProgressBar.setProgress(progress);
    }

    // Shown for state 2, hidden for states 0, 3 and 4; other states leave it unchanged.
    public void setVisibilityByState(int state){
        if(state == 2){
            setVisibility(VISIBLE);
        }else if(state == 4 || state == 3
                || state == 0){
            setVisibility(GONE);
        }
    }

}
