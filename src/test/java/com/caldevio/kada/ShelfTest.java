/*
 * Tests the shelf of subscribed collections: each test logs in, subscribes through the same
 * controller a collection page uses, then opens the shelf and checks what StubServer received and
 * what the shelf shows. open calls ShelfActivity.start and builds a real activity from the intent
 * it recorded on the host, so the shelf runs its normal setup. The book test goes through manage
 * mode, which opens only after the parents' multiplication question is answered, and saves a
 * removal that sends an unsubscribe. The story test checks that a subscribed story collection is
 * listed with its episode count laid out.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.controller.StoryCollectionSubscribeController;
import com.caldevio.kada.main.subscribe.CollectionSubscribeController;
import com.caldevio.kada.module.shelf.ShelfActivity;
import com.caldevio.stubserver.StubServer;
import com.google.gson.Gson;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The shelf of subscribed collections and its manage mode, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // Reset after start so lastRequest returns only this test's requests.
        StubServer.reset();
    }

    @After
    public void stop() {
        // Stopping frees the port for the next test's server.
        StubServer.stop();
    }

    /** The shelf as RedirectHelper opens kada://openbookshelf or kada://openstoryshelf. */
    static ShelfActivity open(Activity home, int type) throws Exception {
        ShelfActivity.start(home, type, false);
        // start only records the intent on home; building from getNextStartedActivity turns it
        // into a running shelf.
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Idling lets the shelf's list request complete before the caller reads its views.
        Screens.idleUntil(null);
        return shelf;
    }

    @Test
    public void aCollectionIsRemovedFromTheShelfInManageMode() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // A bare Activity serves as the host context for the controller and for starting the
        // shelf.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // subscribed as the collection page does
        CollectionSubscribeController controller = new CollectionSubscribeController(home, "2001", "test");
        // Gson accepts the unquoted key, giving an info object with only collectId 2001 set.
        controller.setCollectionInfo(new Gson().fromJson("{collectId: 2001}", BookCollectionDetailInfo.class));
        // Moving to position 1 sends the book subscription, awaited next as
        // subscribe/postBook.json.
        controller.onPositionChanged(1);
        Screens.idleUntil("subscribe/postBook.json");
        // The first shelf is finished so the second open builds a new one that loads its list
        // again.
        open(home, ShelfActivity.SHELF_TYPE_BOOK).finish();

        // opened a second time, the shelf still holds the collection
        ShelfActivity shelf = open(home, ShelfActivity.SHELF_TYPE_BOOK);
        View root = shelf.getWindow().getDecorView();
        View delete = shelf.findViewById(R.id.iv_del_1);
        // Outside manage mode the delete mark on the first cover is not visible.
        assertTrue(delete.getVisibility() != View.VISIBLE);
        // manage mode opens behind the parents' sum
        Screens.tap(root, "管理");
        Screens.idleUntil(null);
        Dialog lock = ShadowDialog.getLatestDialog();
        int a = Integer.parseInt(((TextView) lock.findViewById(R.id.question1)).getText().toString());
        int b = Integer.parseInt(((TextView) lock.findViewById(R.id.question3)).getText().toString());
        // The answer is the product of the two shown numbers, e.g. 3 and 4 give a tap on "12".
        Screens.tap(lock.getWindow().getDecorView(), String.valueOf(a * b));
        Screens.idleUntil(null);
        assertEquals(View.VISIBLE, delete.getVisibility());
        Screens.tap(delete);
        Screens.idleUntil(null);
        // Removing happens on save, which sends the unsubscribe request awaited next.
        Screens.tap(root, "保存");
        Screens.idleUntil("subscribe/unsubscribe.json");
        assertEquals("2001", StubServer.lastRequest("subscribe/unsubscribe.json").params().get("sourceIdStr"));
        assertEquals("1", StubServer.lastRequest("subscribe/unsubscribe.json").params().get("sourceType"));
        // With its only collection removed, the shelf shows its empty text.
        assertNotNull(Screens.waitShown(root, "书架空空的，快去添加吧"));
    }

    @Test
    public void storyShelfListsASubscribedStoryCollection() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // subscribed as the story collection page does
        StoryCollectionSubscribeController controller = new StoryCollectionSubscribeController(home, "test", "test");
        controller.setRelatedData(4001L, 0, 1, 64L, 0);
        controller.subscribe(1);
        Screens.idleUntil("subscribe/postStory.json");
        ShelfActivity shelf = open(home, ShelfActivity.SHELF_TYPE_STORY);
        assertEquals("4001", StubServer.lastRequest("subscribe/postStory.json").params().get("sourceId"));
        // Opening the story shelf fetches the story subscription list.
        assertNotNull(StubServer.lastRequest("subscribe/getSubscribeStory2List.json"));
        // the collection's cover with its three episodes, the count given room on the cover
        View count = Screens.waitShown(shelf.getWindow().getDecorView(), "3集");
        assertNotNull(count);
        // The count text can be shown before it is laid out, so the looper runs until it has a
        // height.
        Screens.until(() -> count.getHeight() != 0);
        assertTrue(count.getHeight() > 0);
    }
}
