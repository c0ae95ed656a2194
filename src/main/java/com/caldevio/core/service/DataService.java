package com.caldevio.core.service;

/**
 * Events about the app's content data.
 */
public class DataService {

    /** The content changed; lists showing it load it again. */
    public static class UpdateEvent {
    }
}
