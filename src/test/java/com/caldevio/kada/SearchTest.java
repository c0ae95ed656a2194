/*
 * Drives the app's search screens under Robolectric against StubServer, checking which search
 * endpoints each screen calls, with which params, and which player a tapped result opens. Each
 * test starts and resets the server first, and the search module tests also pause the
 * Choreographer. searchScreen opens MainActivity, taps a tab and then that tab's search bar, and
 * returns the activity this starts; searchFrom types a keyword into it and taps search to reach
 * the result screen. The history tests depend on the history being stored between screens: the
 * file is written before SearchActivity is built, or a search is made before the screen is opened
 * again.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;
import com.caldevio.kada.module.search.SearchActivity;
import com.caldevio.kada.module.search.SearchDirs;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;
import com.caldevio.stubserver.StubServer;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** Searching books and stories by keyword, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void server() throws Exception {
        // Resetting right after start clears requests recorded by an earlier test, so each
        // lastRequest assertion sees only this test's calls.
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // Paused, the Choreographer leaves frame callbacks to the Screens idle helpers, so layout
        // advances only when a test idles.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() {
        // Stopping frees DEFAULT_PORT for the next test's start.
        StubServer.stop();
    }

    @Test
    public void searchModuleShowsItsHotWordsAndATapOnAResultOpensItsPlayer() throws Exception {
        // nothing in the app opens the module's screen: started as Android starts a declared activity
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        // Hot words load after setup, so the test waits on their request before reading its
        // params.
        Screens.idleUntil("popular/keyWords.json");
        // the screen's own search is the story search: the stories' hot words
        assertEquals("1", StubServer.lastRequest("popular/keyWords.json").params().get("type"));
        assertNotNull("a story hot word", Screens.waitShown(root, "moon"));
        assertNull("no book hot word", TabsTest.shown(root, "hen"));
        assertNotNull("a CP of the data set", Screens.waitShown(root, "Mia Sun"));

        // an empty field searches nothing
        Screens.tap(root, "搜索");
        // The looper is idled without waiting on any request; a null searchBook request afterwards
        // shows that the tap on an empty field sent nothing.
        Screens.idleUntil(null);
        assertNull(StubServer.lastRequest("content/searchBook.json"));

        ((EditText) screen.findViewById(R.id.search_et)).setText("red");
        // Typing alone triggers the suggestion request, before any tap on 搜索.
        Screens.idleUntil("content/suggestWord.json");
        assertNotNull("a suggestion", Screens.waitShown(root, "Little Red Hen"));
        Screens.tap(root, "搜索");
        // One tap sends both searches: the test waits on the story search, then reads the keyword
        // from the book search.
        Screens.idleUntil("content/searchStory.json");
        assertEquals("red", StubServer.lastRequest("content/searchBook.json").params().get("keyWords"));
        // the result tabs' white titles stand on the strip's colour
        View strip = screen.findViewById(R.id.search_result_tab_indicator);
        TextView tab = (TextView) Screens.waitShown(strip, "绘本");
        // A title colour equal to the strip's background would make the tab label invisible.
        assertNotEquals(tab.getCurrentTextColor(), ((ColorDrawable) strip.getBackground()).getColor());
        Screens.tap(root, "Little Red Hen");
        // getNextStartedActivity consumes the intent, so the next call reads the story tap's
        // intent and not this one.
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookPlayerActivity.class.getName(), player.getComponent().getClassName());
        // A default of 0 means the assertion fails if the id extra is missing.
        assertEquals(1001L, player.getLongExtra(BookPlayerActivity.EXTRA_PLAY_BOOK_ID, 0));
        Screens.tap(root, "Red Kite Flying");
        player = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoryPlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void aHistoryWordThatWrapsToTheSecondLineIsShownWhole() throws Exception {
        // two earlier searches: the long one no longer fits beside the short one and goes to line 2
        String wrapped = "the little red hen and the big grain of wheat";
        File history = new File(SearchDirs.searchHistoryFilePath());
        history.getParentFile().mkdirs();
        // The history is a comma-separated list, here "red" and the long phrase, written before
        // the activity starts so it is loaded with the screen.
        Files.write(history.toPath(), ("red," + wrapped).getBytes("UTF-8"));
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        assertNotNull(Screens.waitShown(root, "red"));
        // Two extra idle rounds let the wrapped second line lay out before its reachability is
        // checked.
        Screens.idle(2);
        assertTrue("the second line of the history", Screens.reachable(Screens.waitShown(root, wrapped)));
    }

    /** The main screen's tab whose button is tab, and the search screen its search bar opens. */
    private static Activity searchScreen(int tab, int searchBar) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Idling before each tap lets the home screen and the chosen tab finish loading, so the
        // ids are found on views that are shown.
        Screens.idleUntil(null);
        Screens.tap(main.findViewById(tab));
        Screens.idleUntil(null);
        Screens.tap(main.findViewById(searchBar));
        // Screens.started returns the activity launched by the search bar tap.
        return Screens.started();
    }

    /** The search screen of searchScreen, with keyword searched: the result screen. */
    private static Activity searchFrom(int tab, int searchBar, String keyword) throws Exception {
        Activity search = searchScreen(tab, searchBar);
        ((EditText) search.findViewById(R.id.search_text)).setText(keyword);
        Screens.tap(search.findViewById(R.id.search_btn));
        return Screens.started();
    }

    @Test
    public void homeSearchBarsListTheBooksAndStoriesFoundAndATapOpensItsPlayer() throws Exception {
        // The home tab's bar leads to the book2 search and the listen tab's bar to the story2
        // search, each with keyWords set.
        Activity books = searchFrom(R.id.homepage_icon, R.id.hint_text, "red");
        assertEquals("red", StubServer.lastRequest("book2/search.json").params().get("keyWords"));
        Screens.tap(books.getWindow().getDecorView(), "Little Red Hen");
        Intent player = shadowOf(books).getNextStartedActivity();
        assertEquals(BookPlayerActivity.class.getName(), player.getComponent().getClassName());

        Activity stories = searchFrom(R.id.listen_icon, R.id.fl_search, "red");
        assertEquals("red", StubServer.lastRequest("story2/search.json").params().get("keyWords"));
        Screens.tap(stories.getWindow().getDecorView(), "Red Kite Flying");
        player = shadowOf(stories).getNextStartedActivity();
        assertEquals(StoryPlayerActivity.class.getName(), player.getComponent().getClassName());
    }

    @Test
    public void confirmedClearOfTheHistoryTakesItOffTheSearchScreen() throws Exception {
        // A first search puts "red" in the history; the search screen opened next must list it.
        searchFrom(R.id.homepage_icon, R.id.hint_text, "red");
        View root = searchScreen(R.id.homepage_icon, R.id.hint_text).getWindow().getDecorView();
        assertNotNull("the last search in the history", Screens.waitShown(root, "red"));
        Screens.tap(root.findViewById(R.id.btn_clear));
        Screens.idleUntil(null);
        // The clear button only asks; the history goes only after 确定 in the alert dialog.
        Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "确定");
        Screens.idle(1);
        assertNull("no history after 确认删除全部历史记录？", TabsTest.shown(root, "red"));
    }

    @Test
    public void storeSearchShowsItsResultPage() throws Exception {
        // The store tab's search leads to a WebView page rather than a native result list; the
        // keyword is passed as the keywords fragment parameter.
        Activity result = searchFrom(R.id.search_icon, R.id.fl_search, "lamp");
        String url = shadowOf((android.webkit.WebView) result.findViewById(R.id.webview)).getLastLoadedUrl();
        // the store's page on the CDN host of the settings
        assertEquals("https://127.0.0.1:18766/frontend/index.html#/search-result?keywords=lamp", url);
    }
}
