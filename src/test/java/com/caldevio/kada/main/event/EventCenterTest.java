package com.caldevio.kada.main.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's event bus: screens subscribe with anonymous objects, register twice, and unregister. */
@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    @Test
    public void anonymousSubscriberGetsEventsUntilUnregistered() {
        final List<Boolean> got = new ArrayList<>();
        Object screen = new Object() {
            public void onEvent(AppStateEvent event) {
                got.add(event.background);
            }
        };
        EventCenter.register(screen);
        EventCenter.register(screen);
        EventCenter.fireEvent(new AppStateEvent(true));
        assertEquals(1, got.size());
        assertEquals(Boolean.TRUE, got.get(0));

        EventCenter.unregister(screen);
        EventCenter.unregister(screen);
        EventCenter.fireEvent(new AppStateEvent(false));
        assertEquals(1, got.size());
    }
}
