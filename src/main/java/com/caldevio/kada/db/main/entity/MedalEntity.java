package com.caldevio.kada.db.main.entity;

import com.caldevio.core.db.generator.Medal;

/**
 * The medal row as the medal list builds it; it is stored in the MEDAL table through MedalDao.
 */
public class MedalEntity extends Medal {

    public MedalEntity() {
    }

}
