package com.caldevio.kada.main.ui.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.module.bookplayer.BookReadingTest;
import com.caldevio.kada.module.excellent.SelectStoryActivity;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Story categories and the mothers' picks of stories, opened by the links the data carries. */
@RunWith(RobolectricTestRunner.class)
public class StoryPicksTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** Follows the link from the main screen and starts the screen it opened. */
    static Activity follow(String link) throws Exception {
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        BookReadingTest.idle(1);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the main screen opened itself
        }
        RedirectHelper.redirect(link);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(link, next);
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        BookReadingTest.idle(3);
        return screen;
    }

    @Test
    public void storyCategoryLinkShowsTheStoryThemesOfTheServer() throws Exception {
        // the story categories link (a sub-category with its categoryId opens its collections: RouterTest)
        Activity screen = follow("kada://openstorycategory");
        assertTrue(screen instanceof StoryCollectionCategoryActivity);
        String shown = BookReadingTest.texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Bedtime"));
        assertTrue(shown, shown.contains("Fun Tales"));
    }

    @Test
    public void mothersPicksOfStoriesListTheCollectionsAndOpenOne() throws Exception {
        Activity picks = follow("kada://openexcellentselectstory");
        assertTrue(picks instanceof SelectStoryActivity);
        assertNotNull(StubServer.lastRequest("conf/getMomPopularList.json"));
        com.caldevio.kada.Screens.tap(picks.getWindow().getDecorView(), "Jo's Animal Tales");
        BookReadingTest.idle(1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the collection opens", next);
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        BookReadingTest.idle(3);
        assertEquals("4002", StubServer.lastRequest("story/getCollectItems.json").params().get("collectId"));
    }
}
