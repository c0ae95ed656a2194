/*
 * Keeps a list of registered fragment tags and shows one tagged fragment at a time, hiding every
 * other registered one in a single transaction. The add methods commit their adds and run
 * executePendingTransactions, so showFragment can find the fragments by tag straight away.
 * showFragment looks up each stored tag through the FragmentManager, shows the match and hides the
 * rest. It then records the shown tag, so a repeated call with that tag does nothing. Failures are
 * logged and swallowed.
 */
package com.caldevio.kada.app.fragment;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * fragment切换器
 */
public class FragmentFlipper {


    private FragmentManager mFragmentManager;
    /**
     * Kept in the order added; duplicates are not filtered, so a tag added twice is simply visited
     * twice by showFragment.
     */
    private List<String> mFragmentTags;
    /**
     * Null until the first showFragment call completes.
     */
    private String mCurrentFragmentTag;

    public FragmentFlipper(@NonNull FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        mFragmentTags = new ArrayList<>();
    }

    public String getCurrentFragmentTag() {
        return mCurrentFragmentTag;
    }

    public void addFragment(@NonNull String tag) {
        if (StringUtil.isEmpty(tag)) {
            return;
        }
        mFragmentTags.add(tag);
    }

    public void addFragment(@IdRes int containerViewId, @NonNull String tag, @NonNull Fragment fragment) {
        if (StringUtil.isEmpty(tag) || fragment == null) {
            return;
        }
        try {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(containerViewId, fragment, tag);
            transaction.commit();
            // Runs the commit at once so findFragmentByTag sees the new fragment before this
            // method returns.
            mFragmentManager.executePendingTransactions();
            // Reached only after the transaction has executed; if anything above throws, the tag
            // is not registered.
            addFragment(tag);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    public void addFragment(@IdRes int containerViewId, @NonNull Map<String, Fragment> fragments) {
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        try {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            String tag;
            Fragment fragment;
            for (String target : fragments.keySet()) {
                tag = target;
                fragment = fragments.get(tag);
                if (fragment != null) {
                    transaction.add(containerViewId, fragment, tag);
                }
                // Recorded even when the map holds null for this tag, and before the commit, so
                // these tags stay registered if the commit then throws.
                addFragment(tag);
            }
            transaction.commit();
            mFragmentManager.executePendingTransactions();
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    public void showFragment(String tag) {
        if (StringUtil.isEmpty(tag)
                || tag.equals(mCurrentFragmentTag)) {
            return;
        }
        try {
            if (mCurrentFragmentTag != null && mCurrentFragmentTag.equals(tag)) {
                return;
            }
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (String iterTag : mFragmentTags) {
                Fragment fragment = mFragmentManager.findFragmentByTag(iterTag);
                // Skips tags with no fragment in the manager, such as a tag whose map entry was
                // null.
                if (fragment == null) {
                    continue;
                }
                if (tag.equals(iterTag)) {
                    transaction.show(fragment);
                } else {
                    transaction.hide(fragment);
                }
            }
            // Unlike commit(), this does not throw once the host has saved its state; the change
            // may then be lost if state is restored.
            transaction.commitAllowingStateLoss();

            mFragmentManager.executePendingTransactions();
            // Set only after the transaction has run, so after a failure a retry with the same tag
            // is not skipped by the check above.
            mCurrentFragmentTag = tag;
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }
}
