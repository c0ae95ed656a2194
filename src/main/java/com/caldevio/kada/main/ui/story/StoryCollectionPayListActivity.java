/*
 * Hosts StoryCollectionPayListFragment. It reads the title and ext flag from the Intent and passes
 * them in through onEnter as a FragParamData, wrapping the flag as an Integer because the fragment
 * casts the param object to Integer.
 */
package com.caldevio.kada.main.ui.story;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.main.common.FragParamData;

public class StoryCollectionPayListActivity extends BaseFromFragmentActivity {
    @Override
    protected Fragment getFragment() {
        StoryCollectionPayListFragment storyCollectionPayListFragment = new StoryCollectionPayListFragment();
        Intent intent = this.getIntent();
        // With no Intent, null is returned instead of the fragment.
        if (intent == null) {
            return null;
        }
        String title = intent.getStringExtra("INTENT_KEY_COLLECTION_PAY_LIST_TITLE");
        // A missing flag arrives as 0, which the fragment's reloadData replaces with 32.
        int extFlag = intent.getIntExtra("INTENT_KEY_COLLECTION_PAY_LIST_EXTFLAG", 0);
        FragParamData fragParamData = new FragParamData(0, title, Integer.valueOf(extFlag));
        storyCollectionPayListFragment.onEnter(fragParamData);

        return storyCollectionPayListFragment;
    }
}
