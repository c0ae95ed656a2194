/*
 * Keeps two sets of ids, one for books and one for stories. Each set is stored in the preferences
 * as a comma-joined string and read from there on first use. Every public method is synchronized
 * on the class, so a set and its stored copy change together. Only a change that actually alters a
 * set is saved, and each save fires an event whose type tells which set changed. recycle() drops
 * both cached sets and their stored keys.
 */
package com.caldevio.kada.main.utils;

import android.text.TextUtils;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.settings.UserSettings;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The collections the user subscribed to that the shelf still marks as new, kept in the
 * preferences until opened, unsubscribed, or another user logs in. Each change tells the shelves.
 */
public class LocalSubscribeUtil {

    /**
     * The key also decides the event type in save(): this key gives 1, any other gives 2.
     */
    private static final String KEY_BOOK = "local_subscribe_book_ids";
    private static final String KEY_STORY = "local_subscribe_story_ids";

    /**
     * A null field means the set has not been loaded yet. LinkedHashSet keeps the stored string in
     * insertion order.
     */
    private static Set<Long> sBookIds;
    private static Set<Long> sStoryIds;

    private static PrefsManager prefs() {
        // The preferences service is looked up again on every call and is not cached.
        return (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
    }

    private static Set<Long> load(String key) {
        Set<Long> ids = new LinkedHashSet<>();
        // A stored "12,x,40" loads as {12, 40}. An empty value yields no entries.
        for (String id : TextUtils.split(prefs().getString(key, ""), ",")) {
            try {
                ids.add(Long.parseLong(id));
            } catch (NumberFormatException ignored) {
                // a damaged entry is dropped
            }
        }
        return ids;
    }

    private static Set<Long> books() {
        if (sBookIds == null) {
            sBookIds = load(KEY_BOOK);
        }
        return sBookIds;
    }

    private static Set<Long> stories() {
        if (sStoryIds == null) {
            sStoryIds = load(KEY_STORY);
        }
        return sStoryIds;
    }

    private static void save(String key, Set<Long> ids) {
        // A set of {12, 40} is stored as "12,40".
        prefs().putString(key, TextUtils.join(",", ids));
        UserSettings.SubscribedCollectionIdChangedEvent event = new UserSettings.SubscribedCollectionIdChangedEvent();
        event.type = KEY_BOOK.equals(key) ? 1 : 2;
        EventCenter.fireEvent(event);
    }

    public static synchronized boolean containBookSubscribeId(long id) {
        return books().contains(id);
    }

    public static synchronized boolean containStorySubscribeId(long id) {
        return stories().contains(id);
    }

    public static synchronized void addBookSubscribeIdList(List<Long> ids) {
        // addAll returns true only if at least one id was new, so adding ids that are already
        // present neither saves nor fires an event.
        if (ids != null && books().addAll(ids)) {
            save(KEY_BOOK, books());
        }
    }

    public static synchronized void removeBookSubscribeId(long id) {
        // The long is boxed to a Long, so the matching id is removed rather than an element at
        // some index.
        if (books().remove(id)) {
            save(KEY_BOOK, books());
        }
    }

    public static synchronized void removeBookSubscribeIdList(List<Long> ids) {
        if (ids != null && books().removeAll(ids)) {
            save(KEY_BOOK, books());
        }
    }

    public static synchronized void addStorySubscribeId(long id) {
        // Adding an id that is already present changes nothing and fires nothing.
        if (stories().add(id)) {
            save(KEY_STORY, stories());
        }
    }

    public static synchronized void addStorySubscribeIdList(List<Long> ids) {
        if (ids != null && stories().addAll(ids)) {
            save(KEY_STORY, stories());
        }
    }

    public static synchronized void removeStorySubscribeId(long id) {
        if (stories().remove(id)) {
            save(KEY_STORY, stories());
        }
    }

    public static synchronized void removeStorySubscribeIdList(List<Long> ids) {
        if (ids != null && stories().removeAll(ids)) {
            save(KEY_STORY, stories());
        }
    }

    /**
     * Forgets the marks: the user changed.
     */
    public static synchronized void recycle() {
        // The null fields force a reload on next use. Because the keys are removed next, that
        // reload starts from empty sets. No change event is fired here.
        sBookIds = null;
        sStoryIds = null;
        prefs().removeKey(KEY_BOOK);
        prefs().removeKey(KEY_STORY);
    }
}
