/*
 * Part of the stand-in for the app's backend (see StubServer): the content data set of stubs/server/data (class path
 * folder server-data/, or the folder itself when run from the repo) and the JSON views the app parses: BookInfo,
 * StoryInfo, Book/StoryCollectionInfo, OrganizationInfo and RedirectInfo fields in one object each.
 */
package com.caldevio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the whole data set in memory, built once by load. Each JSON file is read with the data
 * host swapped for the server's base, and each list is indexed by id. The view methods below build
 * fresh copies, so the indexed objects stay as read.
 */
final class Data {
    /** The host the data files name; replaced by the running server's base URL. */
    static final String DATA_BASE = "http://127.0.0.1:18765/";

    final JsonObject home;
    final JsonObject coin;
    final JsonObject plan;
    final JsonObject categories;
    final JsonArray users;
    final JsonObject store;
    final JsonObject videos;
    /**
     * Keyed by the item's id in file order. A duplicate id keeps the later object but at the first
     * one's position, since LinkedHashMap.put on an existing key keeps its place.
     */
    final Map<Long, JsonObject> books = new LinkedHashMap<>();
    final Map<Long, JsonObject> stories = new LinkedHashMap<>();
    final Map<Long, JsonObject> bookCollections = new LinkedHashMap<>();
    final Map<Long, JsonObject> storyCollections = new LinkedHashMap<>();
    final Map<Long, JsonObject> orgs = new LinkedHashMap<>();
    /**
     * Goods have no file of their own: they are indexed from home.json's "goods" array.
     */
    final Map<Long, JsonObject> goods = new LinkedHashMap<>();

    /**
     * Any missing file throws IllegalStateException from read. An array entry without its id key
     * throws from index, so a broken data set fails at load rather than mid-request.
     */
    private Data(String base) {
        home = read("home.json", base).getAsJsonObject();
        coin = read("coin.json", base).getAsJsonObject();
        plan = read("plan.json", base).getAsJsonObject();
        categories = read("categories.json", base).getAsJsonObject();
        users = read("users.json", base).getAsJsonArray();
        store = read("store.json", base).getAsJsonObject();
        videos = read("videos.json", base).getAsJsonObject();
        // Books are keyed by "bookId" but stories by "id"; the view methods fill in the other
        // name.
        index(read("books.json", base).getAsJsonArray(), "bookId", books);
        index(read("stories.json", base).getAsJsonArray(), "id", stories);
        JsonObject collections = read("collections.json", base).getAsJsonObject();
        index(collections.getAsJsonArray("book"), "collectId", bookCollections);
        index(collections.getAsJsonArray("story"), "collectId", storyCollections);
        index(read("orgs.json", base).getAsJsonArray(), "orgId", orgs);
        // Needs home, so it must stay after home is read.
        index(home.getAsJsonArray("goods"), "goodsId", goods);
    }

    static Data load(String base) {
        return new Data(base);
    }

    /**
     * A missing key makes get return null, and getAsLong then throws a NullPointerException. A
     * non-object entry throws from getAsJsonObject.
     */
    private static void index(JsonArray list, String key, Map<Long, JsonObject> into) {
        for (JsonElement e : list) {
            into.put(e.getAsJsonObject().get(key).getAsLong(), e.getAsJsonObject());
        }
    }

