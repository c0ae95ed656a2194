/*
 * Checks the time helpers: clock texts for seconds and milliseconds, listening time in hours and
 * minutes, page sound times read into milliseconds, server date strings, and counts of days
 * between dates.
 */
package com.caldevio.kada.main.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time texts that the player, record, story, order and history screens show, and the times they read. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void durationsShowMinutesAndSecondsAndHoursFromOneHourOn() {
        // Negative seconds show as 00:00, and 45999 ms drops the part second to show 00:45.
        assertEquals("01:15", TimeUtil.getAudioTime(75));
        assertEquals("00:00", TimeUtil.getAudioTime(-3));
        assertEquals("00:45", TimeUtil.formatLongToTimeStr(45999));
        assertEquals("59:59", TimeUtil.formatSecToHourMinute(3599));
        // The hour field appears only from 3600 s on, without padding: 3725 s is 1 h 2 min 5 s.
        assertEquals("1:02:05", TimeUtil.formatSecToHourMinute(3725));
    }

    @Test
    public void listeningTimeShowsHoursOnlyFromOneHourOn() {
        assertEquals("59分钟", com.caldevio.utils.TimeUtil.formatListenTime(3599));
        assertEquals("2小时0分钟", com.caldevio.utils.TimeUtil.formatListenTime(7230));
    }

    @Test
    public void pageSoundTimesReadSecondsMinutesAndHours() {
        assertEquals(2500, TimeUtil.audioMilliTime("2.5"));
        // Colon-separated parts read as hours, minutes and seconds, the seconds may carry a
        // decimal, and empty or non-time text reads as 0.
        assertEquals(62500, TimeUtil.audioMilliTime("01:02.5"));
        assertEquals(3600000, TimeUtil.audioMilliTime("1:00:00"));
        assertEquals(0, TimeUtil.audioMilliTime("end"));
        assertEquals(0, TimeUtil.audioMilliTime(""));
    }

    @Test
    public void serverDatesReadWithOrWithoutTimeAndShowToTheMinute() {
        long time = TimeUtil.date2TimeStamp("2024-03-05 08:09:10");
        assertEquals("2024-03-05 08:09", TimeUtil.formatLongDate(time));
        // A date without a time reads as that day's midnight, 8:09:10 before the first value.
        assertEquals(time - (8 * 3600 + 9 * 60 + 10) * 1000L, TimeUtil.date2TimeStamp("2024-03-05"));
        assertEquals(0, TimeUtil.date2TimeStamp("tomorrow"));
    }

    @Test
    public void daysBetweenDatesCountCalendarDays() throws Exception {
        // Days count by calendar date, not elapsed hours, so twenty minutes across midnight is one
        // day. The sign follows the first date minus the second, and leap year 2024 gives -366.
        assertEquals(1, HHTimeUtil.getDifferentDays(HHTimeUtil.parseDate("2024-03-06 00:10", "yyyy-MM-dd HH:mm"),
                HHTimeUtil.parseDate("2024-03-05 23:50", "yyyy-MM-dd HH:mm")));
        assertEquals(-366, HHTimeUtil.getDifferentDays(HHTimeUtil.parseWebDate("2024-01-01"),
                HHTimeUtil.parseWebDate("2025-01-01")));
    }
}
