package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;
import com.caldevio.kada.module.search.SearchActivity;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** Searching books and stories by keyword, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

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
    public void searchModuleShowsItsHomeAndFindsABookAndAStoryByKeyword() throws Exception {
        // nothing in the app opens the module's screen: started as Android starts a declared activity
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        Screens.idleUntil("popular/keyWords.json");
        assertNotNull("a hot word of the data set", TabsTest.shown(root, "hen"));
        assertNotNull("a CP of the data set", TabsTest.shown(root, "Mia Sun"));

        ((EditText) screen.findViewById(R.id.search_et)).setText("red");
        Screens.idleUntil("content/suggestWord.json");
        assertNotNull("a suggestion", TabsTest.shown(root, "Little Red Hen"));
        screen.findViewById(R.id.search_btn).performClick();
        Screens.idleUntil("content/searchStory.json");
        assertEquals("red", StubServer.lastRequest("content/searchBook.json").params().get("keyWords"));
        assertNotNull(TabsTest.shown(root, "Little Red Hen"));
        assertNotNull(TabsTest.shown(root, "Red Kite Flying"));
    }

    /** The screen that activity started, built as Android builds it. */
    @SuppressWarnings("unchecked")
    private static Activity next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity next = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        Screens.idleUntil(null);
        return next;
    }

    /** A finger's tap on the shown text: the nearest clickable view holding it takes the click. */
    private static void tap(Activity screen, String text) {
        View view = TabsTest.shown(screen.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The main screen's tab whose button is tab, and the search screen its search bar opens, with keyword searched. */
    private static Activity searchFrom(int tab, int searchBar, String keyword) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil(null);
        main.findViewById(tab).performClick();
        Screens.idleUntil(null);
        main.findViewById(searchBar).performClick();
        Activity search = next(main);
        ((EditText) search.findViewById(R.id.search_text)).setText(keyword);
        search.findViewById(R.id.search_btn).performClick();
        return next(search);
    }

    @Test
    public void homeSearchBarsListTheBooksAndStoriesFoundAndATapOpensItsPlayer() throws Exception {
        Activity books = searchFrom(R.id.homepage_icon, R.id.hint_text, "red");
        assertEquals("red", StubServer.lastRequest("book2/search.json").params().get("keyWords"));
        tap(books, "Little Red Hen");
        Intent player = shadowOf(books).getNextStartedActivity();
        assertEquals(BookPlayerActivity.class.getName(), player.getComponent().getClassName());

        Activity stories = searchFrom(R.id.listen_icon, R.id.fl_search, "red");
        assertEquals("red", StubServer.lastRequest("story2/search.json").params().get("keyWords"));
        tap(stories, "Red Kite Flying");
        player = shadowOf(stories).getNextStartedActivity();
        assertEquals(StoryPlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void storeSearchShowsItsResultPage() throws Exception {
        Activity result = searchFrom(R.id.search_icon, R.id.fl_search, "lamp");
        String url = shadowOf((android.webkit.WebView) result.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("search-result?keywords=lamp"));
    }
}
