package com.caldevio.core.mediaplayer;

/**
 * Holds only the HTTP response code; no message is passed to Exception.
 */
public class HttpException extends Exception {

    /**
     * The response code that caused this exception to be thrown.
     */
    private final int responseCode;
    /**
     * @param responseCode the response code that caused this exception to be thrown.
     */
    public HttpException(int responseCode) {
        this.responseCode = responseCode;
    }
}
