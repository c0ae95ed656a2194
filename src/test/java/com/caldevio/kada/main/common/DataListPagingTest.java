package com.caldevio.kada.main.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.caldevio.kada.organization.OrgListFragment;
import com.caldevio.stubserver.StubServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A list page (DataListFragment2) fed by a CachedRequestLoader pages as its load-more footer asks. */
@RunWith(RobolectricTestRunner.class)
public class DataListPagingTest {

    @After
    public void stop() {
        StubServer.stop();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anchorListAsksFirstPageFirstThenTheNextUntilAnEmptyOne() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class);
        intent.putExtra(FragmentHolderActivity.EXTRA_CLASS_NAME, OrgListFragment.class.getName());
        Activity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }

        List<String> pages = new ArrayList<>();
        for (StubServer.Received r : StubServer.requests("organization/getOrgList.json")) {
            pages.add(r.params().get("pagingNumber"));
        }
        // no next page before the first one has come; the short first page asks for the next, which is empty
        assertEquals(List.of("1", "2"), pages);
        View root = activity.getWindow().getDecorView();
        assertTrue("an anchor of the data set", shows(root, "Mia Sun"));
        assertTrue("the footer tells the list's end", shows(root, "没有更多了"));
    }
}
