package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.book.BookHistoryActivity;
import com.caldevio.kada.module.excellent.SelectBookActivity;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;
import android.widget.SeekBar;
import android.widget.TextView;
import com.caldevio.kada.module.bookplayer.BookPlayerService;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.organization.BookIpHomeActivity;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The book lists the data set's rows link to: paid collections, ranking lists, history, questions. */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void paidListShowsThePaidBookCollectionsAndOpensOne() throws Exception {
        // the book home's "Picks of the week" title row
        Activity list = Screens.follow("kada://openpaybookcollection");
        Screens.idleUntil("book2/getCollectList.json");
        // The paid list asks with extFlag 1024 and must then show the paid collection without the
        // free Animal Friends.
        assertEquals("1024", StubServer.lastRequest("book2/getCollectList.json").params().get("extFlag"));
        View root = list.getWindow().getDecorView();
        assertNotNull(Screens.waitShown(root, "Science Starters"));
        assertNull(TabsTest.shown(root, "Animal Friends"));
        Screens.tap(root, "Science Starters");
        // One idle lets the tap's start go through before Screens.started reads the new screen.
        BookReadingTest.idle(1);
        Screens.started();
        Screens.idleUntil("book2/getCollectItems.json");
        // The collection page opened by the tap loads collection 2002, the row tapped.
        assertEquals("2002", StubServer.lastRequest("book2/getCollectItems.json").params().get("collectId"));
    }

    @Test
    public void bookRankingShowsItsCollectionsAndOpensOne() throws Exception {
        // the link the mothers' picks circle row opens for its book ranking
        Activity ranking = Screens.follow(
                "kada://openexcellentsubject?module=config&path=getListConfig.json&title=绘本人气榜&configType=10472");
        Screens.idleUntil("config/getListConfig.json");
        // configType passes from the link's query straight to the request.
        assertEquals("10472", StubServer.lastRequest("config/getListConfig.json").params().get("configType"));
        View root = ranking.getWindow().getDecorView();
        assertNotNull(Screens.waitShown(root, "Animal Friends"));
        assertNotNull(Screens.waitShown(root, "First science books"));
        Screens.tap(root, "Science Starters");
        BookReadingTest.idle(1);
        Screens.started();
        Screens.idleUntil("book2/getCollectItems.json");
        assertEquals("2002", StubServer.lastRequest("book2/getCollectItems.json").params().get("collectId"));
    }

    @Test
    public void bookWithQuestionsShowsItsQuestionPage() throws Exception {
        BookReadingTest.bindable(BookPlayerService.class);
        // the book home banner's link
        Activity book = Screens.follow("kada://openbook?bookId=1002&collectId=2001");
        Screens.idleUntil("book2/getQuestionsDetail.json");
        assertEquals("1002", StubServer.lastRequest("book2/getQuestionsDetail.json").params().get("bookId"));
        TextView indicator = (TextView) book.findViewById(R.id.page_indicator);
        // two pages, the question page and the last page
        assertEquals("1/4", indicator.getText().toString());
        BookReadingTest.drag(book, (SeekBar) book.findViewById(R.id.small_screen_seekbar), 2);
        BookReadingTest.idle(1);
        assertEquals("3/4", indicator.getText().toString());
        View root = book.getWindow().getDecorView();
        assertNotNull(Screens.waitShown(root, "Where does the whale live?"));
        // outside full screen the first tap only enters it
        Screens.tap(root, "in the sea");
        BookReadingTest.idle(1);
        // The second tap on the same answer is the one that is judged and answered with the toast.
        Screens.tap(root, "in the sea");
        BookReadingTest.idle(1);
        assertEquals("回答正确！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyScreenListsTheBooksReadAndOpensOne() throws Exception {
        BookReadingTest.bindable(BookPlayerService.class);
        Activity book = Screens.follow("kada://openbook?bookId=1002&collectId=2001");
        Screens.idleUntil("book2/getDetail3.json");
        Screens.tap(book.getWindow().getDecorView(), "开始阅读");
        // Polls at most 30 idles, stopping as soon as the history table holds a row; if it never
        // does, the list count below fails instead.
        for (int i = 0; i < 30 && DatabaseManager.getInstance().historyDB().count() == 0; i++) {
            BookReadingTest.idle(1);
        }
        // Finishing the book leaves its history row stored for the next screen.
        book.finish();

        // Android starts the declared history screen
        Activity history = Robolectric.buildActivity(BookHistoryActivity.class).setup().get();
        BookReadingTest.idle(1);
        RecyclerView list = TabsTest.shownList(history.getWindow().getDecorView());
        // the list's refresh header, the one book read, the list's footer
        assertEquals(3, list.getAdapter().getItemCount());
        Screens.tap(history.findViewById(R.id.book_cover));
        BookReadingTest.idle(1);
        // The application's shadow records the start made from the tapped cover.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookPlayerActivity.class.getName(), open.getComponent().getClassName());
        // The default 0 stands for a missing extra, so the book id must have been passed.
        assertEquals(1002L, open.getLongExtra(BookPlayerActivity.EXTRA_PLAY_BOOK_ID, 0));
    }

    @Test
    public void mothersPicksOpenFromTheBookHomeRow() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The home's rows come from this request, so the list is filled only after it.
        Screens.idleUntil("conf/getBookList.json");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_view);
        View row = scrolledTo(list, "Mum's picks");
        Screens.tap(row);
        BookReadingTest.idle(1);
        Activity picks = Screens.started();
        assertEquals(SelectBookActivity.class, picks.getClass());
        assertNotNull(Screens.waitShown(picks.getWindow().getDecorView(), "Science Starters"));
    }

    @Test
    public void anOrganisationOfTheBookHomeRowOpensItsPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.idleUntil("conf/getBookList.json");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_view);
        // the organisations' row: its links carry no author page, and a tap still opens the press's page
        View org = scrolledTo(list, "Sunny Books Press");
        Screens.tap(org);
        Activity page = Screens.started();
        assertEquals(BookIpHomeActivity.class, page.getClass());
        // 501 is the press's id passed as the ORG_ID extra; 0 would mean it was not passed.
        assertEquals(501, page.getIntent().getIntExtra(BookIpHomeActivity.ORG_ID, 0));
    }

    /** The row that shows text, once the user has scrolled the home until it shows with room for a finger. */
    private static View scrolledTo(RecyclerView list, String text) throws Exception {
        // Scrolls at most 200 steps of 40 pixels, 8000 pixels in all, re-reading the row after
        // each step because rows are rebound while scrolling.
        View row = null;
        for (int i = 0; i < 200 && (row == null || !Screens.reachable(row)); i++) {
            list.scrollBy(0, 40);
            Screens.idle(1);
            row = TabsTest.shown(list, text);
        }
        // If the row never became reachable this returns null or an unreachable row, and the
        // caller's tap fails.
        return row;
    }
}
