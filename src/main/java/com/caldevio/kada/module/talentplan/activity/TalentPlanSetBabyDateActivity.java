/*
 * Hosts TalentPlanSetBabyDateFragment in the base fragment activity, returning a new fragment
 * instance each time getFragment is called.
 */
package com.caldevio.kada.module.talentplan.activity;

import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.module.talentplan.fragment.TalentPlanSetBabyDateFragment;

public class TalentPlanSetBabyDateActivity extends BaseFromFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new TalentPlanSetBabyDateFragment();
    }
}
