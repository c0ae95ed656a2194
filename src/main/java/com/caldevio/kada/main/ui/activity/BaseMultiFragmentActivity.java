/*
 * Hosts a list of fragments in one container and shows one at a time by index. Subclasses fill
 * fragments, supply the container id and restore the chosen fragment. doInitView sets the fragment
 * manager before restoreCurrentFragment runs, and showFragment adds a missing fragment, then hides
 * every other one.
 */
package com.caldevio.kada.main.ui.activity;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.caldevio.kada.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMultiFragmentActivity extends BaseFragmentActivity {

    /**
     * -1 marks no selection yet, so the first valid index differs from it.
     */
    protected int currentIndex = -1;
    protected FragmentManager fragmentManager;

    protected List<Fragment> fragments = new ArrayList<>();

    @Override
    public void doInitView() {
        super.doInitView();
        // Must be set before restoreCurrentFragment, because showFragment uses it.
        fragmentManager = getSupportFragmentManager();
        restoreCurrentFragment();
    }

    public abstract void restoreCurrentFragment();

    public void showFragment(int index) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // add the fragment only if it is not attached yet
            if (fragmentManager.getFragments() == null ||
                    (fragments.size() > index && !fragmentManager.getFragments().
                            contains(fragments.get(index)))) {
                transaction.add(getContainerId(), fragments.get(index),
                        String.format("fragment_%s", index));
                // Allows committing after state is saved, though the change may be lost on
                // restore.
                transaction.commitAllowingStateLoss();
            }
            selectFragment(index);
        } catch (Exception e) {

        }
    }

    private void selectFragment(int index) {
        // Reselecting the current index, or an index past the list, does nothing; with three
        // fragments, index 3 is skipped.
        if (fragments != null && fragments.size() > index && currentIndex != index) {
            currentIndex = index;
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (i == index) {
                    ft.show(fragment);
                    fragment.setUserVisibleHint(true);
                } else {
                    ft.hide(fragment);
                    fragment.setUserVisibleHint(false);
                }
            }

            ft.commitAllowingStateLoss();
        }
    }

    @Override
    @IdRes
    public abstract int getContainerId();
}
