/*
 * An IntentService that declares two cart action names and, in onHandleIntent, returns at once
 * when an intent carries no action.
 */
package com.caldevio.kada.store.service;

import android.app.IntentService;
import android.content.Intent;

public class StoreIntentService extends IntentService {

    private static final String LOG_TAG = StoreIntentService.class.getSimpleName();
    public static final String ACTION_ADD_CART = "ADD_CART";
    public static final String ACTION_SYNC_CART = "SYNC_CART";

    public StoreIntentService() {

        // IntentService uses this name for its worker thread.
        super(LOG_TAG);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        // No action is handled here yet.
        if (intent.getAction() == null) {
            return;
        }

    }
}
