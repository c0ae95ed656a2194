package com.caldevio.kada.api.base;

import android.os.Looper;
import android.os.Message;

import com.caldevio.logger.LogHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public abstract class BaseHttpResponseHandler<JSON_TYPE> extends AsyncHttpResponseHandler {
    private static final String LOG_TAG = "BaseHttpResponseRH";

    public BaseHttpResponseHandler() {
        // A null looper is passed on to the base handler. UTF-8 is the default charset.
        this(null, "UTF-8");
    }

    public BaseHttpResponseHandler(Looper looper) {
        this(looper, "UTF-8");
    }

    /**
     * Creates new AsyncHttpResponseHandler with given Looper and charset set
     * via method parameter
     *
     * @param looper  The looper to work with
     * @param charset Charset in which to decode bytes to String, utf-8 is
     *                default
     */
    public BaseHttpResponseHandler(Looper looper, String charset) {
        super(looper);
        this.setCharset(charset);
    }

    /**
     * Messages are handled on the calling thread instead of being posted. Outside synchronous mode
     * they are dropped once the thread is interrupted, which happens when the request is
     * cancelled.
     */
    @Override
    protected void sendMessage(Message msg) {
        if (getUseSynchronousMode()) {
            handleMessage(msg);
        } else if (!Thread.currentThread().isInterrupted()) { // do not send messages if request has been cancelled
            handleMessage(msg);
        }
    }

    /**
     * Returns data delivered as string value for every client directly in UI
     * thread
     *
     * @param statusCode     http response status line
     * @param headers        HTTP response headers
     * @param responseString Content of HTTP response, as String
     * @param responseBody   Parsed content of HTTP response
     */
    public abstract void onSuccess(int statusCode, Header[] headers, String responseString, JSON_TYPE responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, JSON_TYPE errorResponse);


    @Override
    public void onSuccess(final int statusCode, final Header[] headers, byte[] responseBody) {
        final String responseString = getResponseString(responseBody, getCharset());
        try {
            // A 204 has no body, so parsing is skipped and the string and parsed body are both
            // passed as null.
            if (statusCode == 204) {
                onSuccess(statusCode, headers, null, null);
                return;
            }
            // This parse runs on the calling thread, and so does onSuccess. A throw from either
            // one is turned into onFailure with a null parsed body.
            final JSON_TYPE jsonResponse = parseResponse(responseString, false);
            onSuccess(statusCode, headers, responseString, jsonResponse);
        } catch (final Throwable throwable) {
            LogHelper.e(LOG_TAG, "parseResponse thrown an problem", throwable);
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    onFailure(statusCode, headers, throwable, responseString, null);
                }
            });
        }
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers,
                          final byte[] responseBody, final Throwable error) {
        final String responseString = getResponseString(responseBody, getCharset());
        try {
            // The failure body is parsed with isFailure true. If that parse throws, the original
            // error is still reported, but the string is passed as null.
            final JSON_TYPE jsonResponse = parseResponse(responseString, true);
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    onFailure(statusCode, headers, error, responseString, jsonResponse);
                }
            });
        } catch (final Throwable throwable) {
            LogHelper.e(LOG_TAG, "parseResponse thrown an problem", throwable);
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    onFailure(statusCode, headers, error, null, null);
                }
            });
        }
    }

    /**
     * Attempts to encode response bytes as string of set encoding
     *
     * @param charset charset to create string with
     * @param stringBytes response bytes
     * @return String of set encoding or null
     */
    public static String getResponseString(byte[] stringBytes, String charset) {
        try {
            // Null bytes give null. An unsupported charset also gives null instead of throwing.
            String responseString = stringBytes == null ? null : new String(stringBytes, charset);

            // A leading U+FEFF byte order mark would make the body invalid JSON, so it is removed.
            if (responseString != null && responseString.startsWith("\uFEFF")) {
                // Remove Byte Order Mark ("\uFEFF") from the response string, if it exists.
                responseString = responseString.substring(1);
            }

            return responseString;
        } catch (UnsupportedEncodingException e) {
            LogHelper.e(LOG_TAG, "Encoding response into string failed", e);
            return null;
        }
    }

    protected abstract JSON_TYPE parseResponse(String response, boolean isFailure) throws Throwable;
}
