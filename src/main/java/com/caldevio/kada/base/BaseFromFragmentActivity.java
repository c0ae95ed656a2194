/*
 * Activity that hosts the single fragment from getFragment in a common layout. doInitView, run
 * from the base onCreate, adds that fragment with FragmentFlipper under the class name as tag and
 * shows it.
 */
package com.caldevio.kada.base;

import android.support.v4.app.Fragment;

import com.caldevio.kada.R;
import com.caldevio.kada.app.fragment.FragmentFlipper;

public abstract class BaseFromFragmentActivity extends BaseFragmentActivity {

    protected abstract Fragment getFragment();

    @Override
    public int getLayoutId() {
        return R.layout.activity_from_fragment_common;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        String tag = getClass().getName();
        Fragment fragment = getFragment();
        FragmentFlipper ff = new FragmentFlipper(getSupportFragmentManager());
        ff.addFragment(R.id.container,tag,  fragment);
        ff.showFragment(tag);
        // Making it current routes the back key to it first.
        if(fragment instanceof BaseFragment){
            mCurrentFragment = (BaseFragment) fragment;
        }

    }

    /**
     * 0 turns off pushFragmentToBackStack, so only the one fragment is shown.
     */
    @Override
    protected int getFragmentContainerId() {
        return 0;
    }
}
