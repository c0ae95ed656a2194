/*
 * Finds the newest activity in ActivityHelper's list that is not finishing and opens a fragment
 * from it, choosing how by the activity's type. Each start method walks the list from its end, and
 * the FromBase pair differs only in the starters it calls. The two-argument methods pass false for
 * isFragment, so a BaseFragmentActivity from the kada.base package gets the fragment on its own
 * back stack instead of a new holder activity.
 */
package com.caldevio.kada.main.common;

import android.app.Activity;

import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.base.BaseFragmentActivity;

import java.io.Serializable;

/**
 * Opens fragments from the last non-finishing activity in ActivityHelper's list.
 */
public class ActivityNavigator {

    /**
     * Returns the newest non-finishing activity only if it is one of the four base types. A newer
     * finishing one is skipped, but if the first non-finishing one is none of these types the
     * search ends with null, as it does on an empty list.
     */
    public static Activity getTopBaseActivity() {
        int i = ActivityHelper.getActivities().size() - 1;
        for (; i >= 0; i--) {
            Activity top = (Activity) ActivityHelper.getActivities().get(i);
            if (top.isFinishing()) continue;

            if (top instanceof BaseFragmentActivity
                    || top instanceof BaseActivity
                    || top instanceof com.caldevio.kada.main.ui.activity.BaseFragmentActivity
                    || top instanceof com.caldevio.kada.main.ui.activity.BaseActivity)
                return top;
            else
                break;
        }
        return null;
    }

    public static void startFragment(Class<?> fragmentClass, Serializable arg) {
        startFragmentInActivity(fragmentClass, arg, false);
    }

    /**
     * With isFragment true, a kada.base BaseFragmentActivity starts a FragmentHolderActivity from
     * the right instead of pushing; the other three base types always go to a holder activity. The
     * search stops at the first non-finishing activity whatever its type, so if it matches none of
     * the four classes nothing is opened.
     */
    public static void startFragmentInActivity(Class<?> fragmentClass, Serializable arg, boolean isFragment) {
        if (ActivityHelper.getActivities().size() > 0) {
            int i = ActivityHelper.getActivities().size() - 1;
            for (; i >= 0; i--) {
                Activity a = (Activity) ActivityHelper.getActivities().get(i);
                if (!a.isFinishing()) {
                    if (a instanceof BaseFragmentActivity) {
                        if(!isFragment) {
                            ((BaseFragmentActivity) a).pushFragmentToBackStack(fragmentClass, arg);
                        } else{
                            FragmentHolderActivity.startFromRightByFragmentActivity((BaseFragmentActivity) a, fragmentClass, arg);
                        }
                    } else if (a instanceof BaseActivity) {
                       FragmentHolderActivity.startFromRightByBaseActivity((BaseActivity) a, fragmentClass, arg);
                    } else if (a instanceof com.caldevio.kada.main.ui.activity.BaseFragmentActivity) {
                        FragmentHolderActivity.startByActivity(a, fragmentClass, arg);
                    } else if (a instanceof com.caldevio.kada.main.ui.activity.BaseActivity) {
                        FragmentHolderActivity.startByActivity(a, fragmentClass, arg);
                    }
                    // Leaving here means at most one activity handles the request.
                    break;
                }
            }
        }
    }
    /**
     * Takes the no-animation path with isFragment false.
     */
    public static void startFragmentFromBase(Class<?> fragmentClass, Serializable arg) {
        startFragmentFromBaseInActivity(fragmentClass, arg, false);
    }

    /**
     * Same as startFragmentInActivity, but pushes without animation and uses the non-"FromRight" starters.
     */
    public static void startFragmentFromBaseInActivity(Class<?> fragmentClass, Serializable arg, boolean isFragment) {
        if (ActivityHelper.getActivities().size() > 0) {
            int i = ActivityHelper.getActivities().size() - 1;
            for (; i >= 0; i--) {
                Activity a = (Activity) ActivityHelper.getActivities().get(i);
                if (!a.isFinishing()) {
                    if (a instanceof BaseFragmentActivity) {
                        if(!isFragment) {
                            ((BaseFragmentActivity) a).pushFragmentToBackStackNoAnim(fragmentClass, arg);
                        } else{
                            FragmentHolderActivity.startByFragmentActivity((BaseFragmentActivity) a, fragmentClass, arg);
                        }
                    } else if (a instanceof BaseActivity) {
                        FragmentHolderActivity.startByBaseActivity((BaseActivity) a, fragmentClass, arg);
                    } else if (a instanceof com.caldevio.kada.main.ui.activity.BaseFragmentActivity) {
                        FragmentHolderActivity.startByActivity(a, fragmentClass, arg);
                    } else if (a instanceof com.caldevio.kada.main.ui.activity.BaseActivity) {
                        FragmentHolderActivity.startByActivity(a, fragmentClass, arg);
                    }
                    // As above, the first non-finishing activity ends the loop even when none of
                    // the branches matched it.
                    break;
                }
            }
        }
    }
}
