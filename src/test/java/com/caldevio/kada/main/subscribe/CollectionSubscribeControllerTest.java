package com.caldevio.kada.main.subscribe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.stubserver.StubServer;
import com.google.gson.Gson;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Subscribing to a book collection and cancelling it, as the collection page does. */
@RunWith(RobolectricTestRunner.class)
public class CollectionSubscribeControllerTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The shelf and the player learn of it: status 1 subscribed, 3 cancelled, with the collection. */
    @Test
    public void subscribeAndCancelTellTheShelf() throws Exception {
        final List<String> got = new ArrayList<>();
        Object shelf = new Object() {
            public void onEvent(BookSubscribeStatusEvent event) {
                got.add(event.getCollectId() + ":" + event.getStatus());
            }
        };
        EventCenter.register(shelf);
        try {
            Activity page = Robolectric.buildActivity(Activity.class).setup().get();
            BookCollectionDetailInfo info = new Gson().fromJson("{collectId: 2001}", BookCollectionDetailInfo.class);
            CollectionSubscribeController controller = new CollectionSubscribeController(page, "2001", "test");
            controller.setCollectionInfo(info);
            controller.onPositionChanged(1);
            waitFor(got, 1);
            controller.onPositionChanged(2);
            waitFor(got, 2);
        } finally {
            EventCenter.unregister(shelf);
        }
        assertEquals("[2001:1, 2001:3]", got.toString());
        assertEquals("2", StubServer.lastRequest("subscribe/postBook.json").params().get("status"));
    }

    private static void waitFor(List<String> got, int size) throws InterruptedException {
        for (int i = 0; i < 60 && got.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }
}
