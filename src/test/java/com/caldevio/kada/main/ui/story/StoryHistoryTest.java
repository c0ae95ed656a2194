package com.caldevio.kada.main.ui.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.caldevio.kada.LoginTest;
import com.caldevio.kada.R;
import com.caldevio.kada.Screens;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.storyplayer.IStoryPlayer;
import com.caldevio.kada.module.storyplayer.StoryPlayerService;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The listening history screen after a story was heard. */
@RunWith(RobolectricTestRunner.class)
public class StoryHistoryTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        BookReadingTest.playableSounds();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The view under view whose cover is url, or null. */
    static View cover(View view, String url) {
        if (url.equals(view.getTag(R.id.list_item_image_url))) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = cover(((android.view.ViewGroup) view).getChildAt(i), url);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void storyHeardIsListedAndPlaysOnFromWhereItWasLeft() throws Exception {
        IStoryPlayer player = ((StoryPlayerService.ServiceBinder) BookReadingTest.bindable(StoryPlayerService.class)).getStoryPlayer();
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // a story of the free collection 4001, subscribed on its page by a tap on the story, heard for a while
        Activity screen = StoryCollectionsTest.playerOfSubscribedStory("Sleepy Bear");
        Screens.idleUntil("key/getSecurityKey.json");
        Screens.tap(screen.findViewById(R.id.play_control));
        Screens.until(() -> player.getCurrentPlayPosition() >= 2000);
        // on to the next story: the one heard is committed with where it was left
        Screens.tap(screen.findViewById(R.id.next));
        Screens.idleUntil("reading/commitReadStoryList.json");
        long left = Long.parseLong(StubServer.lastRequest("reading/commitReadStoryList.json").params().get("readStorys")
                .replaceAll(".*\"readCurrentTime\":(\\d+).*", "$1"));
        assertTrue("heard for a while: " + left, left > 0);
        screen.finish();

        // as Android starts the declared screen: the story is listed, and a tap plays it on from where it was left
        Screens.step();
        Activity history = Robolectric.buildActivity(StoryHistoryActivity.class).setup().get();
        String orange = "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/files/img/orange.png";
        Screens.until(() -> cover(history.getWindow().getDecorView(), orange) != null);
        Screens.tap(cover(history.getWindow().getDecorView(), orange));
        Screens.started();
        Screens.idleUntil("model/startStory.json");
        StubServer.Received start = StubServer.lastRequest("model/startStory.json");
        assertEquals("3002", start.params().get("storyId"));
        assertEquals(String.valueOf(left), start.params().get("readCurrentTime"));
        StoryCollectionsTest.waitPlaying(player, 3002L);
        assertTrue(player.getCurrentPlayPosition() + " from " + left, player.getCurrentPlayPosition() >= left);
    }
}
