/*
 * Shared base for the search-page controllers. It holds the search source type and a SafeHandler
 * that is destroyed along with the controller. It also exposes the app-level resources and a
 * helper that records user-habit events stamped with the current time.
 */
package com.caldevio.kada.module.search;

import android.content.Context;
import android.content.res.Resources;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.base.BaseController;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.TimeUtil;

public abstract class SearchBaseController extends BaseController {
    protected int searchFromType = 2;
    protected SafeHandler mHandler = new SafeHandler();

    public SearchBaseController(Context context) {
        super(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.destroy();
        }
    }

    public void setSearchFromType(int searchFromType) {
        this.searchFromType = searchFromType;
    }

    public Resources getResources(){
        return KaDaApplication.getInstance().getResources();
    }

    /**
     * A null resourceId is turned into an empty string before the habit is built, so callers can
     * pass null when no item is involved.
     */
    protected void trackHabit(String resourceId, String habitEvent) {
        if (resourceId == null) {
            resourceId = "";
        }
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(resourceId, habitEvent, TimeUtil.currentTime()));
    }
}
