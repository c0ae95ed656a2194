/*
 * Launches the organization list screen, whose content is a fresh BookIPListFragment. start logs a
 * usage event with an empty id before firing the intent, and does neither when the context is
 * null.
 */
package com.caldevio.kada.organization;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.main.utils.TimeUtil;

public class BookIpListActivity extends BaseFromFragmentActivity {

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "book_homepage_organization_more_click", TimeUtil.currentTime()));
        Intent intent = new Intent(context, BookIpListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected Fragment getFragment() {
        return new BookIPListFragment();
    }
}
