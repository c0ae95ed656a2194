package com.caldevio.kada.module.excellent;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mothers' picks of book collections, a config module list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SelectBookTest {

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
    public void picksShowTheCollectionsWithTheirPrice() throws Exception {
        Activity screen = Robolectric.buildActivity(SelectBookActivity.class).setup().get();
        BookReadingTest.idle(3);
        String shown = BookReadingTest.texts(screen.getWindow().getDecorView());
        // the module type mother_excellent_book is known to the list, and the price in fen shows in yuan
        assertTrue(shown, shown.contains("Science Starters"));
        assertTrue(shown, shown.contains("¥9.9"));
    }
}
