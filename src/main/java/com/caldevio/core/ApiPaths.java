package com.caldevio.core;

import com.caldevio.kada.api.API;

/**
 * Addresses of the older screens' web pages and requests.
 */
public class ApiPaths {

    /** The feedback web page. */
    public static final String FEEDBACK_URL = API.BASE_MON_URL() + "feedback.htm";

    /** Where a feedback text is posted (form field "content"). */
    public static final String FEEDBACK_PATH = API.baseHostUrl() + "feedback/add.json";

    /** The page to reserve a personalised book. */
    public static final String reserveUrl = API.BASE_MON_URL() + "lostmyname/reserve.htm";

    /**
     * The page of an organisation's ranking list.
     */
    public static String getOrganizationUrl(long orgId) {
        return API.CP_DETAIL_URL + orgId;
    }
}
