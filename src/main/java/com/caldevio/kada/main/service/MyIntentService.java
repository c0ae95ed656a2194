/*
 * An IntentService whose worker thread is named after the class's simple name. Each intent's
 * action is matched, ignoring case, against the medal and reading-history sync constants after its
 * receiver and request id extras are read.
 */
package com.caldevio.kada.main.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;

public class MyIntentService extends IntentService {
    public static final String EXTRA_RECEIVER = "EXTRA_RECEIVER";
    public static final String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
    private static final String serviceName = MyIntentService.class.getSimpleName();
    public static final String SYNC_MEDALS = "SYNC_MEDALS";
    public static final String SYNC_READING_HISTORY = "SYNC_READING_HISTORY";
    public MyIntentService() {
        super(serviceName);
        Intent mIntent = new Intent(android.content.Intent.ACTION_SYNC, null);
        mIntent.setAction("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped before any extras are read.
        if (action == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra("INTENT_EXTRA_RECEIVER");
        int requestId = intent.getIntExtra("INTENT_EXTRA_REQUEST_ID", 0);
        if (action.compareToIgnoreCase(SYNC_MEDALS) == 0) {
        } else if (action.compareToIgnoreCase(SYNC_READING_HISTORY) == 0) {
        }
    }

    void syncReadingHistory() {}
    void syncMedals() {}
}
