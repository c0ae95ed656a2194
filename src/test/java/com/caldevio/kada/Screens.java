package com.caldevio.kada;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.stubserver.StubServer;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests do as a user: tap what shows, wait for what that step asked of the server, see the screen it opened. */
public final class Screens {

    /** The server's last request when the last step began: a wait looks only at later ones. */
    private static StubServer.Received stepStart;

    private Screens() {
    }

    /** A step begins (a tap, a screen started, an event): the next waits look for the requests it makes. */
    public static void step() {
        List<StubServer.Received> all = StubServer.requests();
        stepStart = all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Runs the main looper count times 100 ms of its clock, giving the server's threads time beside it. */
    public static void idle(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    /** Runs the main looper until the server got a request for path since the step began (any, when null), then a little more. */
    public static void idleUntil(String path) throws Exception {
        for (int i = 0; i < 200 && path != null && !requestedSinceStep(path); i++) {
            idle(1);
        }
        idle(10);
    }

    private static boolean requestedSinceStep(String path) {
        List<StubServer.Received> all = StubServer.requests();
        int i = all.size();
        while (i > 0 && all.get(i - 1) != stepStart) {
            i--;
        }
        for (; i < all.size(); i++) {
            if (all.get(i).path().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Taps a view as a finger does, one it reaches: the nearest clickable view around it, or the grid or list holding it, takes the tap. */
    public static void tap(View view) {
        assertNotNull("a shown view to tap", view);
        assertTrue(view + " shows with room for a finger in its window", reachable(view));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        step();
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Whether a finger reaches the view: it shows, a fingertip of it (8dp each way) lies inside its window, and its word
     * and its tick have their room.
     */
    public static boolean reachable(View view) {
        Rect shown = new Rect();
        int fingertip = Math.round(8 * view.getResources().getDisplayMetrics().density);
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || shown.width() < fingertip || shown.height() < fingertip) {
            return false;
        }
        if (view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null
                && ((CompoundButton) view).getButtonDrawable().getIntrinsicHeight() > view.getHeight()) {
            return false;
        }
        TextView text = view instanceof TextView ? (TextView) view : null;
        return text == null || text.getText().length() == 0 || text.getLayout() == null
                || text.getLayout().getHeight() <= text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom();
    }

    /** Scrolls the page or list holding the view to it, as a finger does, until it shows whole. */
    public static void scrollTo(View view) throws Exception {
        Rect shown = new Rect();
        for (int i = 0; i < 50 && !(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight()); i++) {
            // the page lays out what the last step showed, and is scrolled to it
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            idle(1);
        }
    }

    /** Taps the shown text under root, once it shows. */
    public static void tap(View root, String text) throws Exception {
        View view = waitShown(root, text);
        assertNotNull(text, view);
        tap(view);
    }

    /** Runs the main looper until the condition holds (what a step caused has come), at most 600 times. */
    public static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
    }

    /** Runs the main looper until the condition holds, drawing the screen's frames as a device does (a pager slides only as it draws). */
    public static void drawnUntil(Activity screen, BooleanSupplier condition) throws Exception {
        View window = screen.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        until(() -> {
            window.draw(frame);
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until a view under root shows text (what a step asked for has come and shown), and returns it, or null. */
    public static View waitShown(View root, String text) throws Exception {
        until(() -> TabsTest.shown(root, text) != null);
        return TabsTest.shown(root, text);
    }

    /** The main screen, then the link a banner or row of the data set carries, as the app follows it: the screen it opened. */
    public static Activity follow(String link) throws Exception {
        step();
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        idleUntil("conf/getBookList.json");
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the main screen opened itself
        }
        RedirectHelper.redirect(link);
        return started();
    }

    /** The screen the app started last (waiting for one to start), created and shown as Android does. */
    public static Activity started() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        for (int i = 0; i < 600 && intent == null; i++) {
            // a tap's screen may start a little later (a click posted, a request answered)
            idle(1);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("a screen was started", intent);
        step();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        idle(10);
        return screen;
    }
}
