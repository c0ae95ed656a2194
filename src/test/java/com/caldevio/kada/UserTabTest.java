package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import com.caldevio.kada.main.model.CapabilityModelInfo;
import com.caldevio.kada.main.ui.activity.BabyInfoSettingActivity;
import com.caldevio.kada.main.ui.activity.ReadingModelDetailActivity;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.google.gson.Gson;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.activity.SettingActivity;
import com.caldevio.stubserver.StubServer;
import com.tencent.bugly.beta.Beta;
import java.io.OutputStream;
import java.time.Duration;
import java.time.Instant;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user tab of a logged-in user: its header, the avatar, the baby's info, and the settings' update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTabTest {
    private MainActivity main;
    private View root;

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The data set's user logs in and opens the user tab. */
    private void userTab() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        root = main.getWindow().getDecorView();
        Screens.idleUntil(null);
        main.findViewById(R.id.setting_icon).performClick();
        Screens.idleUntil(null);
    }

    /** The shown view with id under view that is of type type. */
    private static <T extends View> T find(View view, int id, Class<T> type) {
        if (view.getId() == id && type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), id, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void photoTakenForTheAvatarIsUploadedAndShown() throws Exception {
        userTab();
        ImageView avatar = find(root, R.id.avatar, com.caldevio.kada.main.views.RoundedImageView.class);
        avatar.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choice.isShowing());
        shadowOf(choice).clickOnItem(0);

        // the camera's part: it writes its photo where the app asked, and answers OK
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (OutputStream out = main.getContentResolver().openOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // the crop screen's part: the square crop is written back over the photo
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Screens.idleUntil("user/uploadPhoto.json");
        assertEquals(200, StubServer.lastRequest("user/uploadPhoto.json").code());
        Screens.idleUntil(null);
        // the avatar shows the photo
        Bitmap shown = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        avatar.getDrawable().setBounds(0, 0, 96, 96);
        avatar.getDrawable().draw(new Canvas(shown));
        int center = shown.getPixel(48, 48);
        assertTrue(Integer.toHexString(center), Color.red(center) > 200 && Color.green(center) < 60 && Color.blue(center) < 60);
    }

    @Test
    public void babyInfoSavedShowsOnTheUserTab() throws Exception {
        // the device's clock shows today (the birthday picker goes up to today)
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        userTab();
        assertNotNull(TabsTest.shown(root, "Lily"));
        // the logged-in user's header offers no login
        assertNull(TabsTest.shown(root, "登录"));
        find(root, R.id.nickname_container, View.class).performClick();
        BabyInfoSettingActivity info = Robolectric.buildActivity(BabyInfoSettingActivity.class,
                AccountTest.started(BabyInfoSettingActivity.class)).setup().get();
        ((EditText) info.findViewById(R.id.nameEditText)).setText("Momo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        info.findViewById(R.id.ageTextView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 2, 3);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        info.findViewById(R.id.girlGenderView).performClick();
        info.findViewById(R.id.confirmTextView).performClick();
        Screens.idleUntil("user/updateUserInfo.json");
        StubServer.Received sent = StubServer.lastRequest("user/updateUserInfo.json");
        assertEquals(200, sent.code());
        assertEquals("Momo", sent.params().get("nick"));
        assertEquals("2020-03-03", sent.params().get("birthday"));
        Screens.idleUntil(null);
        assertTrue(info.isFinishing());
        assertNotNull(TabsTest.shown(root, "Momo"));
    }

    @Test
    public void checkUpdateInTheSettingsAnswers() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        SettingActivity settings = AccountTest.openSettings().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settings.findViewById(R.id.check_update).performClick();
        Screens.idleUntil(null);
        assertEquals(Beta.strToastYourAreTheLatestVersion, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingReportShowsItsCountsLabelsAndTalent() throws Exception {
        // one dimension of the child's reading model as the server sends it (model/getUserReadingModel.json)
        CapabilityModelInfo model = new Gson().fromJson("{\"dimensionId\":1001,\"bookCount\":12,\"storyCount\":5,"
                + "\"labels\":[\"好奇心\",\"观察力\"],\"genius\":[{\"geniusLevel\":\"B\",\"geniusValue\":100,"
                + "\"consumeValue\":40,\"geniusName\":\"探索天赋\",\"geniusDesc\":\"爱问为什么\"}]}", CapabilityModelInfo.class);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtil.nextReadingModelDetailActivity(page, model, 0, 2);
        ReadingModelDetailActivity report = Robolectric.buildActivity(ReadingModelDetailActivity.class,
                AccountTest.started(ReadingModelDetailActivity.class)).setup().get();
        View shown = report.getWindow().getDecorView();
        assertNotNull(TabsTest.shown(shown, "读了12本绘本，听了5个故事"));
        assertNotNull(TabsTest.shown(shown, "好奇心"));
        assertNotNull(TabsTest.shown(shown, "观察力"));
        assertNotNull(TabsTest.shown(shown, "探索天赋"));
        assertNotNull(TabsTest.shown(shown, "爱问为什么"));
        assertNotNull(TabsTest.shown(shown, "40/100"));
    }
}
