/*
 * Checks, through the PackageManager and a real broadcast, that the manifest's receivers match the
 * broadcasts they handle. It checks boot, outgoing call, phone state and the WeChat refresh action
 * by receiver class name. It then checks that the listen player's destroy broadcast restarts
 * ListenService2 with type 1.
 */
package com.caldevio.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import com.caldevio.kada.main.listen.ListenService2;
import com.caldevio.kada.main.receiver.BootReceiver;
import com.caldevio.kada.main.receiver.PhoneBroadcastReceiver;
import com.caldevio.kada.wxapi.AppRegister;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's receivers get the broadcasts they are written for. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Returns the class names of every receiver the manifest registers for the action.
     */
    private static List<String> receiversOf(String action) {
        List<String> names = new ArrayList<>();
        // With flags 0, only receivers declared with a matching intent filter are listed. A
        // receiver registered for the action twice would appear twice, which contains ignores.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(new Intent(action), 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    @Test
    public void bootPhoneAndWechatBroadcastsReachTheirReceivers() {
        assertTrue(receiversOf(Intent.ACTION_BOOT_COMPLETED).contains(BootReceiver.class.getName()));
        assertTrue(receiversOf(Intent.ACTION_NEW_OUTGOING_CALL).contains(PhoneBroadcastReceiver.class.getName()));
        // The phone state action is given as its literal string, and it must reach the same
        // receiver as outgoing calls.
        assertTrue(receiversOf("android.intent.action.PHONE_STATE").contains(PhoneBroadcastReceiver.class.getName()));
        // WeChat's refresh action is matched by its literal string, and AppRegister must be listed
        // for it.
        assertTrue(receiversOf("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").contains(AppRegister.class.getName()));

        // the listen player's destroy broadcast, sent as Android sends it, starts the listen service again
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.caldevio.listen.destroy"));
        // sendBroadcast only queues delivery on the main looper. Idling runs the receiver, which
        // then starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService returns the oldest service start not yet read, here the one the
        // destroy broadcast caused.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ListenService2.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing type extra fail, just as a wrong one would.
        assertEquals(1, started.getIntExtra("type", 0));
    }
}
