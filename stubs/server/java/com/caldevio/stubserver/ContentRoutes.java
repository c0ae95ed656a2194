/*
 * Part of the stand-in for the app's backend (see StubServer): content. Home config modules and banners, categories,
 * books (list, detail with pages, questions), stories, book and story collections (lists filtered by category,
 * flag, age and sorted, paged; details by id), search (suggestions, results, hot words), organisations and videos
 * (list, categories, and the HLS playlist of a video: its clip, served as a file).
 */
package com.caldevio.stubserver;

import static com.caldevio.stubserver.StubServer.fail;
import static com.caldevio.stubserver.StubServer.obj;
import static com.caldevio.stubserver.StubServer.on;
import static com.caldevio.stubserver.StubServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.LongFunction;

final class ContentRoutes {
    private ContentRoutes() {
    }

    private static Data d() {
        return StubServer.data;
    }

    /**
     * Each route is registered by its path relative to the server; the handler gets the request r
     * and returns the JSON that becomes the answer, or throws what fail builds to answer with an
     * error code and message instead.
     */
    static void register() {
        // home config modules (DataListParser reads {items: [{type, style, list}]})
        for (String path : new String[]{"conf/getBookList.json", "conf/getStoryList.json", "conf/getStoryModule.json",
                "conf/getDiscoveryList.json", "conf/getMallList.json", "conf/getMomPopularList.json", "conf/getMomBookList.json",
                "conf/getSearchBookConfig.json", "conf/getSearchStoryConfig.json"}) {
            // The loop variable is effectively final per pass, so each of these nine routes
            // answers with the config set stored under its own path.
            on(path, r -> config(path));
        }
        // The list config is looked up under a key that carries the query, so the stored configs
        // must hold one entry per configType, e.g. "config/getListConfig.json?configType=3".
        on("config/getListConfig.json", r -> config("config/getListConfig.json?configType=" + r.need("configType")));
        on("recommend/getRecommendList.json", r -> {
            int kind = r.num("kind", 1);
            JsonArray out = new JsonArray();
            // Banners are answered as a bare array holding only the entries whose kind equals the
            // requested kind (1 when the request gives none); the entries are added as stored, not
            // copied.
            for (JsonElement e : d().home.getAsJsonArray("banners")) {
                if (e.getAsJsonObject().get("kind").getAsInt() == kind) {
                    out.add(e);
                }
            }
            return out;
        });
        for (String kind : new String[]{"book", "story"}) {
            // The test path and the plain path answer the same category file.
            on(kind + "2/category.json", r -> categories(kind));
            on(kind + "2/test/category.json", r -> categories(kind));
        }

        // books
        on("book2/getList.json", r -> single(d().book(r.needLong("sourceId")), 1));
        // Books in this list are wrapped as type-1 items, while story/getList below hands out the
        // story views unwrapped.
        on("book/getList.json", r -> page(r, filter(r, d().books, id -> Data.item(1, d().book(id)))));
        on("book2/getDetail3.json", r -> bookDetail(r.needLong("bookId"), r.lng("collectId", 0)));
        on("book2/getQuestionsDetail.json", r -> {
            JsonObject b = book(r);
            // The collectId comes from the request when given, else from the book's own view; the
            // same question list is built twice, once for "questions" and once for "data".
            return obj("bookId", Data.lng(b, "bookId"), "collectId", r.lng("collectId", Data.lng(d().book(Data.lng(b, "bookId")), "collectId")),
                    "questions", bookQuestions(b), "data", bookQuestions(b));
        });
        on("book2/getQuestionsDetail2.json", r -> planQuestions(book(r)));
        on("book2/getCollectItems.json", r -> collectionDetail(r, true, r.needLong("collectId")));
        on("book/getCollectItems.json", r -> collectionDetail(r, true, r.needLong("collectId")));
        on("book2/getCollectList.json", r -> collectionList(r, d().bookCollections, d()::bookCollection));
        on("book2/getRecommendByItem.json", r -> {
            JsonObject b = book(r);
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject o : d().books.values()) {
                // Identity comparison is enough to drop the asked-for book, since b is the very
                // object held in the books map.
                if (o != b) {
                    others.add(o);
                }
            }
            long cat = Data.lng(b, "categoryId");
            // Books of the same category sort first (false sorts before true), then by click
            // count, highest first; e.g. for a book in category 3 with A(cat 3, 5 clicks), B(cat
            // 1, 9 clicks), C(cat 3, 8 clicks) the order is C, A, B.
            others.sort(Comparator.comparing((JsonObject o) -> Data.lng(o, "categoryId") != cat)
                    .thenComparing(o -> -Data.lng(o, "clickCount")));
            JsonArray out = new JsonArray();
            // The count defaults to 6, a negative count gives an empty list, and it never exceeds
            // the number of other books.
            for (JsonObject o : others.subList(0, Math.min(others.size(), Math.max(0, r.num("count", 6))))) {
                out.add(d().book(Data.lng(o, "bookId")));
            }
            return out;
        });
        on("book2/showPlanAuxiliary.json", r -> {
            JsonObject b = book(r);
            StringBuilder text = new StringBuilder();
            for (JsonElement p : b.getAsJsonArray("pages")) {
                // The page texts are joined with single spaces and trimmed, giving the whole
                // book's text as one string.
                text.append(Data.str(p.getAsJsonObject(), "text")).append(' ');
            }
            return obj("bookId", Data.lng(b, "bookId"), "preIntroduce", "Before reading " + Data.str(b, "name") + ": look at the cover together.",
                    "unscrambleText", text.toString().trim(), "unscrambleUrl", Data.str(b, "soundUrl"));
        });

