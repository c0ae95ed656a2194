/*
 * Opens an organization home screen backed by OrgHomeFragment, following the same launch pattern
 * as BookIpHomeActivity. start stores an id and an OrganizationInfo as intent extras. getFragment
 * reads them back and passes one of them to the fragment through onEnter.
 */
package com.caldevio.kada.organization;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.main.model.OrganizationInfo;

public class OrgHomeActivity extends BaseFromFragmentActivity {

    public static final String ORG_ID = "orgId";
    public static final String ORG_INFO = "organizationInfo";

    public static void start(Context context, int orgId, OrganizationInfo organizationInfo) {
        // Nothing is started without a context.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, OrgHomeActivity.class);
        intent.putExtra(ORG_ID, orgId);
        intent.putExtra(ORG_INFO, organizationInfo);
        context.startActivity(intent);
    }

    @Override
    protected Fragment getFragment() {
        OrgHomeFragment fragment = new OrgHomeFragment();
        Intent intent = this.getIntent();
        if (intent != null) {
            int orgId = intent.getIntExtra(ORG_ID, 0);
            OrganizationInfo organizationInfo = (OrganizationInfo) intent.getSerializableExtra(ORG_INFO);
            // The id takes priority whenever it is nonzero. With id 0 and no info, the fragment is
            // returned without onEnter being called.
            if (orgId != 0) {
                OrgHomeFragment.OrgParamDataWithId dataWithId = new OrgHomeFragment.OrgParamDataWithId(orgId);
                fragment.onEnter(dataWithId);
            } else if (organizationInfo != null) {
                OrgHomeFragment.OrgParamData data = new OrgHomeFragment.OrgParamData(organizationInfo);
                fragment.onEnter(data);
            }
        }
        return fragment;
    }
}
