/*
 * Opens an organization home screen and hands the organization's identity to a BookIPHomeFragment.
 * start packs an id and an OrganizationInfo into the intent. getFragment reads them back and calls
 * onEnter on the new fragment with either an id-based or an info-based parameter object.
 */
package com.caldevio.kada.organization;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.caldevio.kada.base.BaseFromFragmentActivity;
import com.caldevio.kada.main.model.OrganizationInfo;

public class BookIpHomeActivity extends BaseFromFragmentActivity {

    public static final String ORG_ID = "orgId";
    public static final String ORG_INFO = "organizationInfo";

    public static void start(Context context, int orgId, OrganizationInfo organizationInfo) {
        // A null context starts nothing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, BookIpHomeActivity.class);
        intent.putExtra(ORG_ID, orgId);
        intent.putExtra(ORG_INFO, organizationInfo);
        context.startActivity(intent);
    }

    @Override
    protected Fragment getFragment() {
        BookIPHomeFragment fragment = new BookIPHomeFragment();
        Intent intent = this.getIntent();
        if (intent != null) {
            int orgId = intent.getIntExtra(ORG_ID, 0);
            OrganizationInfo organizationInfo = (OrganizationInfo) intent.getSerializableExtra(ORG_INFO);
            // A nonzero id wins over the info. If the id is 0 and the info is null, onEnter is
            // never called and the fragment gets no parameters.
            if (orgId != 0) {
                BookIPHomeFragment.BookIPParamDataWithId dataWithId = new BookIPHomeFragment.BookIPParamDataWithId(orgId);
                fragment.onEnter(dataWithId);
            } else if (organizationInfo != null) {
                BookIPHomeFragment.BookIPParamData data = new BookIPHomeFragment.BookIPParamData(organizationInfo);
                fragment.onEnter(data);
            }
        }
        return fragment;
    }
}
