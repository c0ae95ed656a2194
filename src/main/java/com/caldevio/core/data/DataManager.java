package com.caldevio.core.data;

import com.caldevio.core.db.DatabaseManager;
import com.caldevio.kada.db.main.entities.ReadingStat;
import com.caldevio.kada.db.main.entity.ReadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading records as the medal rules ask them, kept by {@link DatabaseManager}: each read or
 * listen of a book is a reading stat row (BOOK_ID, DATE, READ_TIME, LISTEN, FINISHED), and the
 * books read are the reading history.
 */
public class DataManager {

    private static DataManager sInstance;

    private final ReadRecordDao readRecordDao = new ReadRecordDao();
    private final BookDao bookDao = new BookDao();

    public static synchronized DataManager getInstance() {
        if (sInstance == null) {
            sInstance = new DataManager();
        }
        return sInstance;
    }

    public ReadRecordDao getReadRecordDao() {
        return readRecordDao;
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public static class ReadRecordDao {

        /**
         * The records picked by a "WHERE ..." clause over the reading stat columns; null when the
         * database is closed.
         */
        public List<ReadRecord> queryRecords(String where) {
            List<ReadingStat> stats = DatabaseManager.getInstance().readingStatDB().queryRaw(where);
            if (stats == null) {
                return null;
            }
            List<ReadRecord> records = new ArrayList<ReadRecord>(stats.size());
            for (ReadingStat stat : stats) {
                records.add(new ReadRecord(stat.getId(), stat.getBookId(), (long) stat.getReadTime(), stat.getFinished()));
            }
            return records;
        }

        /** Whether a book was ever read page by page. */
        public boolean hasReadBook() {
            return hasAny(false);
        }

        /** Whether a book was ever listened to. */
        public boolean hasListenedBook() {
            return hasAny(true);
        }

        private static boolean hasAny(boolean listen) {
            List<ReadingStat> stats = DatabaseManager.getInstance().readingStatDB()
                    .queryRaw("WHERE LISTEN=? LIMIT 1", listen ? "1" : "0");
            return stats != null && !stats.isEmpty();
        }
    }

    public static class BookDao {

        /** How many books this user has read (the books of the reading history). */
        public long getBookCount() {
            return DatabaseManager.getInstance().historyDB().count();
        }
    }
}
