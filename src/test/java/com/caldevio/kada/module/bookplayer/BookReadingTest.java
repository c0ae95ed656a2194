package com.caldevio.kada.module.bookplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.R;
import com.caldevio.kada.Screens;
import com.caldevio.kada.TabsTest;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.widget.BookCollectionSubscribeView;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Reading a picture book on the book player screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BookReadingTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        playableSounds();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** MediaPlayer under Robolectric: every sound it is handed lasts 9 s and is ready 50 ms after prepare. */
    public static void playableSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(9000, 50);
            }
        });
    }

    /** Android's side of bindService: a screen binding the service gets the running service's binder. */
    public static IBinder bindable(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(service).onBind(new Intent(app, service));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
        return binder;
    }

    public static void idle(int seconds) throws Exception {
        Screens.idle(seconds * 10);
    }

    @Test
    public void bookOpensFromItsLinkShowsItsPagesAndReadsAloudPageByPage() throws Exception {
        IBookPlayer player = ((BookPlayerService.ServiceBinder) bindable(BookPlayerService.class)).getMediaPlayer();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // as RedirectHelper opens a book item's link kada://openbook?bookId=1001
        BookPlayerActivity.start(home, 1001L);
        BookPlayerActivity screen = (BookPlayerActivity) Screens.started();
        Screens.idleUntil("files/img/red_px_640x480.png");
        assertEquals("1001", StubServer.lastRequest("book2/getDetail3.json").params().get("bookId"));
        assertNotNull(StubServer.lastRequest("files/img/red_px_640x480.png"));
        TextView indicator = (TextView) screen.findViewById(R.id.page_indicator);
        Screens.until(() -> "1/5".equals(indicator.getText().toString()));
        // three pages of books.json, its question page and the last page
        assertEquals("1/5", indicator.getText().toString());

        // the user drags the page bar under the small page to the second page
        drag(screen, (SeekBar) screen.findViewById(R.id.small_screen_seekbar), 1);
        Screens.until(() -> "2/5".equals(indicator.getText().toString()));
        assertEquals("2/5", indicator.getText().toString());

        // the start button under the small page
        int before = StubServer.requests().size();
        Screens.tap(screen.getWindow().getDecorView(), "开始阅读");
        Screens.until(() -> player.isPlaying());
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 1000);
        // its own start report (a book read in an earlier test of this process may still report its start)
        Screens.until(() -> started(before, 1001));
        assertTrue(started(before, 1001));
        assertTrue(DatabaseManager.getInstance().historyDB().exist(1001L, 0L));
        // the page's sound ends and the book turns to the next page by itself
        Screens.until(() -> !"2/5".equals(indicator.getText().toString()));
        assertEquals("3/5", indicator.getText().toString());
    }

    @Test
    public void nextBookOfAPaidCollectionNotBoughtIsRefused() throws Exception {
        // the page of the paid collection 2002 (books 1004-1006), not bought, hands its first book to the player
        BookPlayerActivity screen = lastPage(2002, R.id.book_one);
        assertEquals("1004", StubServer.lastRequest("book2/getDetail3.json").params().get("bookId"));
        // in full screen the last page's "next" acts (outside it only enters full screen)
        assertTrue(screen.isFullScreenMode());
        Screens.until(() -> Screens.reachable(screen.findViewById(R.id.ll_read_next_last_page_layout)));
        Screens.tap(screen.findViewById(R.id.ll_read_next_last_page_layout));
        Screens.until(() -> shown(screen.getWindow().getDecorView()) != null);
        // no next book opens: the last page offers the collection's subscription instead
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNotNull(shown(screen.getWindow().getDecorView()));
    }

    @Test
    public void lastPagesContinuousPlaySwitchCountsDownToTheNextBook() throws Exception {
        bindable(BookPlayerService.class);
        // book 1002 of the collection 2001 (books 1001-1003), as the book home's banner opens it
        Activity screen = Screens.follow("kada://openbook?bookId=1002&collectId=2001");
        Screens.idleUntil("book2/getDetail3.json");
        View root = screen.getWindow().getDecorView();
        SeekBar pages = (SeekBar) screen.findViewById(R.id.seekbar);
        // the book's pages come with its answer
        Screens.until(() -> pages.getMax() > 0);
        Screens.tap(root, "开始阅读");
        Screens.until(() -> Screens.reachable(pages));
        drag(screen, pages, pages.getMax());
        idle(1);
        // on: the setting is kept and the page counts down to the next book; off: the countdown stops
        Screens.tap(root, "连续播放");
        Screens.until(() -> texts(root).contains("秒后播放下一本"));
        assertTrue(Settings.getInstance().isBookContinuePlay());
        assertTrue(texts(root), texts(root).contains("秒后播放下一本"));
        Screens.tap(root, "连续播放");
        Screens.until(() -> !texts(root).contains("秒后播放下一本"));
        assertFalse(Settings.getInstance().isBookContinuePlay());
        assertFalse(texts(root), texts(root).contains("秒后播放下一本"));
    }

    @Test
    public void playersControlsTakeATapOnASmallScreen() throws Exception {
        bindable(BookPlayerService.class);
        BookPlayerActivity screen = (BookPlayerActivity) Screens.follow("kada://openbook?bookId=1002");
        SeekBar pages = (SeekBar) screen.findViewById(R.id.seekbar);
        Screens.until(() -> pages.getMax() > 0);
        // the small screen shows one favourite and download, no lock button and no full screen bar
        assertTrue(screen.findViewById(R.id.favor_portrait).isShown());
        assertFalse(screen.findViewById(R.id.favor_landscape).isShown());
        assertFalse(screen.findViewById(R.id.download_landscape).isShown());
        assertFalse(screen.findViewById(R.id.iv_btn_lock_screen).isShown());
        assertFalse(screen.findViewById(R.id.bottom_container).isShown());
        // beside the small page: the continuous play switch and its word
        View word = TabsTest.shown(screen.getWindow().getDecorView(), "连续播放");
        assertTrue(word != null && Screens.reachable(word));
        boolean continuePlay = Settings.getInstance().isBookContinuePlay();
        Screens.tap(screen.findViewById(R.id.continueCheckBox));
        assertEquals(!continuePlay, Settings.getInstance().isBookContinuePlay());
        // in full screen: the sound control, then back, which leaves full screen
        Screens.tap(screen.getWindow().getDecorView(), "开始阅读");
        Screens.until(() -> screen.findViewById(R.id.voice_control).isShown());
        boolean sound = Settings.getInstance().isSoundEnable();
        Screens.tap(screen.findViewById(R.id.voice_control));
        Screens.until(() -> Settings.getInstance().isSoundEnable() != sound);
        assertEquals(!sound, Settings.getInstance().isSoundEnable());
        assertEquals(sound, screen.isSilence());
        Screens.tap(screen.findViewById(R.id.back));
        Screens.until(() -> !screen.isFullScreenMode() && screen.findViewById(R.id.back).isShown());
        // back beside the small page closes the player
        Screens.tap(screen.findViewById(R.id.back));
        Screens.until(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void freeSubscribeAtTheLastPageLetsTheNextBookOpen() throws Exception {
        // book 1002 of the free collection 2001 (books 1001-1003), not subscribed, from the collection's page
        BookPlayerActivity screen = lastPage(2001, R.id.book_two);
        // its next book asks for the collection's subscription first: the last page points at it
        Screens.until(() -> Screens.reachable(screen.findViewById(R.id.ll_read_next_last_page_layout)));
        Screens.tap(screen.findViewById(R.id.ll_read_next_last_page_layout));
        Screens.until(() -> screen.findViewById(R.id.subscribeFingerGuideImageView).isShown());
        View free = Screens.waitShown(screen.getWindow().getDecorView(), "免费订阅");
        Screens.until(() -> Screens.reachable(free));
        Screens.tap(free);
        Screens.idleUntil("subscribe/postBook.json");
        assertEquals("2001", StubServer.lastRequest("subscribe/postBook.json").params().get("sourceId"));
        // the player takes the collection's new detail: no progress stays over it
        Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Screens.tap(screen.findViewById(R.id.ll_read_next_last_page_layout));
        Intent next = Screens.started().getIntent();
        assertEquals(1003L, next.getLongExtra("bookId", 0));
    }

    /** The collection's page, opened by its link, hands the book under the cover to the player, read on to its last page. */
    private static BookPlayerActivity lastPage(long collection, int cover) throws Exception {
        bindable(BookPlayerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity page = Screens.follow("kada://openbookcollection?collectionId=" + collection);
        Screens.idleUntil("book2/getCollectItems.json");
        // the collection's book rows, below the banner and the description row
        RecyclerView rows = TabsTest.shownList(page.getWindow().getDecorView());
        for (int i = 0; i < 200 && page.findViewById(R.id.book_one) == null; i++) {
            // the book rows come with the list's answer
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            Screens.idle(1);
        }
        Screens.scrollTo(page.findViewById(cover));
        Screens.tap(page.findViewById(cover));
        idle(1);
        BookPlayerActivity screen = (BookPlayerActivity) Screens.started();
        Screens.idleUntil("book2/getDetail3.json");
        SeekBar pages = (SeekBar) screen.findViewById(R.id.seekbar);
        Screens.until(() -> pages.getMax() > 0);
        Screens.tap(screen.getWindow().getDecorView(), "开始阅读");
        Screens.until(() -> Screens.reachable(pages));
        drag(screen, pages, pages.getMax());
        String last = (pages.getMax() + 1) + "/" + (pages.getMax() + 1);
        TextView indicator = (TextView) screen.findViewById(R.id.page_indicator);
        Screens.until(() -> last.equals(indicator.getText().toString()));
        assertEquals(last, indicator.getText().toString());
        return screen;
    }

    /** A finger put on the page bar where the page (numbered from 0) lies along it, moved there and lifted. */
    public static void drag(Activity screen, SeekBar bar, int page) {
        assertTrue(bar + " shows with room for a finger in its window", Screens.reachable(bar));
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * page / (float) bar.getMax();
        float y = at[1] + bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            screen.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Whether the server got a start report of the book since the request numbered from. */
    private static boolean started(int from, long bookId) {
        return StubServer.requests().stream().skip(from).anyMatch(
                r -> r.path().equals("model/startBook.json") && String.valueOf(bookId).equals(r.params().get("bookId")));
    }

    /** The texts shown in a view tree, each followed by "|". */
    public static String texts(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView && view.isShown() ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static View shown(View view) {
        if (view instanceof BookCollectionSubscribeView && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
