/*
 * Shows the waiting screen during payment by setting the progress bar layout as the content, with
 * no data or click handling.
 */
package com.caldevio.kada.main.ui.story;

import android.os.Bundle;

import com.caldevio.kada.R;
import com.caldevio.kada.main.common.TitleBasedFragment;

/**
 *
 * [支付中等待界面]
 */
public class ProgressBarFragment extends TitleBasedFragment {

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentLayout(R.layout.progressbar);
    }

}
