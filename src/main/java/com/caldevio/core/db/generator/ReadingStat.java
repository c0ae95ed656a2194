package com.caldevio.core.db.generator;

/**
 * A reading or listening stat as the medal service records it; it is stored in the READING_STAT
 * table through ReadingStatDao.
 */
public class ReadingStat extends com.caldevio.kada.db.main.entities.ReadingStat {

    public ReadingStat() {
    }

}
