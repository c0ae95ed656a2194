/*
 * Checks EventCenter's delivery rules with subscribers that hold onEvent methods: registering the
 * same object twice delivers each event once, and unregistering twice stops delivery without
 * failing. A listener registered with a dialog as its owner stops when the dialog is dismissed.
 * Events fired under one type reach subscribers of the other types named in the test: a
 * connectivity change arrives as a BusEvent, a coin update as a CoinDataChangedEvent, and WeChat
 * pay's answer as a PayEvent.
 */
package com.caldevio.kada.main.event;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.caldevio.kada.coin.event.CoinDataChangedEvent;
import com.caldevio.kada.coin.event.CoinUpdateEvent;
import com.caldevio.kada.store.event.PayEvent;
import com.caldevio.kada.store.ui.dialog.GoodsChooseDialog;
import com.caldevio.kada.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's event bus: screens subscribe with anonymous objects, register twice, and unregister. */
@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    @Test
    public void anonymousSubscriberGetsEventsUntilUnregistered() {
        final List<Boolean> got = new ArrayList<>();
        // The subscriber is an anonymous class with a public onEvent method, the form the screens
        // use.
        Object screen = new Object() {
            public void onEvent(AppStateEvent event) {
                got.add(event.background);
            }
        };
        // Registered twice on purpose; a single event must still arrive only once.
        EventCenter.register(screen);
        EventCenter.register(screen);
        EventCenter.fireEvent(new AppStateEvent(true));
        assertEquals(1, got.size());
        assertEquals(Boolean.TRUE, got.get(0));

        // Unregistering twice must not throw, and afterwards nothing more is recorded, so the size
        // stays 1.
        EventCenter.unregister(screen);
        EventCenter.unregister(screen);
        EventCenter.fireEvent(new AppStateEvent(false));
        assertEquals(1, got.size());
    }

    /** A dialog owns components: its listener stops when the dialog releases them on dismiss. */
    @Test
    public void listenerOfADialogStopsWhenTheDialogIsReleased() {
        // The dialog is built on a set-up activity with null as its second argument.
        GoodsChooseDialog dialog = new GoodsChooseDialog(Robolectric.buildActivity(Activity.class).setup().get(), null);
        final List<String> got = new ArrayList<>();
        // Registering with the dialog as owner ties the listener's life to the dialog.
        EventCenter.register(dialog, new EventListener() {
            public void onEvent(AppStateEvent event) {
                got.add("state");
            }
        });
        EventCenter.fireEvent(new AppStateEvent(true));
        // Dismissing releases the dialog's components, so the second event fired below must not
        // reach the listener.
        dialog.dismiss();
        EventCenter.fireEvent(new AppStateEvent(true));
        assertEquals(1, got.size());
    }

    /** Connectivity, coin and WeChat pay changes reach the screens that listen under other names. */
    @Test
    public void changesReachSubscribersOfTheirOtherNames() {
        // Each handler appends to got, so the order of the three entries is the order in which the
        // three sources fired.
        final List<Object> got = new ArrayList<>();
        Object screen = new Object() {
            public void onEvent(BusEvent event) {
                got.add(event.connected);
            }

            public void onEvent(CoinDataChangedEvent event) {
                got.add("coins");
            }

            public void onEvent(PayEvent event) {
                got.add(event.getStatus());
            }
        };
        // The unregister sits in finally, so a failure while firing cannot leave this subscriber
        // registered.
        EventCenter.register(screen);
        try {
            ConnectivityChangedEvent.fireEvent(true, false);
            EventCenter.fireEvent(new CoinUpdateEvent());
            PayResp cancelled = new PayResp();
            cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(cancelled);
        } finally {
            // Unregistered before the checks; the assertions only read the list.
            EventCenter.unregister(screen);
        }
        // The connectivity change fired with true arrives as a BusEvent whose connected is true;
        // the WeChat answer with ERR_USER_CANCEL arrives as the cancle status.
        assertEquals(Boolean.TRUE, got.get(0));
        assertEquals("coins", got.get(1));
        assertEquals(PayEvent.Status.cancle, got.get(2));
    }
}
