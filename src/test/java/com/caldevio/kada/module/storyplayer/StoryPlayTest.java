package com.caldevio.kada.module.storyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.caldevio.kada.R;
import com.caldevio.kada.Screens;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.story.NewStoryCollectionActivity;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Listening to a story on the story player screen, and the story collection screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StoryPlayTest {

    private IStoryPlayer player;

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        BookReadingTest.playableSounds();
        player = ((StoryPlayerService.ServiceBinder) BookReadingTest.bindable(StoryPlayerService.class)).getStoryPlayer();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** Opens the story as RedirectHelper opens a story item's link kada://openstory?storyId=. */
    private static StoryPlayerActivity open(long storyId) throws Exception {
        StoryPlayerActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), storyId);
        StoryPlayerActivity screen = (StoryPlayerActivity) Screens.started();
        Screens.idleUntil("story2/getList.json");
        assertEquals(String.valueOf(storyId), StubServer.lastRequest("story2/getList.json").params().get("sourceId"));
        return screen;
    }

    @Test
    public void storyOfAPaidCollectionNotBoughtIsNotPlayed() throws Exception {
        // 3005 of the charged collection 4002, no try-listen flag, the collection not bought
        StoryPlayerActivity screen = open(3005L);
        Screens.tap(screen.findViewById(R.id.play_control));
        Screens.idle(20);
        assertNull(StubServer.lastRequest("key/getSecurityKey.json"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void paidCollectionScreenShowsTheCollectionAsTheServerSendsIt() throws Exception {
        // as RedirectHelper opens kada://openstorycollection?collectionId=4002
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NewStoryCollectionActivity.start(home, 4002L);
        Activity screen = Screens.started();
        Screens.idleUntil("story/getCollectItems.json");
        String shown = BookReadingTest.texts(screen.getWindow().getDecorView());
        // its name and episode count (the detail carries subscribed as 0/1, as the subscribe presenter reads it)
        assertTrue(shown, shown.contains("Jo's Animal Tales"));
        assertTrue(shown, shown.contains("3集"));
    }
}
