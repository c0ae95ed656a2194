/*
 * Starts a screen for one story collection. start puts the collection id in the intent, and
 * getFragment later reads it back to build the StoryCollectionFragment it shows.
 */
package com.caldevio.kada.module.story;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFragment;
import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.main.ui.book.BaseCollectionFragment;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;

/**
 * Opens a story collection's page.
 */
public class NewStoryCollectionActivity extends BaseFromFragmentActivity {

    private static final String INTENT_KEY_COLLECT_ID = "INTENT_KEY_COLLECT_ID";

    public static void start(Context context, long collectId) {
        Intent intent = new Intent(context, NewStoryCollectionActivity.class);
        intent.putExtra(INTENT_KEY_COLLECT_ID, collectId);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected Fragment getFragment() {
        BaseFragment fragment = new StoryCollectionFragment();
        // The id is stored as a long but narrowed to int for CollectionModel, and it is 0 if the
        // extra is missing; onEnter gets the model before the fragment is returned.
        fragment.onEnter(new BaseCollectionFragment.CollectionModel((int) getIntent().getLongExtra(INTENT_KEY_COLLECT_ID, 0), false));
        return fragment;
    }
}
