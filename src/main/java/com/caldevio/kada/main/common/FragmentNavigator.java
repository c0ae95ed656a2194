package com.caldevio.kada.main.common;

import android.content.Context;

import com.caldevio.core.helper.ActivityHelper;

import java.io.Serializable;

/**
 * Opens a fragment page from the top activity, through ActivityNavigator. The argument handed to
 * the fragment must be Serializable (or null). With inNewActivity true the fragment gets its own
 * FragmentHolderActivity; otherwise a BaseFragmentActivity on top pushes it.
 */
public class FragmentNavigator {

    public static void startFragment(Class<?> fragmentClass, Object arg) {
        ActivityNavigator.startFragment(fragmentClass, (Serializable) arg);
    }

    public static void startFragment(Class<?> fragmentClass, Object arg, boolean inNewActivity) {
        ActivityNavigator.startFragmentInActivity(fragmentClass, (Serializable) arg, inNewActivity);
    }

    public static void showFragment(Class<?> fragmentClass, Object arg, boolean inNewActivity) {
        startFragment(fragmentClass, arg, inNewActivity);
    }

    public static void open(Class<?> fragmentClass, Object arg) {
        startFragment(fragmentClass, arg);
    }

    public static void open(Class<?> fragmentClass, Object arg, boolean inNewActivity) {
        startFragment(fragmentClass, arg, inNewActivity);
    }

    public static void replaceFragment(Class<?> fragmentClass, Object arg, boolean inNewActivity) {
        startFragment(fragmentClass, arg, inNewActivity);
    }

    public static void launchFragment(Class<?> fragmentClass, Object arg, boolean inNewActivity) {
        startFragment(fragmentClass, arg, inNewActivity);
    }

    public static void navigate(Class<?> fragmentClass, Object arg) {
        startFragment(fragmentClass, arg);
    }

    /**
     * The top live activity, or null when there is none.
     */
    public static Context getCurrentContext() {
        return ActivityHelper.getTopActivity();
    }
}
