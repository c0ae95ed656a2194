package com.caldevio.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.core.model.ReadingHistoryInfo;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.db.download.entities.DownloadInfo;
import com.caldevio.kada.db.main.entities.CollectionCountInfo;
import com.caldevio.kada.db.main.entities.ListenHistory;
import com.caldevio.kada.db.main.entities.ReadingHistory;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.StoryHistoryInfo;
import com.google.gson.Gson;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's databases as its services and screens use them, read back after the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Gson gson = new Gson();

    /** A new process: the managers are built again, so every read goes to the files through a new DaoSession. */
    private static void restart() throws Exception {
        for (Class<?> c : new Class<?>[]{DatabaseManager.class, DownloadManager.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void freshProcess() throws Exception {
        restart();
    }

    private static DatabaseManager db() {
        return DatabaseManager.getInstance();
    }

    private ReadingHistory read(long bookId, long collectId, int page) {
        BookDetailInfo book = new BookDetailInfo();
        book.setBookId(bookId);
        return ReadingHistoryInfo.createHistoryWithBookDetail(book, collectId, "cover" + bookId, page, 30, false, 1);
    }

    private ListenHistory listen(long storyId, long collectId) {
        StoryInfo story = new StoryInfo();
        story.setId(storyId);
        story.setCollectionId(collectId);
        return StoryHistoryInfo.createHistoryByStoryInfo(story, 0, 0, 1);
    }

    @Test
    public void whatTheAppStoresReadsBackAfterItStartsAgain() throws Exception {
        DatabaseManager first = db();
        first.historyDB().refresh(read(11, 0, 5));
        first.listenHistoryDB().refresh(listen(21, 8));
        first.collectionDB().refresh(new CollectionCountInfo(8, 12));
        BookInfo book = gson.fromJson("{\"bookId\":31,\"name\":\"Moon\",\"collectId\":0}", BookInfo.class);
        first.downloadDB().initialDownloadInfo(book);
        first.downloadDB().setItemStatus(3, 31L, 3);

        restart();
        assertNotSame(first, db());
        assertTrue(KaDaApplication.getInstance().getDatabasePath("kada").exists());
        assertTrue(KaDaApplication.getInstance().getDatabasePath("downloads").exists());

        List<ReadingHistory> histories = db().historyDB().query(4);
        assertEquals(1, histories.size());
        assertEquals(11, histories.get(0).getBookId());
        assertEquals(5, histories.get(0).getReadCurrentPage());
        assertEquals("cover11", histories.get(0).getCoverUrl());
        assertTrue(db().listenHistoryDB().exist(21, 8));
        assertFalse(db().listenHistoryDB().exist(21, 9));
        assertEquals(12, db().collectionDB().query(8).getCount());
        assertTrue(DownloadManager.getInstance().isBookDownloadFinished(31));
        List<DownloadInfo> books = DownloadManager.getInstance().listBooks(true);
        assertEquals(1, books.size());
        assertEquals("Moon", books.get(0).getItemName());
        assertEquals(31, gson.fromJson(books.get(0).getData(), BookInfo.class).getBookId());
    }
}
