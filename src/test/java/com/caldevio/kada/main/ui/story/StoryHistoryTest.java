package com.caldevio.kada.main.ui.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.caldevio.kada.LoginTest;
import com.caldevio.kada.R;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;
import com.caldevio.kada.module.storyplayer.StoryPlayerService;
import com.caldevio.stubserver.StubServer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The listening history screen after a story was heard. */
@RunWith(RobolectricTestRunner.class)
public class StoryHistoryTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        BookReadingTest.playableSounds();
        BookReadingTest.bindable(StoryPlayerService.class);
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
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // the player's commit of a story heard to 4.5 s (as StoryService sends it when a story stops)
        String heard = "[{\"storyId\":3004,\"collectId\":4002,\"readTime\":5,\"readCurrentTime\":4500,\"readComplete\":0}]";
        URLConnection commit = new URL(StubServer.baseUrl() + "reading/commitReadStoryList.json?readStorys="
                + URLEncoder.encode(heard, "UTF-8")).openConnection();
        commit.setRequestProperty("Cookie", StubServer.USER_COOKIE + "="
                + StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE));
        commit.getInputStream().close();

        // as Android starts the declared screen
        Activity history = Robolectric.buildActivity(StoryHistoryActivity.class).setup().get();
        BookReadingTest.idle(3);
        assertNotNull(StubServer.lastRequest("reading/getRecentlyStoryList.json"));
        View shown = cover(history.getWindow().getDecorView(), "http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/files/img/yellow.png");
        assertNotNull("the cover of the story heard", shown);
        shown.performClick();
        BookReadingTest.idle(1);
        Intent again = shadowOf(history).getNextStartedActivity();
        assertEquals(StoryPlayerActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(3004L, again.getLongExtra("storyId", 0));
        assertEquals(4500L, again.getLongExtra("listenPosition", 0));
    }
}
