/*
 * Drives a logged-in user's screens through Robolectric against the local StubServer, and every
 * test starts by logging a phone number in. The avatar tests play the part of the outside screens
 * (camera, gallery, crop and permission prompt): they write those screens' files and feed their
 * answers back through shadowOf(main).receiveResult. userTab sets the fields main and root, and
 * find, avatarChoice and croppedUploadedAndShown read them, so those helpers only work after it
 * has run. Requests are checked through StubServer.lastRequest, and the avatar is judged by the
 * colour drawn at its centre.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.PlayActionService;
import com.caldevio.kada.api.UserAPI;
import com.caldevio.kada.main.model.CapabilityModelInfo;
import com.caldevio.kada.main.ui.activity.BabyInfoSettingActivity;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.ui.activity.MainActivity;
import com.caldevio.kada.main.ui.activity.SettingActivity;
import com.caldevio.stubserver.StubServer;
import com.tencent.bugly.beta.Beta;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user tab of a logged-in user: its header, the avatar, the baby's info, and the settings' update check. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {
    /**
     * The MainActivity that userTab built; the started screens and their results are read and fed
     * through its shadow.
     */
    private MainActivity main;
    /**
     * The decor view of main, the root that find searches for the tab's shown views.
     */
    private View root;

    /**
     * Runs before each test: the stub server is started on its default port and its recorded
     * requests are reset, so lastRequest only sees this test's traffic.
     */
    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        // Granted up front so the camera and gallery choices open their screens directly;
        // cameraOpensOnceTheUserAllowsIt denies the camera again to reach the prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Pauses Robolectric's choreographer, so frame callbacks do not fire on their own while
        // the looper is advanced.
        ShadowChoreographer.setPaused(true);
        // FileProvider keeps the folders of the first app it served in a static cache; each test's app has its own
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // The field is static, so get(null) reaches the shared map, and clearing it makes
        // FileProvider read this test's paths again.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @After
    public void stop() {
        // Stopped after each test so the next one can start the server on the same port.
        StubServer.stop();
    }

    /** The user of that phone logs in and opens the user tab. */
    private void userTab(String phone) throws Exception {
        // Log in with the server's fixed SMS code, then start MainActivity with an explicit
        // intent.
        LoginTest.login(phone, StubServer.SMS_CODE);
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        root = main.getWindow().getDecorView();
        Screens.idleUntil(null);
        // find only returns shown views, so this wait ends once the tab's nickname view is
        // actually on screen, not merely inflated.
        Screens.tap(main.findViewById(R.id.setting_icon));
        Screens.until(() -> find(root, R.id.nickname, TextView.class) != null);
    }

    /** The shown view with id under view that is of type type. */
    private static <T extends View> T find(View view, int id, Class<T> type) {
        // Depth-first and pre-order: the view itself is tested before its children, and the first
        // match found wins. A hidden view's children are never shown either, so a hidden subtree
        // yields nothing, and null means no shown match anywhere below view.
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
        // the camera's part: it writes its photo where the app asked, and answers OK
        ShadowActivity.IntentForResult camera = avatarChoice("拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app chose where the photo goes; writing the JPEG to that Uri is what a real camera
        // does before it answers RESULT_OK with no data.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(photo)) {
            picture(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        croppedUploadedAndShown(Color.RED);
    }

    @Test
    public void pictureChosenFromTheGalleryBecomesTheAvatar() throws Exception {
        // the gallery's part: the user picks a picture of its own, which it hands back as a content Uri
        ShadowActivity.IntentForResult gallery = avatarChoice("从相册选择");
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A content Uri has no file behind it here, so the shadow resolver is told which bytes to
        // return when the app opens it.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        croppedUploadedAndShown(Color.BLUE);
    }

    @Test
    public void galleryFileOfTheUserStaysAfterTheAvatarChanged() throws Exception {
        // the gallery hands back the user's own picture file
        ShadowActivity.IntentForResult gallery = avatarChoice("从相册选择");
        // A real file under the public DCIM folder that the app never created; the final exists
        // check shows the crop and upload flow leaves it in place.
        File own = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "mine.jpg");
        own.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(own)) {
            picture(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
        croppedUploadedAndShown(Color.GREEN);
        assertTrue(own.exists());
    }

    @Test
    public void cameraOpensOnceTheUserAllowsIt() throws Exception {
        // With the camera denied, the camera choice must go through the permission request before
        // any camera intent is sent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        // the system's permission screen asks for the camera, and the user allows it
        ShadowActivity.IntentForResult asked = avatarChoice("拍照");
        // Robolectric records the permission request as a started activity for a result, with the
        // requested names as an extra, so names[0] is the first permission asked.
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(android.Manifest.permission.CAMERA, names[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Drains every started screen recorded so far, so the next one read after the answer can
        // only be the screen the grant led to.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // screens started before the answer
        }
        // The answer carries the same names and a PERMISSION_GRANTED for each, as the system's
        // permission screen returns them.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("the camera opened", camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
    }

    /** The user tab's avatar tapped and choice taken in its dialog: the screen the app asked a result of. */
    private ShadowActivity.IntentForResult avatarChoice(String choice) throws Exception {
        // Each avatar flow logs in as the same phone number; the choice text must match an item of
        // the avatar dialog exactly.
        userTab("13800000001");
        Screens.tap(find(root, R.id.avatar, com.caldevio.kada.main.views.RoundedImageView.class));
        Screens.idleUntil(null);
        Screens.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), choice);
        // Null when the choice opened nothing for a result, which the callers' assertions then
        // catch.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static Bitmap picture(int color) {
        // A 600 by 600 picture of one colour, so every crop and scale of it keeps that colour at
        // its centre.
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    /** The crop screen's part (the square crop is written back over the picture), then the upload and the avatar shown. */
    private void croppedUploadedAndShown(int color) throws Exception {
        // Taken before the crop result arrives; the same view is redrawn below once the upload
        // comes back.
        ImageView avatar = find(root, R.id.avatar, com.caldevio.kada.main.views.RoundedImageView.class);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Screens.step();
        // The crop answers with no data; the cropped picture is where the app asked for it.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Screens.idleUntil("user/uploadPhoto.json");
        assertEquals(200, StubServer.lastRequest("user/uploadPhoto.json").code());
        int center;
        int i = 0;
        // Draws the avatar's drawable into a 96 by 96 bitmap and reads pixel (48, 48), once per
        // idle round, for at most 200 rounds. The mask keeps the top three bits of each colour
        // channel, so JPEG's small shifts still match. Red 0xffff0000 masks to 0xffe00000, and a
        // decoded 0xfffe0102 masks to the same value.
        do {
            // the avatar's centre, once the uploaded picture has come back to it
            Screens.idle(1);
            Bitmap shown = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            avatar.getDrawable().setBounds(0, 0, 96, 96);
            avatar.getDrawable().draw(new Canvas(shown));
            center = shown.getPixel(48, 48);
        } while ((center & 0xffe0e0e0) != (color & 0xffe0e0e0) && ++i < 200);
        // The message shows the last centre read in hex when the colour never arrived.
        assertEquals(Integer.toHexString(center), color & 0xffe0e0e0, center & 0xffe0e0e0);
    }

    @Test
    public void babyInfoSavedShowsOnTheUserTab() throws Exception {
        // the device's clock shows today (the birthday picker goes up to today)
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // a new user: no name nor birthday yet
        userTab("13900000007");
        TextView nickname = find(root, R.id.nickname, TextView.class);
        // The hint shows while a new user has no nickname yet.
        assertEquals("点我为您精确推荐", nickname.getHint().toString());
        // the logged-in user's header offers no login
        assertNull(TabsTest.shown(root, "登录"));
        Screens.tap(nickname);
        BabyInfoSettingActivity info = (BabyInfoSettingActivity) Screens.started();
        ((EditText) info.findViewById(R.id.nameEditText)).setText("Momo");
        // Lets two seconds of looper time pass after typing, before the birthday field is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Screens.tap(info.getWindow().getDecorView(), "选择生日");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March, and the request below must carry
        // 2020-03-03.
        picker.updateDate(2020, 2, 3);
        // The positive button is tapped only once it is reachable on screen.
        Screens.until(() -> Screens.reachable(picker.getButton(DatePickerDialog.BUTTON_POSITIVE)));
        Screens.tap(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        Screens.tap(info.findViewById(R.id.girlGenderView));
        Screens.tap(info.findViewById(R.id.confirmTextView));
        Screens.idleUntil("user/updateUserInfo.json");
        StubServer.Received sent = StubServer.lastRequest("user/updateUserInfo.json");
        assertEquals(200, sent.code());
        assertEquals("Momo", sent.params().get("nick"));
        assertEquals("2020-03-03", sent.params().get("birthday"));
        assertNotNull(Screens.waitShown(root, "Momo"));
        // Saving finishes the info screen; the until call waits for that, and the assertion fails
        // if it never happened.
        Screens.until(() -> info.isFinishing());
        assertTrue(info.isFinishing());
    }

    @Test
    public void checkUpdateInTheSettingsAnswers() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // Opens the settings screen through AccountTest's helpers, then lets two seconds of looper
        // time pass before tapping.
        SettingActivity settings = AccountTest.openSettings().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AccountTest.tapOnScreen(settings.findViewById(R.id.check_update));
        Screens.idleUntil(null);
        // The expected text is the one Bugly's Beta class holds for the up-to-date answer, so the
        // check passes whatever that string is.
        assertEquals(Beta.strToastYourAreTheLatestVersion, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingReportShowsItsCountsLabelsAndTalent() throws Exception {
        LoginTest.login("13800000001", StubServer.SMS_CODE);
        // the child reads two books of the Language issue to the end and hears a story of a Language collection,
        // as the players report them
        PlayActionService actions = (PlayActionService) ServiceProxyFactory.getProxy().getService("play_action_service");
        for (long book : new long[]{1001, 1002}) {
            Screens.step();
            // Each completion waits for its own completeBook request, so the server has recorded
            // both books before the story is reported.
            actions.doCompleteBook(0, book, 30, 4, 9000, "read-" + book);
            Screens.idleUntil("model/completeBook.json");
        }
        Screens.step();
        actions.doCompleteStory(4002, 3004, 9000, 9, "heard-3004");
        Screens.idleUntil("model/completeStory.json");
        // the child's model of that dimension, as the app asks the server for it
        final List<CapabilityModelInfo> model = new ArrayList<>();
        // Asks the server for the reading model with the app's own API. The callback fills model,
        // and the until call below waits for it.
        UserAPI.getUserReadingModel("1001", new StrongReference<DefaultCallback>(new DefaultCallback<List<CapabilityModelInfo>>() {
            @Override
            public void onDataReceived(List<CapabilityModelInfo> data) {
                model.addAll(data);
            }
        }));
        Screens.until(() -> !model.isEmpty());
        // A plain activity started only to launch the detail screen from.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtil.nextReadingModelDetailActivity(page, model.get(0), 0, 1);
        View shown = Screens.started().getWindow().getDecorView();
        // The summary's counts 2 and 1 match the two books and the one story reported above.
        assertNotNull(Screens.waitShown(shown, "读了2本绘本，听了1个故事"));
        assertNotNull(Screens.waitShown(shown, "Words"));
        assertNotNull(Screens.waitShown(shown, "Listening"));
        assertNotNull(Screens.waitShown(shown, "Telling"));
        assertNotNull(Screens.waitShown(shown, "Storyteller"));
        assertNotNull(Screens.waitShown(shown, "Loves words and tells stories"));
        // level C: two of the four books the next level asks for
        assertNotNull(Screens.waitShown(shown, "2/4"));
    }
}
