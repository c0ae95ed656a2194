/*
 * Drives the login screen under Robolectric against a local StubServer, which is started and reset
 * before each test and stopped after it. The login helpers do what a user would do. They type the
 * phone, wait out the buttons' click guard, can first ask for an SMS code, then type the code and
 * tap login. They idle until the server has received the login request, and wait for the follow-up
 * user detail request only when login was answered with 200. The tests then check what the server
 * received (parameters, answer codes, cookies) and the toasts shown. Other test classes call login
 * to begin as a logged-in user.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.widget.LoginCodeInputView;
import com.caldevio.kada.widget.LoginPasswordInputView;
import com.caldevio.stubserver.StubServer;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login by phone and SMS code, or by password, on the login screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
    }

    @After
    public void stop() {
        // Stopping after every test leaves the default port free for the next test's start.
        StubServer.stop();
    }

    /**
     * Used by other test classes: the code is typed without being asked for, so no SMSCode request
     * is sent; callers pass StubServer.SMS_CODE to be accepted.
     */
    public static LoginOrRegisterActivity login(String phone, String code) throws Exception {
        return login(phone, code, false);
    }

    /** Logs in by phone and code; with askCode the user first asks for the code by the shown "获取验证码". */
    static LoginOrRegisterActivity login(String phone, String code, boolean askCode) throws Exception {
        // The activity gets its full setup (create, start, resume) before the form is filled in.
        return login(Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get(), phone, code, askCode);
    }

    /** Logs in by phone and code on the login page shown. */
    static LoginOrRegisterActivity login(LoginOrRegisterActivity login, String phone, String code, boolean askCode) throws Exception {
        LoginCodeInputView input = (LoginCodeInputView) login.findViewById(R.id.codeInputView);
        input.getPhoneEditTextView().setText(phone);
        // past the buttons' double-click guard, as a user's first tap is
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        if (askCode) {
            // The tap goes by the visible text, and the wait for the SMSCode request makes sure
            // the code is typed only after the server has been asked for it.
            AccountTest.tapOnScreen(input, "获取验证码");
            Screens.idleUntil("verifyCode/SMSCode.json");
        }
        input.getCodeEditTextView().setText(code);
        AccountTest.tapOnScreen(login.findViewById(R.id.loginTextView));
        Screens.idleUntil("user/codeLoginAndReg.json");
        // Only an accepted login (200) is followed by a detail request, so only then does this
        // wait for one; a refused code such as the 1003 in wrongCodeIsRefusedOnTheLoginScreen
        // returns at once.
        if (StubServer.lastRequest("user/codeLoginAndReg.json").code() == 200) {
            // this login's user detail, asked with its login cookie
            Screens.idleUntil("user/getUserDetail.json");
        }
        return login;
    }

    /** The latest user detail request sent with the login cookie (the start also asks for the tourist's), or null. */
    private static StubServer.Received loggedInDetail() {
        StubServer.Received detail = StubServer.lastRequest("user/getUserDetail.json");
        // Only a request carrying USER_COOKIE counts: after a failed login the latest detail
        // request is the tourist's from start-up, which would otherwise make wrongCodeIsRefused
        // see a non-null detail.
        return detail != null && detail.cookies().containsKey(StubServer.USER_COOKIE) ? detail : null;
    }

    @Test
    public void codeLoginKeepsTheUserCookieForTheNextRequests() throws Exception {
        login("13900000000", StubServer.SMS_CODE, true);
        assertEquals("13900000000", StubServer.lastRequest("verifyCode/SMSCode.json").params().get("phoneNumber"));
        assertTrue(ShadowToast.showedToast("验证码已发送"));
        StubServer.Received sent = StubServer.lastRequest("user/codeLoginAndReg.json");
        assertEquals("13900000000", sent.params().get("phone"));
        assertEquals(200, sent.code());
        // Non-null means the detail request after login was sent with the user cookie that the
        // login answer set.
        assertNotNull(loggedInDetail());
    }

    @Test
    public void passwordLoginIsChosenByItsWordAndLogsIn() throws Exception {
        LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("no Huawei sign-in on the app's own channel", login.findViewById(R.id.hwLoginImageView).isShown());
        // The tap is looked up over the whole window, because the switch to the password form is
        // found by its text and not by an id.
        AccountTest.tapOnScreen(login.getWindow().getDecorView(), "密码登录");
        LoginPasswordInputView input = (LoginPasswordInputView) login.findViewById(R.id.passwordInputView);
        assertTrue("the password login shows", input.isShown());
        input.getPhoneEditTextView().setText("13800000001");
        input.getPasswordEditTextView().setText("kada1234");
        AccountTest.tapOnScreen(login.findViewById(R.id.loginTextView));
        Screens.idleUntil("user/login.json");
        assertEquals(200, StubServer.lastRequest("user/login.json").code());
    }

    @Test
    public void wrongCodeIsRefusedOnTheLoginScreen() throws Exception {
        // "0000" is not StubServer.SMS_CODE, so the server refuses it and login returns without
        // waiting for a detail request.
        LoginOrRegisterActivity screen = login("13900000000", "0000");
        assertEquals(1003, StubServer.lastRequest("user/codeLoginAndReg.json").code());
        assertNull(loggedInDetail());
        // A refused code keeps the login screen open so the user can try again.
        assertFalse(screen.isFinishing());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }
}
