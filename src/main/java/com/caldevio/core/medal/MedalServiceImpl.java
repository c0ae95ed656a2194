/*
 * Implements each medal check against the user's reading history. Most checks query ReadRecord
 * rows through DataManager's read-record DAO with where-clauses built as strings. The windowed
 * branches use a cutoff from getTime(days), and days equal to DAY_UNLIMITED (-1) selects all time.
 * The first-action check reads counters from AccountManager and flags from the DAO. Each method
 * returns a boolean that the base class turns into the medal id or 0.
 */
package com.caldevio.core.medal;

import com.caldevio.core.data.DataManager;
import com.caldevio.core.service.UserInfoService;
import com.caldevio.kada.db.main.entity.ReadRecord;
import com.caldevio.kada.main.manager.AccountManager;
import com.caldevio.kada.main.utils.DateUtils;

import java.util.List;

/**
 * 奖章各条件限定(classify_limitation)的具体实现;
 */
public class MedalServiceImpl extends AbstractMedalService {
    /**
     * A days factor of -1 selects the all-time branch in the reading checks.
     */
    public static int DAY_UNLIMITED = -1;

    @Override
    public boolean completeReadingBooks(int days, int count) {
        // Only the all-time branch turns down a count below 1; in the windowed branch a count of 0
        // is met by any non-null result list.
        if (days == DAY_UNLIMITED && count < 1)
            return false;
        // All-time compares count with the number of books in the local book table, not with
        // finished-reading records.
        if (days == DAY_UNLIMITED) {//全部时间
            /**
             * 总阅读数量 需要本地全部的书籍大于等于count值
             */
            if (DataManager.getInstance().getBookDao().getBookCount() >= count)
                return true;
        } else {
            /**
             * 在指定的天数时间内，阅读完成数量；
             */
            List<ReadRecord> readRecordList = DataManager.getInstance().getReadRecordDao()
                    .queryRecords("WHERE FINISHED=1 AND DATE>" + getTime(days) + " GROUP BY BOOK_ID");
            // GROUP BY BOOK_ID returns one row per distinct book finished after the cutoff, so
            // count=3 needs three different books.
            if (readRecordList != null) {
                if (readRecordList.size() >= count)
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean completeReadingTimes(int days, int count) {
        if (days == DAY_UNLIMITED && count < 1)
            return false;

        if (days == DAY_UNLIMITED) {
            long totalTime = UserInfoService.getInstance().getTotalReadingTime();
            // count is scaled by 60, so count=30 needs a total of at least 1800 in the units that
            // getTotalReadingTime and getDuration use.
            if (totalTime >= count * 60) {
                return true;
            }
        } else {
            List<ReadRecord> readRecordList = DataManager.getInstance().getReadRecordDao()
                    .queryRecords("WHERE DATE>" + getTime(days));
            // No records in the window means the target is not reached.
            if (readRecordList != null && readRecordList.size() > 0) {
                long totalTime = 0;
                // Every record after the cutoff is summed.
                for (ReadRecord readRecord : readRecordList) {
                    totalTime += readRecord.getDuration().intValue();//累计阅读时长;
                }
                if (totalTime >= count * 60) {
                    return true;
                }

            }
        }


        return false;
    }

    @Override
    public boolean repeatedlyReading(int days, int count) {
        if (days == DAY_UNLIMITED && count < 1)
            return false;
        if (days == DAY_UNLIMITED) {
            List<ReadRecord> readRecordList = DataManager.getInstance().getReadRecordDao()
                    .queryRecords("WHERE FINISHED=1 GROUP BY BOOK_ID");
            if (readRecordList == null || readRecordList.size() <= 0) {//无记录
                return false;
            }
            // For each distinct finished book, a second query counts all of its finished records;
            // with count=2, the first book having two FINISHED=1 rows returns true.
            for (ReadRecord record : readRecordList) {
                List<ReadRecord> bookRecords = DataManager.getInstance().getReadRecordDao()
                        .queryRecords("WHERE FINISHED=1 AND BOOK_ID=" + record.getBookId());
                if (bookRecords != null && bookRecords.size() >= count)
                    return true;
            }
        } else {//在一个时间范围内统计某一本读完的书籍是否超过了count次数;
            // The same cutoff limits both the book list and the per-book record count to the
            // window.
            long temp = getTime(days);
            List<ReadRecord> readRecordList = DataManager.getInstance().getReadRecordDao()
                    .queryRecords("WHERE FINISHED=1 AND DATE>"
                            + temp + " GROUP BY BOOK_ID");
            if (readRecordList == null || readRecordList.size() <= 0) {
                return false;
            }
            for (ReadRecord record : readRecordList) {
                List<ReadRecord> bookRecords = DataManager.getInstance().getReadRecordDao()
                        .queryRecords("WHERE FINISHED=1 AND BOOK_ID=" + record.getBookId() + " AND DATE>" + temp);
                if (bookRecords != null && bookRecords.size() >= count)
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean continuousReading(int days) {
        // Zero, negative and unlimited day counts never qualify.
        if (days == DAY_UNLIMITED || days < 1) {
            return false;
        }
        // GROUP BY DATE gives one row per distinct DATE value after the cutoff, so days=7 needs
        // seven distinct values.
        List<ReadRecord> readRecordList = DataManager.getInstance().getReadRecordDao()
                .queryRecords("WHERE DATE>" + getTime(days) + " GROUP BY DATE");
        return readRecordList.size() >= days;

    }

    @Override
    public boolean specialDates(String dates) {
        // A substring test: true when today's date text from DateUtils appears anywhere in the
        // dates string.
        if (dates != null && dates.contains(DateUtils.getTodayDate())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isFirst(String operation) {
        if (operation == null) {
            return false;
        }
        // Names are matched case-insensitively, and each check passes once that action has
        // happened at least once; an unknown operation returns false.
        if (operation.compareToIgnoreCase("startApp") == 0) {
            return AccountManager.getInstance().getStartAppCount() > 0;
        } else if (operation.compareToIgnoreCase("readingBook") == 0) {
            return DataManager.getInstance().getReadRecordDao().hasReadBook();
        } else if (operation.compareToIgnoreCase("listeningBooks") == 0) {
            return DataManager.getInstance().getReadRecordDao().hasListenedBook();
        } else if (operation.compareToIgnoreCase("setPhoto") == 0) {
            return AccountManager.getInstance().getSetPhotoCount() > 0;
        }

        return false;
    }

    /**
     * Gives the one cutoff time shared by every windowed check.
     */
    public long getTime(int days) {
        return DateUtils.getStartTimeOfDays(days);
    }
}
