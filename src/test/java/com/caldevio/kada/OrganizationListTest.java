/*
 * Checks that the anchor list and the content provider list each ask the server for their own
 * orgType (6 and 5) and show only the matching organisation from the data set. Each test has a
 * freshly reset StubServer and paused frames. The anchor test also follows a tap on a name to the
 * web page that is started. The intent's key_url is expected to end with the organisation's
 * author-detail path. The CP test first settles a MainActivity and resets the server, so that its
 * checks see only the CP page's request and start.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.ui.activity.TitleWebViewActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.organization.AnchorListActivity;
import com.caldevio.kada.organization.CPFragment;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The lists of anchors (story tellers) and of content providers, from the data set's organisations. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationListTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void anchorListShowsTheAnchors() throws Exception {
        // the search home's story CP row: its "more" opens the anchors
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnchorListActivity.class);
        intent.putExtra(AnchorListActivity.TITLE, "听书主播");
        Activity anchors = Robolectric.buildActivity(AnchorListActivity.class, intent).setup().get();
        Screens.idleUntil("organization/getOrgList.json");
        // The anchor list asks for orgType 6.
        assertEquals("6", StubServer.lastRequest("organization/getOrgList.json").params().get("orgType"));
        View root = anchors.getWindow().getDecorView();
        assertNotNull(Screens.waitShown(root, "Mia Sun"));
        // "Jo King" belongs to the content provider list, so it must not appear among the anchors.
        assertNull("not an anchor", TabsTest.shown(root, "Jo King"));

        // a tap on the anchor's name opens the anchor's page
        Screens.tap(root, "Mia Sun");
        Screens.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The anchor page opens as a TitleWebViewActivity and is not built here, so only its
        // intent is checked.
        assertEquals(TitleWebViewActivity.class.getName(), page.getComponent().getClassName());
        // the anchor's page: its org id after the author page's address
        assertTrue(page.getStringExtra("key_url"), page.getStringExtra("key_url").endsWith("author-detail/502"));
    }

    @Test
    public void cpListShowsTheContentProviders() throws Exception {
        // The main activity is built and settled first so that the navigator below has a running
        // app to start from.
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Screens.idleUntil(null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Clearing the starts and resetting the server here means Screens.started and lastRequest
        // only see what the CP page does.
        StubServer.reset();
        ActivityNavigator.startFragmentFromBaseInActivity(CPFragment.class, null, true);
        Activity cps = Screens.started();
        Screens.idleUntil("organization/getOrgList.json");
        // The content provider list asks for orgType 5, not the anchors' 6.
        assertEquals("5", StubServer.lastRequest("organization/getOrgList.json").params().get("orgType"));
        View root = cps.getWindow().getDecorView();
        assertNotNull(Screens.waitShown(root, "Jo King"));
        assertNull("not a content provider", TabsTest.shown(root, "Mia Sun"));
    }
}
