/*
 * Pairs a list-wide time stamp with named entries. Each entry holds a value, a fuller value, its
 * own time stamp and a redirect URL, all as strings behind getters only.
 */
package com.caldevio.core.model;

import java.util.List;

/**
 * The daily update list (launch ad and the like): each entry is named and time-stamped.
 */
public class DailyUpdateVO extends BaseVO {
    /**
     * Kept as a string; nothing here parses or compares it.
     */
    private String timeStamp;
    /**
     * Not initialised here, so it is null unless filled from data.
     */
    private List<DailyUpdateBaseVO> data;

    public String getTimeStamp() {
        return timeStamp;
    }

    public List<DailyUpdateBaseVO> getData() {
        return data;
    }

    public static class DailyUpdateBaseVO extends BaseVO {
        private String name;
        private String value;
        private String valueFull;
        private String timeStamp;
        private String redirectUrl;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getValueFull() {
            return valueFull;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }
}
