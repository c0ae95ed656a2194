/*
 * Reports reading progress for books and stories to the model endpoints, one static method per
 * event: start, resume, pause, stop and complete. Each builds an anonymous API.ApiRequest<String>.
 * Its getParams fills an API.ParamsMap with ids, the type code, the current position, the event
 * time and the session id, all as strings, and the request is dispatched with send. Book events
 * carry page numbers and story events carry readCurrentTime. The code enforces no order between
 * events; the caller decides which to send and when.
 */
package com.caldevio.kada.api;

import java.util.Map;

public class ReadProgressApi {


    /**
     * Sends a book's opening position: bookId, collectId, type, readCurrentPage and occurTime. No
     * readTime or readingPages is sent at start. The callback is raw, so its data type isn't fixed
     * here.
     */
    public static void startBook(final long collectId, final long bookId, final int type, final int readCurrentPage, final long occurTime, final String sessionId, final API.ResponseCallback callback) {
        // String is only the declared result type; with no parseData override, decoding is left to
        // the base class.
        new API.ApiRequest<String>("model", "startBook.json") {
            @Override
            protected Map<String, String> getParams() {
                // Each number goes through String.valueOf, so a bookId of 1024L is sent as "1024";
                // sessionId is put unchanged.
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentPage",String.valueOf(readCurrentPage));
                params.put("occurTime", String.valueOf(occurTime));
                // The form key is spelled sessionID, unlike the Java parameter sessionId, and
                // every method here uses that spelling.
                params.put("sessionID", sessionId);
                return params;
            }

        }.send(callback);
    }


    /**
     * Takes and sends exactly the parameters of startBook, including the current page and event
     * time; only the action name differs, so that name alone tells a first open from a resumed
     * one.
     */
    public static void resumeBook(final long collectId, final long bookId, final int type, final int readCurrentPage, final long occurTime, final String sessionId, final API.ResponseCallback callback) {
        new API.ApiRequest<String>("model", "resumeBook.json") {
            @Override
            protected Map<String, String> getParams() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentPage",String.valueOf(readCurrentPage));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionId);
                return params;
            }

        }.send(callback);
    }


    /**
     * Adds session totals to the book fields: readingPages and readTime, a long, next to the
     * current page and occurTime. readingPages comes before readCurrentPage in the signature, and
     * both are ints, so swapped arguments still compile.
     */
    public static void stopBook(final long collectId,final long bookId, final int type, final int readingPages, final int readCurrentPage, final long readTime, final long occurTime, final String sessionId, final API.ResponseCallback callback) {
        new API.ApiRequest<String>("model", "stopBook.json") {
            @Override
            protected Map<String, String> getParams() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readingPages", String.valueOf(readingPages));
                params.put("readCurrentPage", String.valueOf(readCurrentPage));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionId);
                return params;
            }

        }.send(callback);
    }


    /**
     * Same signature and parameters as stopBook, posted to pauseBook.json; the two differ only in
     * the action name.
     */
    public static void pauseBook(final long collectId, final long bookId, final int type, final int readingPages, final int readCurrentPage, final long readTime, final long occurTime, final String sessionId, final API.ResponseCallback callback) {
        new API.ApiRequest<String>("model", "pauseBook.json") {
            @Override
            protected Map<String, String> getParams() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readingPages", String.valueOf(readingPages));
                params.put("readCurrentPage", String.valueOf(readCurrentPage));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionId);
                return params;
            }

        }.send(callback);
    }


    /**
     * Same fields as stopBook. type is not declared final yet is read inside the anonymous class;
     * Java accepts this only while it stays effectively final, so assigning to it in this method
     * would stop compilation.
     */
    public static void completeBook(final long collectId,final long bookId, int type, final int readingPages, final int readCurrentPage, final long readTime, final long occurTime, final String sessionId, final API.ResponseCallback callback) {
        new API.ApiRequest<String>("model", "completeBook.json") {
            @Override
            protected Map<String, String> getParams() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("bookId", String.valueOf(bookId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readingPages", String.valueOf(readingPages));
                params.put("readCurrentPage", String.valueOf(readCurrentPage));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionId);
                return params;
            }

        }.send(callback);
    }


    /**
     * Story counterpart of startBook: storyId replaces bookId and readCurrentTime, an int,
     * replaces the page number. type is captured while effectively final, as in completeBook.
     */
    public static void startStory(final long collectId,final long storyId, int type, final int readCurrentTime, final long occurTime, final String sessionId,final API.ResponseCallback callback) {
        new API.ApiRequest<String>("model", "startStory.json") {
            @Override
            protected Map<String, String> getParams() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("storyId", String.valueOf(storyId));
                params.put("collectId",String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentTime", String.valueOf(readCurrentTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionId);
                return params;
            }

        }.send(callback);
    }


    /**
     * Same parameters as startStory; only the action resumeStory.json sets it apart, so the caller
     * chooses the event by choosing the method.
     */
    public static void resumeStory(final long collectId,final long storyId, int type, final int readCurrentTime, final long occurTime, final String sessionId, final API.ResponseCallback callback) {
        new API.ApiRequest<String>("model", "resumeStory.json") {
            @Override
            protected Map<String, String> getParams() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("storyId", String.valueOf(storyId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentTime", String.valueOf(readCurrentTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionId);
                return params;
            }

        }.send(callback);
    }


    /**
     * Adds readTime to the story start fields. Here readTime is an int, whereas the book events
     * take a long, so a long total must be narrowed by the caller.
     */
    public static void stopStory(final long collectId, final long storyId, final int type, final int readCurrentTime,
                                 final int readTime, final long occurTime, final String sessionId, final API.ResponseCallback callback) {
        new API.ApiRequest<String>("model", "stopStory.json") {
            @Override
            protected Map<String, String> getParams() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("storyId", String.valueOf(storyId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentTime", String.valueOf(readCurrentTime));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionId);
                return params;
            }

        }.send(callback);
    }


    /**
     * Same fields as stopStory, with type captured as an effectively final variable.
     */
    public static void pauseStory(final long collectId, final long storyId, int type, final int readCurrentTime, final int readTime, final long occurTime, final String sessionId, final API.ResponseCallback callback) {
        new API.ApiRequest<String>("model", "pauseStory.json") {
            @Override
            protected Map<String, String> getParams() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("storyId", String.valueOf(storyId));
                params.put("collectId",String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentTime", String.valueOf(readCurrentTime));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionId);
                return params;
            }

        }.send(callback);
    }


    /**
     * Same fields and types as stopStory, sent to completeStory.json; unlike completeBook it takes
     * no page count.
     */
    public static void completeStory(final long collectId, final long storyId, final int type, final int readCurrentTime,
                                     final int readTime, final long occurTime, final String sessionId,final API.ResponseCallback callback) {
        new API.ApiRequest<String>("model", "completeStory.json") {
            @Override
            protected Map<String, String> getParams() {
                API.ParamsMap<String, String> params = new API.ParamsMap<>();
                params.put("storyId", String.valueOf(storyId));
                params.put("collectId", String.valueOf(collectId));
                params.put("type", String.valueOf(type));
                params.put("readCurrentTime", String.valueOf(readCurrentTime));
                params.put("readTime", String.valueOf(readTime));
                params.put("occurTime", String.valueOf(occurTime));
                params.put("sessionID", sessionId);
                return params;
            }

        }.send(callback);
    }
}
