/*
 * Sends book and story reading events to the server, one static method per event. Each method
 * creates an anonymous UrlAPI subclass whose buildArgs override turns the captured parameters into
 * a string-to-string map, and then calls post with the caller's handler. The caller learns the
 * outcome only through that handler. Book events carry page counters and story events carry time
 * counters. Every request also carries the collection id, the type code, the event time and the
 * session id. The class keeps no state and imposes no order of calls itself.
 */
package com.caldevio.kada.api;

import com.caldevio.kada.api.API.ParamsMap;
import com.caldevio.kada.api.API.ResponseHandler;
import com.caldevio.kada.api.API.UrlAPI;

import java.util.Map;

/**
 * Each call builds and posts a fresh request object, and nothing is kept between calls.
 */
public class PlayActionAPI {

    /**
     * Posts the book start event to startBook.json in the "model" group. The parameters are final
     * because the anonymous subclass reads them inside buildArgs, so their values are fixed when
     * this method is called. Numbers are sent as decimal text: bookId 42 and readCurrentPage 3
     * become "42" and "3".
     */
    public static void startBook(final long collectId, final long bookId, final int type, final int readCurrentPage, final long occurTime, final String sessionID, ResponseHandler handler) {
        // The String type argument is the parsed response type. Because parseResponseJsonData is
        // not overridden here, UrlAPI's own implementation does the parsing.
        new UrlAPI<String>("model", "startBook.json") {

            @Override
            protected Map<String, String> buildArgs() {
                ParamsMap<String, String> params = new ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentPage", String.valueOf(readCurrentPage));
                params.put("occurTime", String.valueOf(occurTime));
                // sessionID goes in as is, so a null session id is stored as a null value rather
                // than the text "null" that String.valueOf would produce.
                params.put("sessionID", sessionID);
                return params;
            }
        }.post(handler);
    }

    /**
     * Builds the same keys and values as startBook and differs only in the resource,
     * resumeBook.json.
     */
    public static void resumeBook(final long collectId, final long bookId, final int type, final int readCurrentPage, final long occurTime, final String sessionID, ResponseHandler handler) {
        new UrlAPI<String>("model", "resumeBook.json") {

            @Override
            protected Map<String, String> buildArgs() {
                ParamsMap<String, String> params = new ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentPage", String.valueOf(readCurrentPage));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionID);
                return params;
            }
        }.post(handler);
    }