    private static JsonElement read(String name, String base) {
        byte[] bytes = resource(name);
        if (bytes == null) {
            throw new IllegalStateException("StubServer: data file " + name + " not found (server-data/ or stubs/server/data/)");
        }
        return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8).replace(DATA_BASE, base));
    }

    /** A data file from the class path folder server-data/, else from stubs/server/data/ of the working directory. */
    static byte[] resource(String rel) {
        // A name with ".." is answered as not found, the same as a missing file.
        if (rel.contains("..")) {
            return null;
        }
        // The class path copy wins. A null stream is allowed by try-with-resources and just falls
        // through to the folder.
        try (InputStream in = Data.class.getClassLoader().getResourceAsStream("server-data/" + rel)) {
            if (in != null) {
                return in.readAllBytes();
            }
            // Relative to the process's working directory, so this only finds files when run from
            // the repo root.
            File f = new File("stubs/server/data", rel);
            return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        } catch (IOException e) {
            // A read error counts as not found, so read reports it as a missing file.
            return null;
        }
    }

    // ---- views ----

    static long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Absent or JSON null gives 0. A value that isn't numeric still throws from getAsLong.
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    /** Whether a collection is sold: the app's Extflag bit CHARGE_BOOK_COLLECTION (1024) or CHARGE_STORY_COLLECTION (32). */
    static boolean charged(JsonObject c, boolean book) {
        long bit = book ? 1024 : 32;
        // Both bits are tested independently. An extFlag of 1056 (1024 + 32) counts as charged for
        // a book and a story collection alike, while 1025 counts only for a book.
        return (lng(c, "extFlag") & bit) == bit;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Absent or null gives "" rather than null, so the views never write JSON null into these
        // fields.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<Long> ids(JsonObject o, String key) {
        // An absent key gives an empty list. A key whose value isn't an array throws from
        // getAsJsonArray.
        List<Long> list = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsLong());
            }
        }
        return list;
    }

    private static JsonObject copy(JsonObject o, String... drop) {
        // A deep copy, so removing and adding fields here never reaches the shared indexed
        // objects.
        JsonObject c = o.deepCopy();
        for (String d : drop) {
            c.remove(d);
        }
        return c;
    }

    /** The first collection that holds an item, or null. */
    JsonObject collectionOf(Map<Long, JsonObject> collections, long itemId) {
        // A linear scan in file order that re-reads each collection's items every call. An item in
        // several collections gets the first one.
        for (JsonObject c : collections.values()) {
            if (ids(c, "items").contains(itemId)) {
                return c;
            }
        }
        return null;
    }

    /** BookInfo: the book without pages, questions and search keywords. */
    JsonObject book(long id) {
        JsonObject b = books.get(id);
        if (b == null) {
            return null;
        }
        // The dropped fields are read from the original b below. pageCount needs a "pages" array
        // in the data, or it throws.
        JsonObject v = copy(b, "pages", "questions", "keywords");
        JsonObject c = collectionOf(bookCollections, id);
        v.addProperty("id", id);
        v.addProperty("type", 1);
        v.addProperty("pageCount", b.getAsJsonArray("pages").size());
        v.addProperty("collectId", c == null ? 0 : lng(c, "collectId"));
        redirect(v, str(b, "name"), str(b, "author"), str(b, "coverUrl"),
                "kada://openbook?bookId=" + id + "&collectId=" + (c == null ? 0 : lng(c, "collectId")));
        return v;
    }

    /** StoryInfo: id, storyId, soundUrl/downloadUrl and the collection it belongs to. */
    JsonObject story(long id) {
        JsonObject s = stories.get(id);
        if (s == null) {
            return null;
        }
        JsonObject v = copy(s, "keywords");
        JsonObject c = collectionOf(storyCollections, id);
        // Written under both collectionId and collectId, with collectType 1 when in a collection
        // and 0 otherwise.
        long cid = c == null ? 0 : lng(c, "collectId");
        v.addProperty("storyId", id);
        v.addProperty("type", 1);
        v.addProperty("downloadUrl", str(s, "soundUrl"));
        // the data's pictures carry no letters: the cover is also the letterless one
        v.addProperty("coverNoLetter", str(s, "coverUrl"));
        v.addProperty("collectionId", cid);
        v.addProperty("collectId", cid);
        v.addProperty("collectCoverUrl", c == null ? "" : str(c, "coverUrl"));
        v.addProperty("collectType", c == null ? 0 : 1);
        v.addProperty("itemName", str(s, "name"));
        redirect(v, str(s, "name"), str(s, "author"), str(s, "coverUrl"), "kada://openstory?storyId=" + id + "&collectionId=" + cid);
        return v;
    }

    JsonObject bookCollection(long id) {
        JsonObject c = bookCollections.get(id);
        // Book collections need nothing beyond the shared collection view.
        return c == null ? null : collection(c, "kada://openbookcollection?collectionId=" + id);
    }

    /** StoryCollectionInfo adds the story-side names of the cover and id fields. */
    JsonObject storyCollection(long id) {
        JsonObject c = storyCollections.get(id);
        if (c == null) {
            return null;
        }
        // These fields are added after collection, so they override any same-named field copied
        // from the data.
        JsonObject v = collection(c, "kada://openstorycollection?collectionId=" + id);
        v.addProperty("collectionId", id);
        v.addProperty("collectCoverUrl", str(c, "coverUrl"));
        v.addProperty("thumbUrl", str(c, "coverUrl"));
        v.addProperty("smallAppSquare", str(c, "coverUrl"));
        v.addProperty("wideCoverUrl", str(c, "bannerUrl"));
        v.addProperty("collectType", 1);
        // Both counts are the number of items, from the count that collection just set.
        v.addProperty("onlineCount", v.get("count").getAsInt());
        v.addProperty("currentCount", v.get("count").getAsInt());
        return v;
    }

    private JsonObject collection(JsonObject c, String uri) {
        // items is dropped from the copy, but count reads it from the original c, which must
        // therefore hold an "items" array. Type 2 marks a collection, as in item.
        JsonObject v = copy(c, "items", "keywords", "sortValue");
        v.addProperty("id", lng(c, "collectId"));
        v.addProperty("type", 2);
        v.addProperty("status", 1);
        v.addProperty("version", 1);
        v.addProperty("count", c.getAsJsonArray("items").size());
        v.addProperty("description", str(c, "introduction"));
        v.addProperty("flags", lng(c, "extFlag"));
        v.addProperty("sourceKey", "collect_" + lng(c, "collectId"));
        redirect(v, str(c, "name"), str(c, "recommend"), str(c, "coverUrl"), uri);
        return v;
    }

    /** OrganizationInfo: orgName beside name, and how many items the organisation has. */
    JsonObject org(long id) {
        JsonObject o = orgs.get(id);
        if (o == null) {
            return null;
        }
        JsonObject v = copy(o, "types");
        int count = 0;
        long listen = 0;
        // Counts every book, story and collection whose orgId matches. An item without orgId reads
        // as 0 and only matches org 0. A book with clickCount 10 and subscribeCount 2 plus a story
        // with 5 and 0 give count 2 and listenCount 17.
        for (Map<Long, JsonObject> m : List.of(books, stories, bookCollections, storyCollections)) {
            for (JsonObject x : m.values()) {
                if (lng(x, "orgId") == id) {
                    count++;
                    listen += lng(x, "clickCount") + lng(x, "subscribeCount");
                }
            }
        }
        v.addProperty("orgName", str(o, "name"));
        v.addProperty("count", count);
        v.addProperty("listenCount", listen);
        redirect(v, str(o, "name"), str(o, "description"), str(o, "iconUrl"),
                (lng(o, "orgType") == 1 ? "kada://openbookiphome?orgId=" : "kada://openorghome?orgId=") + id);
        return v;
    }

    JsonObject goodsItem(long id) {
        JsonObject g = goods.get(id);
        if (g == null) {
            return null;
        }
        // Keeps every goods field; only the redirect fields are added or overwritten.
        JsonObject v = g.deepCopy();
        redirect(v, str(g, "name"), "¥" + str(g, "price"), str(g, "imageUrl"), "kada://opengoodsdetail?goodsId=" + id);
        return v;
    }

    /** The RedirectInfo fields a config module item is read with. */
    private static void redirect(JsonObject v, String title, String subtitle, String image, String uri) {
        // The subtitle goes out under both spellings and the uri as both redirectUri and link.
        // title, subtitle and imageUrl overwrite same-named fields of the copy.
        v.addProperty("title", title);
        v.addProperty("subtitle", subtitle);
        v.addProperty("subTitle", subtitle);
        v.addProperty("imageUrl", image);
        // An iconUrl that was already in the item (as an organisation's is, kept by copy) stays;
        // otherwise the image is used.
        if (!v.has("iconUrl")) {
            v.addProperty("iconUrl", image);
        }
        v.addProperty("redirectUri", uri);
        v.addProperty("link", uri);
    }

    /** A mixed list item: {type: 1 single / 2 collection, data}. */
    static JsonObject item(int type, JsonObject data) {
        // type 1 is a single book or story, 2 a collection, matching the "type" the views set.
        return StubServer.obj("type", type, "data", data);
    }
}
