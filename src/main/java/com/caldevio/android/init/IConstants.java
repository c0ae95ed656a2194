/*
 * Shared flow-type keys, log tag and defaults; DEFAULT_TIMEOUT is a millisecond flow wait.
 */
package com.caldevio.android.init;

public interface IConstants {
    int INIT_FLOW_PROCESS = 0;
    int INIT_FLOW_ACTIVITY = 1;

    String LOG_TAG = "APP_INIT";

    int DEFAULT_TIMEOUT = 2000;

    String DEFAULT_FLOW_NAME = "Main Flow";
    String DEFAULT_JOB_NAME = "Job";
}
