package com.caldevio.core;

import com.caldevio.kada.api.API;

/**
 * Web pages of the parents' area.
 */
public class Constants {

    /** The parents' home page, when the offline copy isn't ready. */
    public static final String PARENT_HOME_URL = API.BASE_MON_URL() + "index.htm";

    /** The parents' comments page. */
    public static final String COMMENT_URL = API.BASE_MON_URL() + "comment.htm";
}
