/*
 * Checks two sources of list marks: the server's extFlag bits, read through Extflag, and the
 * collection ids that LocalSubscribeUtil keeps as newly subscribed. The second test listens on
 * EventCenter while ids change and checks both the kept ids and the types of the change events, in
 * order.
 */
package com.caldevio.kada.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.settings.UserSettings;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The new and hot marks of the lists: the server's extFlag bits, and the shelf's newly subscribed collections. */
@RunWith(RobolectricTestRunner.class)
public class NewMarksTest {

    @Test
    public void booksAndStoriesKeepTheirMarksInTheirOwnBits() {
        // Book marks use 0x40 (new) and 0x100 (editor pick), while story marks use 4 (new) and 8
        // (official pick); the false asserts hand each checker the other kind's bits.
        assertTrue(Extflag.isNewBook(0x40) && Extflag.isEditorRecommendBook(0x100));
        assertFalse(Extflag.isNewBook(1) || Extflag.isEditorRecommendBook(4));
        assertTrue(Extflag.isNewStory(4) && Extflag.isOfficialRecStory(8));
        assertFalse(Extflag.isNewStory(0x40) || Extflag.isOfficialRecStory(0x100));
    }

    @Test
    public void subscribedCollectionStaysNewUntilOpenedAndTellsTheShelves() {
        final List<Integer> changed = new ArrayList<>();
        Object shelf = new Object() {
            public void onEvent(UserSettings.SubscribedCollectionIdChangedEvent event) {
                changed.add(event.type);
            }
        };
        EventCenter.register(shelf);
        LocalSubscribeUtil.addBookSubscribeIdList(Arrays.asList(7L, 8L));
        LocalSubscribeUtil.addStorySubscribeId(9L);
        LocalSubscribeUtil.removeBookSubscribeId(7L);
        EventCenter.unregister(shelf);

        assertFalse(LocalSubscribeUtil.containBookSubscribeId(7L));
        assertTrue(LocalSubscribeUtil.containBookSubscribeId(8L) && LocalSubscribeUtil.containStorySubscribeId(9L));
        // The two book ids added in one call give a single event, so the three calls give three
        // events: type 1 for book changes and 2 for the story.
        assertEquals(Arrays.asList(1, 2, 1), changed);
    }
}
