/*
 * Declares the navigation operations that fragments call on their host. These cover pushing,
 * showing, hiding and adding fragments by tag, switching tabs, opening URLs or pages with login,
 * pop-top and reset flags, and back handling.
 */
package com.caldevio.kada.main.ui.fragment;

import android.support.v4.app.Fragment;

public interface FragmentNavigator {
	void pushFragment(Fragment fragment);

	void pushFragmentWithTag(Fragment fragment, String tag);

	void openUrl(String location);

	void openUrlWithTitle(String openUrl, String title, boolean needLogin, boolean popTop);

	void openPage(String location, boolean needLogin, boolean popTop);

	void openPageWithFlag(String location, boolean needLogin, boolean popTop, boolean resetLocation);
	
	void showFragment(Fragment fragment, String tag);
	
	void switchTab(String tag);
	
	void addFragmentAtTop(Fragment fragment, String tag);

	void hideFragment(Fragment fragment, String tag);

	void onBackPressed();

	void popBackStack();

}
