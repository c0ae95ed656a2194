package com.caldevio.kada.main.ui.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.caldevio.kada.Screens;
import com.caldevio.kada.TabsTest;
import com.caldevio.kada.module.excellent.SelectStoryActivity;
import com.caldevio.stubserver.StubServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    @Test
    public void storyCategoryLinkShowsTheStoryThemesOfTheServer() throws Exception {
        // the story categories link (a sub-category with its categoryId opens its collections: RouterTest)
        Activity screen = Screens.follow("kada://openstorycategory");
        assertTrue(screen instanceof StoryCollectionCategoryActivity);
        assertNotNull(Screens.waitShown(screen.getWindow().getDecorView(), "Bedtime"));
        assertNotNull(Screens.waitShown(screen.getWindow().getDecorView(), "Fun Tales"));
    }

    @Test
    public void mothersPicksOfStoriesListTheCollectionsAndOpenOne() throws Exception {
        Activity picks = Screens.follow("kada://openexcellentselectstory");
        assertTrue(picks instanceof SelectStoryActivity);
        // the collections lie below the first screenful: the list scrolled down to them, as a user does
        Screens.waitShown(picks.getWindow().getDecorView(), "Jo's Animal Tales");
        TabsTest.shownList(picks.getWindow().getDecorView()).scrollBy(0, 2000);
        Screens.tap(picks.getWindow().getDecorView(), "Jo's Animal Tales");
        Activity collection = Screens.started();
        assertNotNull(Screens.waitShown(collection.getWindow().getDecorView(), "Jo's Animal Tales"));
        assertEquals("4002", StubServer.lastRequest("story/getCollectItems.json").params().get("collectId"));
    }
}
