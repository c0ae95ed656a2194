package com.caldevio.core.medal;

/**
 * The checks of the medal rules (classify_limitation); days of -1 means all the time.
 */
public interface MedalService extends IGrantMedal {

    boolean completeReadingBooks(int days, int count);

    boolean completeReadingTimes(int days, int count);

    boolean repeatedlyReading(int days, int count);

    boolean continuousReading(int days);

    boolean specialDates(String dates);

    boolean isFirst(String operation);
}
