package com.caldevio.kada;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.widget.LoginCodeInputView;
import com.caldevio.stubserver.StubServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command (README): the stand-in server, then the app as Android starts it: the manifest's
 * Application, the LAUNCHER activity and each screen it routes on to: on a first launch the login,
 * where it types the phone and the server's code, then the main screen and its five tabs. Prints each
 * activity shown and writes a PNG of each screen to target/screens/. Not named *Test, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // frames follow the looper's clock, so the explore tab's looping animation does not run it on forever
        ShadowChoreographer.setPaused(true);
        // The user allows storage, as on a device where the splash asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            Activity splash = show(launcherIntent(), 0);
            Activity shown = show(next(splash), 1);
            int index = 2;
            if (shown instanceof LoginOrRegisterActivity) {
                // the user types the phone and the server's code and taps login
                Intent top = login(shown, "13900000000", StubServer.SMS_CODE);
                Intent main = next(shown);
                if (main != null) {
                    // a new user's onboarding opens over the main screen; the user leaves it with back
                    show(top, index++).onBackPressed();
                    top = main;
                }
                shown = show(top, index++);
            }
            int[] tabs = {R.id.homepage_icon, R.id.listen_icon, R.id.avatar, R.id.search_icon, R.id.setting_icon};
            for (int i = 0; shown instanceof MainActivity && i < tabs.length; i++) {
                try {
                    Screens.tap(shown.findViewById(tabs[i]));
                    idle(50);
                    if (tabs[i] == R.id.listen_icon) {
                        // the story home's "all stories" page (the first page holds a new user's empty subscriptions)
                        Screens.tap(shown.findViewById(R.id.tab_btn_download));
                        idle(50);
                    }
                    System.out.println("tab shown: " + shown.getResources().getResourceEntryName(tabs[i]));
                } catch (RuntimeException e) {
                    System.out.println("tab failed: " + shown.getResources().getResourceEntryName(tabs[i]) + ": " + e);
                }
                screenshot(shown, new File("target/screens", String.format("%02d-tab%d-%s.png", index++, i + 1,
                        shown.getResources().getResourceEntryName(tabs[i]))));
            }
        } finally {
            StubServer.stop();
        }
    }

    /** The next activity started (the latest first, as Robolectric hands them), or null. */
    static Intent next(Activity shown) {
        Intent next = shadowOf(shown).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(shown).getNextStartedActivity();
        }
        return next;
    }

    static void idle(int steps) throws InterruptedException {
        for (int s = 0; s < steps; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Types the phone and code on the login screen, taps login and returns the screen it opened. */
    static Intent login(Activity login, String phone, String code) throws Exception {
        LoginCodeInputView input = (LoginCodeInputView) login.findViewById(R.id.codeInputView);
        input.getPhoneEditTextView().setText(phone);
        input.getCodeEditTextView().setText(code);
        // past the button's double-click guard, as a user's first tap is
        idle(20);
        Screens.tap(login.findViewById(R.id.loginTextView));
        for (int i = 0; i < 60 && !login.isFinishing(); i++) {
            idle(1);
        }
        return next(login);
    }

    static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        return main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Starts the activity of the intent, lets its timers run, prints and screenshots it. */
    static Activity show(Intent intent, int index) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int s = 0; s < 60 && !activity.isFinishing(); s++) {
            idle(1);
        }
        System.out.println("activity shown: " + type.getName());
        screenshot(activity, new File("target/screens", String.format("%02d-%s.png", index, type.getSimpleName())));
        return activity;
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
