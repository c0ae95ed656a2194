package com.caldevio.kada.module.storyplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import com.caldevio.cryptokada.CryptKeyHelper;
import com.caldevio.kada.R;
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
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        StoryPlayerActivity.start(home, storyId);
        StoryPlayerActivity screen = Robolectric.buildActivity(StoryPlayerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        BookReadingTest.idle(3);
        assertEquals(String.valueOf(storyId), StubServer.lastRequest("story2/getList.json").params().get("sourceId"));
        return screen;
    }

    @Test
    public void storyPlaysAndPausesOnThePlayerScreen() throws Exception {
        // 3004 may be listened to before its collection is bought (stories.json extFlag 8192)
        StoryPlayerActivity screen = open(3004L);
        assertEquals("Tiger Learns to Count", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertNotNull(StubServer.lastRequest("key/getSecurityKey.json"));
        assertFalse(player.isPlaying());
        screen.findViewById(R.id.play_control).performClick();
        BookReadingTest.idle(2);
        assertTrue(player.isPlaying());
        assertTrue(screen.findViewById(R.id.play_control).isSelected());
        screen.findViewById(R.id.play_control).performClick();
        BookReadingTest.idle(1);
        assertFalse(player.isPlaying());
        assertFalse(screen.findViewById(R.id.play_control).isSelected());
    }

    @Test
    public void storyOfAPaidCollectionNotBoughtIsNotPlayed() throws Exception {
        // 3005 of the charged collection 4002, no try-listen flag, the collection not bought
        StoryPlayerActivity screen = open(3005L);
        screen.findViewById(R.id.play_control).performClick();
        BookReadingTest.idle(2);
        assertNull(StubServer.lastRequest("key/getSecurityKey.json"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void contentKeyOfAPaidStoryNotBoughtIsRefusedWithTheServersWord() throws Exception {
        // as the player's worker thread asks for a story's key (StoryPlayerImpl.loadDecryptKey): 3005 of 4002, not bought
        final String[] answer = new String[1];
        Thread worker = new Thread(() -> CryptKeyHelper.getInstance().getAESST(3005L, 2, 1, 4002L, new CryptKeyHelper.Listener() {
            @Override
            public void onSuccess(String aesst) {
                answer[0] = "key";
            }

            @Override
            public void onError(int code, String message) {
                answer[0] = message;
            }
        }));
        worker.start();
        for (int i = 0; i < 50 && worker.isAlive(); i++) {
            BookReadingTest.idle(1);
        }
        assertEquals("请先购买该专辑", answer[0]);
        assertEquals(1011, StubServer.lastRequest("key/getSecurityKey.json").code());
    }

    @Test
    public void paidCollectionScreenShowsTheCollectionAsTheServerSendsIt() throws Exception {
        // as RedirectHelper opens kada://openstorycollection?collectionId=4002
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        NewStoryCollectionActivity.start(home, 4002L);
        Activity screen = Robolectric.buildActivity(NewStoryCollectionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        BookReadingTest.idle(3);
        String shown = BookReadingTest.texts(screen.getWindow().getDecorView());
        // its name and episode count (the detail carries subscribed as 0/1, as the subscribe presenter reads it)
        assertTrue(shown, shown.contains("Jo's Animal Tales"));
        assertTrue(shown, shown.contains("3集"));
    }
}