        // stories
        on("story2/getList.json", r -> single(d().story(r.needLong("sourceId")), 1));
        on("story/getList.json", r -> page(r, filter(r, d().stories, d()::story)));
        on("story2/getCollectItems.json", r -> collectionDetail(r, false, r.needLong("collectId")));
        on("story/getCollectItems.json", r -> collectionDetail(r, false, r.needLong("collectId")));
        on("story2/getCollectList.json", r -> collectionList(r, d().storyCollections, d()::storyCollection));

        // search
        on("content/suggestWord.json", r -> {
            String kw = r.need("keyWords");
            JsonArray out = new JsonArray();
            int rows = r.num("rows", 10);
            for (JsonObject o : matches(kw, d().books, d().bookCollections)) {
                // Suggestions stop growing at rows (10 by default) but the loop still runs through
                // every match; book matches come first as type 1, then story matches as type 2,
                // each with collections ahead of single items.
                if (out.size() < rows) {
                    out.add(obj("type", 1, "suggestion", Data.str(o, "name")));
                }
            }
            for (JsonObject o : matches(kw, d().stories, d().storyCollections)) {
                if (out.size() < rows) {
                    out.add(obj("type", 2, "suggestion", Data.str(o, "name")));
                }
            }
            return out;
        });
        on("content/searchBook.json", r -> searchResults(r, true));
        on("content/searchStory.json", r -> searchResults(r, false));
        on("book2/search.json", r -> obj("items", searchItems(r, d().books, d().bookCollections, d()::book, d()::bookCollection)));
        on("story2/search.json", r -> obj("items", searchItems(r, d().stories, d().storyCollections, d()::story, d()::storyCollection)));
        on("popular/books.json", r -> {
            List<JsonObject> books = filter(r, d().books, d()::book);
            // Sorted by click count, highest first, before paging.
            books.sort((a, b) -> Long.compare(Data.lng(b, "clickCount"), Data.lng(a, "clickCount")));
            return page(r, books);
        });
        on("popular/keyWords.json", r -> {
            JsonArray out = new JsonArray();
            // A type of "1" (also the default) picks the hot word list stored under "1"; any other
            // value picks the list under "0".
            JsonArray words = d().home.getAsJsonObject("hotWords").getAsJsonArray(r.str("type", "1").equals("1") ? "1" : "0");
            for (JsonElement w : words) {
                out.add(obj("keyWords", w.getAsString()));
            }
            return out;
        });

