/*
 * Adapts loopj's byte-based response handler into one that works with strings and parsed objects.
 * Each reply is decoded with the handler's charset, a leading byte order mark is removed, and the
 * text is passed to parseBody. The result then reaches the abstract onSuccess or onFailure that
 * subclasses implement. A parse error on a success reply is turned into onFailure carrying the raw
 * body.
 */
package com.caldevio.kada.api.response;

import android.os.Looper;
import android.os.Message;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import com.caldevio.logging.LogHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * JSON_TYPE is whatever parseBody produces.
 */
public abstract   class ErrorCallback<JSON_TYPE> extends AsyncHttpResponseHandler {
    private static final String TAG = "BaseHttpResponseRH";

    /**
     * Passes a null looper to the base handler, with UTF-8 as the charset.
     */
    public ErrorCallback() {
        this((Looper)null, "UTF-8");
    }

    public ErrorCallback(Looper looper) {
        this(looper, "UTF-8");
    }

    public ErrorCallback(Looper looper, String encoding) {
        super(looper);
        setCharset(encoding);
    }

    // Handles the message directly; in asynchronous mode it is skipped once the thread is interrupted
    @Override
    protected void sendMessage(Message message) {
        if (getUseSynchronousMode()) {
            handleMessage(message);
        } else if (!Thread.currentThread().isInterrupted()) {
            handleMessage(message);
        }
    }

    /**
     * A 204 reply skips parseBody, so nothing is parsed or cached, and both bodies are null; other
     * replies are parsed and delivered on the calling thread.
     */
    @Override
    public void onSuccess(final int statusCode, final Header[] headers, byte[] responseBody) {
        final String body = decodeBody(responseBody, getCharset());
        try {
            if (statusCode == 204) {
                onSuccess(statusCode, headers, (String)null, (JSON_TYPE) null);
            } else {
                JSON_TYPE jsonResponse = parseBody(body, false);
                onSuccess(statusCode, headers, body, jsonResponse);
            }
        } catch (final Throwable e) {
            LogHelper.error(TAG, "parseResponse thrown an problem", e);
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    onFailure(statusCode, headers, e, body, (JSON_TYPE)null);
                }
            });
        }
    }

    /**
     * Parses with error set to true, so subclasses can tell failure bodies apart; if parsing
     * throws, the original error is still reported, but with null bodies.
     */
    @Override
    public void onFailure(final int statusCode, final Header[] headers, byte[] responseBody, final Throwable error) {
        final String body = decodeBody(responseBody, getCharset());
        try {
            final JSON_TYPE jsonResponse = parseBody(body, true);
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    onFailure(statusCode, headers, error, body, jsonResponse);
                }
            });
        } catch (final Throwable e) {
            LogHelper.error(TAG, "parseResponse thrown an problem", e);
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    onFailure(statusCode, headers, error, null, (JSON_TYPE)null);
                }
            });
        }
    }

    /**
     * Null bytes give null; an unsupported encoding is logged and also gives null.
     */
    public static String decodeBody(byte[] responseBody, String encoding) {
        String responseString = null;
        if(responseBody != null) {
            try {
                responseString = new String(responseBody, encoding);
            } catch (UnsupportedEncodingException e) {
                AsyncHttpClient.log.e(TAG, "Encoding response into string failed", e);
                return null;
            }
        }

        // Strip a leading byte order mark
        return responseString != null && responseString.startsWith("\ufeff") ? responseString.substring(1) : responseString;
    }

    protected abstract JSON_TYPE parseBody(String body, boolean error) throws Throwable;
    public abstract void onSuccess(int statusCode, Header[] headers, String rawBody, JSON_TYPE body);
    public abstract void onFailure(int statusCode, Header[] headers, Throwable error, String rawBody, JSON_TYPE body);
}
