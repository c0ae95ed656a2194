/*
 * Hosts a new StoryHistoryFragment, with no arguments, in the base fragment activity.
 */
package com.caldevio.kada.main.ui.story;

import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;

public class StoryHistoryActivity extends BaseFromFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new StoryHistoryFragment();
    }
}
