package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.stubserver.StubServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing in with WeChat, binding a phone or WeChat that another account holds, and merging the two. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void server() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        StubServer.reset();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /** The WeChat app's part: it takes the app's auth request and answers the app's WXEntryActivity with a code. */
    static Activity weChatAnswers(String code) throws Exception {
        Intent request = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            request = i;
        }
        assertNotNull("the app asked WeChat", request);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.transaction = request.getStringExtra("_wxapi_basereq_transaction");
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(weChat, args);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // WeChat marks its answers with its token
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(com.caldevio.kada.wxapi.WXEntryActivity.class, answer).setup().get();
    }

    @Test
    public void weChatSignInReachesTheServerAndSignsIn() throws Exception {
        LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        login.findViewById(R.id.wxLoginImageView).performClick();
        weChatAnswers("wx-code-1");
        TabsTest.idleUntil("weixin/login.json");
        StubServer.Received sent = StubServer.lastRequest("weixin/login.json");
        assertEquals("wx-code-1", sent.params().get("code"));
        assertEquals(200, sent.code());
        TabsTest.idleUntil(null);
        assertNotNull(StubServer.lastRequest("user/getUserDetail.json").cookies().get(StubServer.USER_COOKIE));
        assertTrue(login.isFinishing());
    }
}
