/*
 * Posts a story's play/pause event on the default EventBus and checks the pause request that the
 * app then sends to the stub server. The server is started and reset before the test and stopped
 * after it.
 */
package com.caldevio.core.service;

import static org.junit.Assert.assertEquals;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.Screens;
import com.caldevio.stubserver.StubServer;
import de.greenrobot.event.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The story play events that the story service reports to the server. */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistorySyncServiceTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void pauseWithNoPlayBeforeItReportsNoPlayTime() throws Exception {
        // The proxy is asked for before the post, so whatever it sets up exists when the event
        // goes out; the returned proxy itself is not used.
        ProxyRegistry.getDefault().getProxy("story_service");
        StoryInfo story = new StoryInfo();
        story.setId(3003);
        EventBus.getDefault().post(new ReadingHistorySyncService.PlayPauseEvent(story, 0, "list"));
        Screens.idleUntil("model/pauseStory.json");
        // No play event came before this pause, so the readTime the app sent must be "0".
        assertEquals("0", StubServer.lastRequest("model/pauseStory.json").params().get("readTime"));
    }
}
