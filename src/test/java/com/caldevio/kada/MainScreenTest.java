/*
 * Walks a new user from the launcher to the book home, using the AppStart helpers for each launch
 * step, and each test has a fresh StubServer and granted storage permissions. After login, the
 * onboarding intent that was captured is built by hand over the main screen. The test fills in a
 * name and a birthday, deselects one direction and taps the picture. It then checks that the
 * recommended-content page got the same comma-joined direction ids that were posted to the server.
 * It goes on to check rows near the top and the bottom of the main list, and that a second launch
 * goes straight to MainActivity. holds is a text search over a view tree that the main-list checks
 * rely on.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.activity.RecommendSubscribeContentActivity;
import com.caldevio.kada.main.ui.activity.RecommendSubscribeSettingActivity;
import com.caldevio.kada.widget.LoginCodeInputView;
import com.caldevio.stubserver.StubServer;
import java.time.Duration;
import java.time.Instant;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher, the login by phone and code, the main screen with the book home of the data set and a new user's reading
 * directions over it, which send the chosen ones and open the recommended collections; a second launch goes straight there.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // Storage permissions are granted up front so the app has them without any request during
        // the run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Depth-first search that returns true at the first TextView (buttons included) whose whole
     * text equals text; visibility is not checked, and the instanceof test in the loop condition
     * makes a leaf view end the loop at once.
     */
    static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginLeadsToTheBookHomeAndASecondLaunchGoesStraightThere() throws Exception {
        // the device's clock shows today (the birthday picker goes up to today)
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        Activity splash = AppStart.show(AppStart.launcherIntent(), 0);
        Activity login = AppStart.show(AppStart.next(splash), 1);
        // a new phone is registered: the onboarding opens over the main screen
        Intent onboarding = AppStart.login(login, "13900000000", StubServer.SMS_CODE);
        assertEquals(RecommendSubscribeSettingActivity.class.getName(), onboarding.getComponent().getClassName());
        // The main screen is the activity that the login screen started next, not the onboarding
        // activity.
        Activity main = AppStart.show(AppStart.next(login), 2);
        assertTrue(main instanceof MainActivity);

        // over it the reading directions: the child's name and birthday, a direction left out, the picture sends the rest
        Screens.step();
        // Robolectric does not create activities that are only started, so the onboarding activity
        // is built from the captured intent.
        Activity directions = Robolectric.buildActivity(RecommendSubscribeSettingActivity.class, onboarding).setup().get();
        View second = directions.findViewById(R.id.recommendItemView2);
        // Tapping waits until the second item has been given a tag, which the test takes to mean
        // the directions have loaded.
        Screens.until(() -> second.getTag() != null);
        ((EditText) directions.findViewById(R.id.nameEditText)).setText("Momo");
        Screens.tap(directions.findViewById(R.id.ageTextView));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate months are zero-based, so this picks 3 March 2020, which is within the
        // picker's limit of today because the clock was set above.
        picker.updateDate(2020, 2, 3);
        Screens.until(() -> Screens.reachable(picker.getButton(DatePickerDialog.BUTTON_POSITIVE)));
        Screens.tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        Screens.scrollTo(second);
        Screens.tap(second);
        // The item starts out selected, so one tap clears it, and the wait confirms it really was
        // left out.
        Screens.until(() -> !second.isSelected());
        View picture = directions.findViewById(R.id.recommendImageView);
        Screens.scrollTo(picture);
        Screens.tap(picture);
        Activity recommended = Screens.started();
        assertTrue(recommended instanceof RecommendSubscribeContentActivity);
        // The extra passed to the next page and the posted dimensionIds must hold the same ids in
        // the same order.
        assertEquals("1001,1003,1004,1005", recommended.getIntent().getStringExtra(Constants.INTENT_KEY_RECOMMEND_DIMENSION_ID));
        StubServer.Received sent = StubServer.lastRequest("plan/postDimension.json");
        assertEquals("1001,1003,1004,1005", sent.params().get("dimensionIds"));
        assertEquals("Momo", sent.params().get("nick"));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.list_view);
        assertTrue(holds(list, "Picks of the week"));
        // Rows far down are only bound once scrolled to, so the list is moved to its last item and
        // idled before "Little Red Hen" is looked for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppStart.idle(10);
        assertTrue(holds(list, "Little Red Hen"));

        Activity again = AppStart.show(AppStart.launcherIntent(), 3);
        // On the second launch the splash leads to MainActivity instead of the login screen.
        assertEquals(MainActivity.class.getName(), AppStart.next(again).getComponent().getClassName());
    }
}