        // organisations
        on("organization/getOrgList.json", r -> {
            int type = r.num("orgType", 0);
            long only = r.lng("orgId", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : d().orgs.values()) {
                // orgType 0 lists every organisation; otherwise it must equal the organisation's
                // orgType or appear in its types list.
                boolean typed = type == 0 || Data.lng(o, "orgType") == type || Data.ids(o, "types").contains((long) type);
                // An orgId of 0 means no single organisation was asked for.
                if (typed && (only == 0 || Data.lng(o, "orgId") == only)) {
                    list.add(d().org(Data.lng(o, "orgId")));
                }
            }
            return page(r, list);
        });
        on("organization/getList.json", r -> page(r, orgItems(r.needLong("orgId"), d().storyCollections, d()::storyCollection,
                d().stories, d()::story)));
        on("organization/getListBook.json", r -> page(r, orgItems(r.needLong("orgId"), d().bookCollections, d()::bookCollection,
                d().books, d()::book)));

        // videos: the list (one by videoId or a category's, paged), the categories, and a video's playlist as Base64
        // text (sent unencrypted, as books and sounds are; the app puts its own key line in place of the playlist's)
        on("video/getList.json", r -> {
            long only = r.lng("videoId", 0);
            long category = r.lng("categoryId", 0);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : d().videos.getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject();
                // Both filters are optional: a videoId or categoryId of 0 lets every video through
                // on that test.
                if ((only == 0 || Data.lng(v, "videoId") == only) && (category == 0 || Data.lng(v, "categoryId") == category)) {
                    list.add(Data.item(1, v));
                }
            }
            return page(r, list);
        });
        on("video/getCategory.json", r -> d().videos.getAsJsonArray("categories"));
        on("video/getDescript.json", r -> {
            long id = r.needLong("videoId");
            for (JsonElement e : d().videos.getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject();
                if (Data.lng(v, "videoId") == id) {
                    String seconds = v.get("clipSeconds").getAsString();
                    // The playlist has one segment, the clip, with no encryption; the target
                    // duration is the clip length rounded up to whole seconds, e.g. clipSeconds
                    // 7.5 gives TARGETDURATION 8 and EXTINF 7.5.
                    String m3u8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(v.get("clipSeconds").getAsDouble())
                            + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-KEY:METHOD=NONE\n#EXTINF:" + seconds + ",\n" + Data.str(v, "clipUrl")
                            + "\n#EXT-X-ENDLIST\n";
                    // The playlist text goes out as its UTF-8 bytes in standard Base64.
                    return Base64.getEncoder().encodeToString(m3u8.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reached only when no video has the id; this route answers error code 1010, where the
            // others here use 404.
            throw fail(1010, "内容不存在");
        });
    }

    // ---- config modules ----

    /** A config module set, with its references ({bookCollection: id}, {book: id}, {org: id}, ...) filled in. */
    private static JsonObject config(String key) {
        // A key with no stored modules answers {items: []} rather than failing.
        JsonElement modules = d().home.getAsJsonObject("configs").get(key);
        JsonArray items = new JsonArray();
        if (modules != null) {
            for (JsonElement m : modules.getAsJsonArray()) {
                // The module is deep-copied so replacing its list below leaves the stored home
                // data unchanged between requests.
                JsonObject module = m.getAsJsonObject().deepCopy();
                JsonArray list = new JsonArray();
                for (JsonElement e : module.getAsJsonArray("list")) {
                    JsonObject ref = e.getAsJsonObject();
                    // The first key found in this order decides what the reference becomes; a list
                    // entry with none of these keys is passed on as it stands.
                    JsonObject item = ref.has("bookCollection") ? d().bookCollection(Data.lng(ref, "bookCollection"))
                            : ref.has("storyCollection") ? d().storyCollection(Data.lng(ref, "storyCollection"))
                            : ref.has("book") ? d().book(Data.lng(ref, "book"))
                            : ref.has("story") ? d().story(Data.lng(ref, "story"))
                            : ref.has("org") ? d().org(Data.lng(ref, "org"))
                            : ref.has("goods") ? d().goodsItem(Data.lng(ref, "goods")) : ref;
                    // A reference whose view comes back null is dropped, so a module may list
                    // fewer entries than it stores.
                    if (item != null) {
                        list.add(item);
                    }
                }
                module.add("list", list);
                items.add(module);
            }
        }
        return obj("items", items);
    }

    /** The CDN category file: one group of sub-categories, each redirecting to its collection list. */
    private static JsonArray categories(String kind) {
        JsonArray subs = new JsonArray();
        for (JsonElement e : d().categories.getAsJsonArray(kind)) {
            // Each category is copied and given the same name, cover and link under several field
            // names (id, title, iconUrl, redirectInfo, redirectUri) for the readers that expect
            // each.
            JsonObject c = e.getAsJsonObject().deepCopy();
            String uri = "kada://" + (kind.equals("book") ? "openbookcategory" : "openstorycategory") + "?categoryId="
                    + Data.lng(c, "categoryId") + "&title=" + Data.str(c, "name");
            c.addProperty("id", Data.lng(c, "categoryId"));
            c.add("redirectInfo", obj("title", Data.str(c, "name"), "imageUrl", Data.str(c, "coverUrl"), "redirectUri", uri));
            c.addProperty("redirectUri", uri);
            c.addProperty("title", Data.str(c, "name"));
            c.addProperty("iconUrl", Data.str(c, "coverUrl"));
            subs.add(c);
        }
        JsonArray out = new JsonArray();
        String name = kind.equals("book") ? "Book themes" : "Story themes";
        // The answer is always a single group, its sub-categories given under both subCategories
        // and data.
        out.add(obj("type", name, "name", name, "subCategories", subs, "data", subs));
        return out;
    }

    // ---- lists ----

    private static JsonArray single(JsonObject item, int type) {
        // Used by the book2 and story2 getList routes, which answer one item for a sourceId or
        // fail with 404.
        if (item == null) {
            throw fail(404, "内容不存在");
        }
        JsonArray a = new JsonArray();
        a.add(Data.item(type, item));
        return a;
    }

    private static JsonObject book(Req r) {
        // Requires bookId; an unknown id fails with 404 before any caller touches the book.
        JsonObject b = d().books.get(r.needLong("bookId"));
        if (b == null) {
            throw fail(404, "绘本不存在");
        }
        return b;
    }

    /** The age range that limitAge asks for: 1 is 0-3, 4 is 4-6, 7 is 7 and up, 0 the user's own age, else all. */
    private static int[] ageRange(Req r) {
        // limitAge wins over age; with neither, -1 falls to the default case and no age limit
        // applies.
        int limit = r.num("limitAge", r.num("age", -1));
        switch (limit) {
            case 1:
                return new int[]{0, 3};
            case 4:
                return new int[]{4, 6};
            case 7:
                return new int[]{7, 99};
            case 0:
                String birthday = r.account().birthday;
                try {
                    // Only the first ten characters (the yyyy-MM-dd part) are parsed; a missing or
                    // unparsable birthday throws a RuntimeException and is caught, so the list
                    // goes unfiltered by age instead of failing.
                    int age = Period.between(LocalDate.parse(birthday.length() > 10 ? birthday.substring(0, 10) : birthday), LocalDate.now()).getYears();
                    // The user's age in whole years becomes a one-year range, so items whose age
                    // span covers that age fit.
                    return new int[]{age, age};
                } catch (RuntimeException e) {
                    return null;
                }
            default:
                return null;
        }
    }

    private static boolean ageFits(JsonObject o, int[] range) {
        // An item fits when its age span overlaps the range; e.g. a book for ages 2-5 fits range
        // 4-6 because 2 <= 6 and 5 >= 4, but not range 7-99.
        return range == null || (Data.lng(o, "minAge") <= range[1] && Data.lng(o, "maxAge") >= range[0]);
    }

    /** Books or stories of a category (categoryId) and age (limitAge / age). */
    private static List<JsonObject> filter(Req r, Map<Long, JsonObject> all, LongFunction<JsonObject> view) {
        // A categoryId of 0 means any category.
        long cat = r.lng("categoryId", 0);
        int[] range = ageRange(r);
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> e : all.entrySet()) {
            if ((cat == 0 || Data.lng(e.getValue(), "categoryId") == cat) && ageFits(e.getValue(), range)) {
                // The view function turns each kept id into the form the route answers with, so
                // callers decide whether items are wrapped.
                out.add(view.apply(e.getKey()));
            }
        }
        return out;
    }

    /**
     * Collections by collectIds, or filtered by categoryId, extFlag bits and limitAge, sorted by sortFlag
     * (1 recommended, 2 most subscribed, 3 newest), paged.
     */
    private static JsonArray collectionList(Req r, Map<Long, JsonObject> all, LongFunction<JsonObject> collection) {
        // a listed collection's status is this account's: 1 when it has it (subscribed, or bought when charged)
        LongFunction<JsonObject> view = id -> {
            JsonObject c = collection.apply(id);
            if (c != null) {
                // The map's identity tells book collections from story collections, which decides
                // where has() looks.
                c.addProperty("status", has(r.account(), all == d().bookCollections, id) ? 1 : 0);
            }
            return c;
        };
        JsonArray out = new JsonArray();
        String ids = r.str("collectIds");
        // Given collectIds, the answer is exactly those collections in the given order, unpaged
        // and unfiltered; unknown ids are skipped, and an id that is not a number throws
        // NumberFormatException.
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids.split(",")) {
                JsonObject c = view.apply(Long.parseLong(id.trim()));
                if (c != null) {
                    out.add(c);
                }
            }
            return out;
        }
        long cat = r.lng("categoryId", 0);
        long flag = r.lng("extFlag", 0);
        int[] range = ageRange(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : all.values()) {
            // Every bit asked for in extFlag must be set on the collection; e.g. extFlag 2048
            // keeps a collection flagged 6144 (2048 and 4096) but not one flagged 4096, and 0
            // keeps all.
            if ((cat == 0 || Data.lng(c, "categoryId") == cat) && (Data.lng(c, "extFlag") & flag) == flag && ageFits(c, range)) {
                list.add(c);
            }
        }
        int sort = r.num("sortFlag", 0);
        // Each sort is descending by negating the value; any other sortFlag keeps the map's order.
        if (sort == 1) {
            list.sort(Comparator.comparing(c -> -Data.lng(c, "sortValue")));
        } else if (sort == 2) {
            list.sort(Comparator.comparing(c -> -Data.lng(c, "subscribeCount")));
        } else if (sort == 3) {
            list.sort(Comparator.comparing(c -> -Data.lng(c, "collectId")));
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject c : list) {
            // The raw rows were filtered and sorted; only now are they turned into views carrying
            // this account's status.
            views.add(view.apply(Data.lng(c, "collectId")));
        }
        return page(r, views);
    }

    /** A collection with its items and whether this account has it (subscribed, or bought when charged). */
    static JsonObject collectionDetail(Req r, boolean book, long id) {
        // The stored row is checked first so an unknown id fails with 404 before any view is
        // built.
        JsonObject raw = (book ? d().bookCollections : d().storyCollections).get(id);
        if (raw == null) {
            throw fail(404, "专辑不存在");
        }
        State.Account a = r.account();
        JsonObject v = book ? d().bookCollection(id) : d().storyCollection(id);
        JsonArray items = new JsonArray();
        int index = 0;
        for (long itemId : Data.ids(raw, "items")) {
            JsonObject it = book ? d().book(itemId) : d().story(itemId);
            // index is the item's 0-based position in the collection's stored item order.
            it.addProperty("index", index++);
            items.add(it);
        }
        boolean charged = Data.charged(raw, book);
        boolean has = has(a, book, id);
        v.add("items", items);
        v.addProperty("episodeCount", items.size());
        // The same has-it flag is set under three names for the readers that expect each.
        v.addProperty("subscribe", has ? 1 : 0);
        v.addProperty("subscribeStatus", has ? 1 : 0);
        v.addProperty("subscribed", has ? 1 : 0);
        v.addProperty("payType", charged ? 1 : 0);
        // limit-free (extFlag 2048 all, 4096 new) until the row's limitFreeEndTime, in ms since the epoch
        v.addProperty("limitFree", (Data.lng(raw, "extFlag") & (2048 | 4096)) != 0);
        v.addProperty("remainingTime", Data.lng(raw, "limitFreeEndTime"));
        JsonArray dimensions = new JsonArray();
        for (long dimensionId : Data.ids(raw, "dimensionIds")) {
            dimensions.add(dimensionId);
        }
        v.add("dimensionIdList", dimensions);
        return v;
    }

    /** Whether the account has the collection: subscribed to it, or bought it when charged. */
    static boolean has(State.Account a, boolean book, long id) {
        JsonObject raw = (book ? d().bookCollections : d().storyCollections).get(id);
        // A charged collection counts only if bought (kind 1 for books, 2 for stories); a free one
        // only if subscribed; an unknown id gives false.
        return raw != null && (Data.charged(raw, book) ? StubServer.state.bought(a, book ? 1 : 2, id)
                : (book ? a.subBookCollections : a.subStoryCollections).contains(id));
    }

    /** getDetail3: the page list travels as the text of bookDetail with the book's key and version. */
    private static JsonObject bookDetail(long bookId, long collectId) {
        // a book made with a child's name (StoreRoutes) is its template book under its own id and name
        JsonObject named = StubServer.state.shop.named.get(bookId);
        // The stored template's pages and sound are served, while the id and name below are the
        // named book's own.
        JsonObject b = d().books.get(named != null ? Data.lng(named, "template") : bookId);
        if (b == null) {
            throw fail(404, "绘本不存在");
        }
        JsonArray pages = new JsonArray();
        int i = 0;
        for (JsonElement e : b.getAsJsonArray("pages")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("pageIndex", i);
            // Each page is given a one-second sound window: page 3 runs from 00:00:03.000 to
            // 00:00:04.000.
            p.addProperty("soundBegin", String.format(Locale.ROOT, "00:00:%02d.000", i));
            p.addProperty("soundEnd", String.format(Locale.ROOT, "00:00:%02d.000", i + 1));
            p.addProperty("beforeStop", 0);
            p.addProperty("endStop", 0);
            pages.add(p);
            i++;
        }
        JsonObject view = d().book(Data.lng(b, "bookId"));
        // The collectionId is the requested collectId, or the book view's own when the request
        // gives 0.
        JsonObject detail = obj("bookId", bookId, "name", Data.str(named != null ? named : b, "name"), "coverUrl", Data.str(b, "coverUrl"),
                "soundUrl", Data.str(b, "soundUrl"), "width", "320", "height", "240", "version", Data.lng(b, "version"),
                "collectionId", collectId != 0 ? collectId : Data.lng(view, "collectId"), "pageCount", pages.size(), "pages", pages);
        // The key is "K" plus the first 16 hex digits of the MD5 of "book-" and the requested id,
        // and the detail goes out as a JSON string, not a nested object.
        return obj("key", "K" + StartRoutes.md5("book-" + bookId).substring(0, 16), "version", Data.lng(b, "version"),
                "bookDetail", StubServer.GSON.toJson(detail));
    }

    /** Questions in the talent-plan test form (TalentPlanBookQuestionInfo). */
    /** A book's questions as the book reader reads them: option texts and images, the right options' 1-based numbers. */
    private static JsonArray bookQuestions(JsonObject b) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonArray texts = new JsonArray(), images = new JsonArray(), answer = new JsonArray();
            for (JsonElement o : q.getAsJsonArray("options")) {
                texts.add(Data.str(o.getAsJsonObject(), "text"));
                images.add(Data.str(o.getAsJsonObject(), "imageUrl"));
            }
            // The answer array always holds one entry, the question's stored answer.
            answer.add(Data.lng(q, "answer"));
            out.add(obj("questionId", Data.lng(q, "questionId"), "kind", Data.lng(q, "questionType"), "question", Data.str(q, "question"),
                    "soundUrl", Data.str(q, "soundUrl"), "imageUrl", Data.str(q, "imageUrl"), "options", texts, "optionImages", images,
                    "answer", answer));
        }
        return out;
    }

    /** The plan test of a book: {type 2, questions}, each answer being the right option's index. */
    private static JsonObject planQuestions(JsonObject b) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonArray options = new JsonArray();
            // order numbers a question's options from 0 in their stored order.
            int order = 0;
            for (JsonElement o : q.getAsJsonArray("options")) {
                options.add(obj("subjectUrl", Data.str(o.getAsJsonObject(), "imageUrl"), "soundUrl", Data.str(q, "soundUrl"),
                        "order", order++, "optionId", Data.lng(o.getAsJsonObject(), "optionId")));
            }
            out.add(obj("questionId", Data.lng(q, "questionId"), "question", Data.str(q, "question"), "imageUrl", Data.str(q, "imageUrl"),
                    "questionType", Data.lng(q, "questionType"), "soundUrl", Data.str(q, "soundUrl"), "options", options,
                    "answer", List.of(TalentPlan.answerIndex(q)),
                    "showInPage", 1, "txt", Data.str(q, "question"), "bookId", Data.lng(b, "bookId")));
        }
        return obj("type", 2, "questions", out);
    }

    // ---- search ----

    private static boolean matches(JsonObject o, String kw) {
        // The test is a case-insensitive substring search over name, author and keywords joined by
        // spaces, so an empty keyword matches everything.
        String k = kw.toLowerCase(Locale.ROOT);
        return (Data.str(o, "name") + " " + Data.str(o, "author") + " " + Data.str(o, "keywords")).toLowerCase(Locale.ROOT).contains(k);
    }

    /** Collections first, then single items, whose name, author or keywords hold the keyword. */
    @SafeVarargs
    private static List<JsonObject> matches(String kw, Map<Long, JsonObject>... sets) {
        List<JsonObject> out = new ArrayList<>();
        // The sets are walked last to first, so with callers passing singles then collections,
        // every matching collection comes ahead of every single item.
        for (int i = sets.length - 1; i >= 0; i--) {
            for (JsonObject o : sets[i].values()) {
                if (matches(o, kw)) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    /** SearchResultItemDto rows: sourceType 2 for a collection (with its items), 1 for a single book or story. */
    private static JsonArray searchResults(Req r, boolean book) {
        String kw = r.need("keyWords");
        State.Account a = r.account();
        JsonArray out = new JsonArray();
        Map<Long, JsonObject> singles = book ? d().books : d().stories;
        Map<Long, JsonObject> collections = book ? d().bookCollections : d().storyCollections;
        for (JsonObject o : matches(kw, singles, collections)) {
            // rows (50 by default) is read on every pass and caps how many rows are answered.
            if (out.size() >= r.num("rows", 50)) {
                break;
            }
            // Only collection rows carry an items list, which is how the two are told apart.
            boolean collection = o.has("items");
            // A collection is keyed by collectId, a book by bookId and a story by id.
            long id = Data.lng(o, collection ? "collectId" : (book ? "bookId" : "id"));
            JsonObject row = obj("type", book ? 1 : 2, "sourceType", collection ? 2 : 1, "sourceId", id, "name", Data.str(o, "name"),
                    "minAge", Data.lng(o, "minAge"), "maxAge", Data.lng(o, "maxAge"), "author", Data.str(o, "author"),
                    "coverUrl", Data.str(o, "coverUrl"), "coverNoLetter", Data.str(o, "coverUrl"), "extFlag", Data.lng(o, "extFlag"),
                    "recommend", Data.str(o, "recommend"), "smallAppSquare", Data.str(o, "coverUrl"));
            if (collection) {
                JsonArray children = new JsonArray();
                for (long itemId : Data.ids(o, "items")) {
                    JsonObject c = singles.get(itemId);
                    children.add(obj("sourceId", itemId, "name", Data.str(c, "name"), "minAge", Data.lng(c, "minAge"),
                            "maxAge", Data.lng(c, "maxAge"), "author", Data.str(c, "author"), "coverUrl", Data.str(c, "coverUrl"),
                            "coverNoLetter", Data.str(c, "coverUrl"), "extFlag", Data.lng(c, "extFlag")));
                }
                row.addProperty("sourceCount", children.size());
                row.add("osSingleInfoSearchVOList", children);
                // Here only the account's subscription set is looked at, not its purchases as in
                // has().
                row.addProperty("isSubscribe", (book ? a.subBookCollections : a.subStoryCollections).contains(id) ? 1 : 0);
            } else {
                // A single item always counts as one source and is never marked subscribed.
                row.addProperty("sourceCount", 1);
                row.addProperty("isSubscribe", 0);
            }
            out.add(row);
        }
        return out;
    }

    /** book2/story2 search: matching items as {type, data} rows from start, rows at most. */
    private static JsonArray searchItems(Req r, Map<Long, JsonObject> singles, Map<Long, JsonObject> collections,
                                         LongFunction<JsonObject> single, LongFunction<JsonObject> collection) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : matches(r.need("keyWords"), singles, collections)) {
            boolean isCollection = o.has("items");
            // Whether a single is a book or a story is read from the presence of bookId.
            long id = Data.lng(o, isCollection ? "collectId" : (o.has("bookId") ? "bookId" : "id"));
            rows.add(Data.item(isCollection ? 2 : 1, isCollection ? collection.apply(id) : single.apply(id)));
        }
        JsonArray out = new JsonArray();
        int start = Math.max(0, r.num("start", 0));
        // The window runs from start for rows items (20 by default); e.g. start 20 over 45 matches
        // gives matches 20 to 39, and a start past the end gives an empty array.
        for (int i = start; i < Math.min(rows.size(), start + r.num("rows", 20)); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** An organisation's collections ({type 2}) then single items ({type 1}). */
    private static List<JsonObject> orgItems(long orgId, Map<Long, JsonObject> collections, LongFunction<JsonObject> collection,
                                             Map<Long, JsonObject> singles, LongFunction<JsonObject> single) {
        // An unknown organisation fails with 404 before its items are gathered.
        if (!d().orgs.containsKey(orgId)) {
            throw fail(404, "机构不存在");
        }
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> e : collections.entrySet()) {
            if (Data.lng(e.getValue(), "orgId") == orgId) {
                // Collections come first as type 2, then single items as type 1, each in its map's
                // order.
                out.add(Data.item(2, collection.apply(e.getKey())));
            }
        }
        for (Map.Entry<Long, JsonObject> e : singles.entrySet()) {
            if (Data.lng(e.getValue(), "orgId") == orgId) {
                out.add(Data.item(1, single.apply(e.getKey())));
            }
        }
        return out;
    }
}