    /**
     * Adds readingPages and readTime to the start fields. Here readTime is a long, while the story
     * methods take it as an int.
     */
    public static void stopBook(final long collectId, final long bookId, final int type, final int readingPages, final int readCurrentPage, final long readTime, final long occurTime, final String sessionID, ResponseHandler handler) {
        new UrlAPI<String>("model", "stopBook.json") {

            @Override
            protected Map<String, String> buildArgs() {
                ParamsMap<String, String> params = new ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                // readingPages and readCurrentPage are sent under separate keys, so readingPages 5
                // with readCurrentPage 12 yields "5" and "12".
                params.put("readingPages", String.valueOf(readingPages));
                params.put("readCurrentPage", String.valueOf(readCurrentPage));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionID);
                return params;
            }
        }.post(handler);
    }

    /**
     * Sends the same eight fields under the same keys as stopBook, to pauseBook.json.
     */
    public static void pauseBook(final long collectId, final long bookId, final int type, final int readingPages, final int readCurrentPage, final long readTime, final long occurTime, final String sessionID, ResponseHandler handler) {
        new UrlAPI<String>("model", "pauseBook.json") {
            @Override
            protected Map<String, String> buildArgs() {
                ParamsMap<String, String> params = new ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readingPages", String.valueOf(readingPages));
                params.put("readCurrentPage", String.valueOf(readCurrentPage));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionID);
                return params;
            }
        }.post(handler);
    }

    /**
     * Field set and key names match stopBook and pauseBook, and only the resource
     * completeBook.json differs. Each method builds its own map, so a key changed in one copy is
     * not changed in the others.
     */
    public static void completeBook(final long collectId, final long bookId, final int type, final int readingPages, final int readCurrentPage, final long readTime, final long occurTime, final String sessionID, ResponseHandler handler) {
        new UrlAPI<String>("model", "completeBook.json") {

            @Override
            protected Map<String, String> buildArgs() {
                ParamsMap<String, String> params = new ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readingPages", String.valueOf(readingPages));
                params.put("readCurrentPage", String.valueOf(readCurrentPage));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionID);
                return params;
            }
        }.post(handler);
    }

    /**
     * Story counterpart of startBook: storyId replaces bookId, and the int readCurrentTime
     * replaces readCurrentPage.
     */
    public static void startStory(final long collectId, final long storyId, final int type, final int readCurrentTime, final long occurTime, final String sessionID, ResponseHandler handler) {
        new UrlAPI<String>("model", "startStory.json") {

            @Override
            protected Map<String, String> buildArgs() {
                ParamsMap<String, String> params = new ParamsMap<>();
                params.put("storyId", String.valueOf(storyId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                // readCurrentTime is sent as decimal text with no unit conversion, so 90 becomes
                // "90".
                params.put("readCurrentTime", String.valueOf(readCurrentTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionID);
                return params;
            }
        }.post(handler);
    }

    /**
     * Identical to startStory except for the resource, resumeStory.json.
     */
    public static void resumeStory(final long collectId, final long storyId, final int type, final int readCurrentTime, final long occurTime, final String sessionID, ResponseHandler handler) {
        new UrlAPI<String>("model", "resumeStory.json") {

            @Override
            protected Map<String, String> buildArgs() {
                ParamsMap<String, String> params = new ParamsMap<>();
                params.put("storyId", String.valueOf(storyId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentTime", String.valueOf(readCurrentTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionID);
                return params;
            }
        }.post(handler);
    }

    /**
     * Adds readTime to the story start fields. There is no readingPages, and readTime is an int
     * here, unlike in stopBook.
     */
    public static void stopStory(final long collectId, final long storyId, final int type, final int readCurrentTime, final int readTime, final long occurTime, final String sessionID, ResponseHandler handler) {
        new UrlAPI<String>("model", "stopStory.json") {

            @Override
            protected Map<String, String> buildArgs() {
                ParamsMap<String, String> params = new ParamsMap<>();
                params.put("storyId", String.valueOf(storyId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentTime", String.valueOf(readCurrentTime));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionID);
                return params;
            }
        }.post(handler);
    }

    /**
     * Sends the same fields under the same keys as stopStory, to pauseStory.json.
     */
    public static void pauseStory(final long collectId, final long storyId, final int type, final int readCurrentTime, final int readTime, final long occurTime, final String sessionID, ResponseHandler handler) {
        new UrlAPI<String>("model", "pauseStory.json") {

            @Override
            protected Map<String, String> buildArgs() {
                ParamsMap<String, String> params = new ParamsMap<>();
                params.put("storyId", String.valueOf(storyId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentTime", String.valueOf(readCurrentTime));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionID);
                return params;
            }
        }.post(handler);
    }

    /**
     * Sends the same fields under the same keys as stopStory, to completeStory.json. As with the
     * book methods, a key change has to be made in every copy of the map.
     */
    public static void completeStory(final long collectId, final long storyId, final int type, final int readCurrentTime, final int readTime, final long occurTime, final String sessionID, ResponseHandler handler) {
        new UrlAPI<String>("model", "completeStory.json") {
            @Override
            protected Map<String, String> buildArgs() {
                ParamsMap<String, String> params = new ParamsMap<>();
                params.put("storyId", String.valueOf(storyId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentTime", String.valueOf(readCurrentTime));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionID);
                return params;
            }
        }.post(handler);
    }


}
