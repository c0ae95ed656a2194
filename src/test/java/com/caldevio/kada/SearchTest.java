package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.caldevio.kada.module.search.SearchActivity;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Searching books and stories by keyword, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void searchModuleShowsItsHomeAndFindsABookAndAStoryByKeyword() throws Exception {
        // nothing in the app opens the module's screen: started as Android starts a declared activity
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        TabsTest.idleUntil("popular/keyWords.json");
        assertNotNull("a hot word of the data set", TabsTest.shown(root, "hen"));
        assertNotNull("a CP of the data set", TabsTest.shown(root, "Mia Sun"));

        ((EditText) screen.findViewById(R.id.search_et)).setText("red");
        TabsTest.idleUntil("content/suggestWord.json");
        assertNotNull("a suggestion", TabsTest.shown(root, "Little Red Hen"));
        screen.findViewById(R.id.search_btn).performClick();
        TabsTest.idleUntil("content/searchStory.json");
        assertEquals("red", StubServer.lastRequest("content/searchBook.json").params().get("keyWords"));
        assertNotNull(TabsTest.shown(root, "Little Red Hen"));
        assertNotNull(TabsTest.shown(root, "Red Kite Flying"));
    }
}
