/*
 * Checks the app's service proxy by name: each public ServiceProxyName constant outside a short
 * list must resolve, and resolve to the same object every time. The older ProxyRegistry must hand
 * back the very same instances for the names both know. A preference written through one registry
 * reads back through the other, which shows they share the stored data, not just the type.
 */
package com.caldevio.kada.app.serviceproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.caldevio.android.common.ServiceProxy;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.kada.main.manager.DialogManager;
import com.caldevio.kada.main.utils.PrefsCache;
import com.caldevio.kada.main.utils.PrefsManager;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application's service proxy: each name KdServiceProxy serves, and the older registry joined to it. */
@RunWith(RobolectricTestRunner.class)
public class KdServiceProxyTest {

    /**
     * Reads every public field of ServiceProxyName with get(null), so each must be a static
     * String; anything else fails the cast or the get.
     */
    @Test
    public void eachNameResolvesToOneInstance() throws Exception {
        ServiceProxy proxy = ServiceProxyFactory.getProxy();
        // the names KdServiceProxy has no case for (its comment): nothing looks them up through it
        List<String> unserved = Arrays.asList(ServiceProxyName.STORE_UTILS, ServiceProxyName.STORE_CONFIG_UTIL,
                ServiceProxyName.DISPLAY_IMAGE_OPTIONS_UTIL, ServiceProxyName.THIRD_PARTY_PAY_UTILS,
                ServiceProxyName.UPDATE_MANAGER, ServiceProxyName.DAILY_UPDATE_SERVICE);
        for (Field field : ServiceProxyName.class.getFields()) {
            String name = (String) field.get(null);
            // The names in unserved are skipped, so adding a constant without a case in the proxy
            // fails this test unless it is listed here.
            if (unserved.contains(name)) {
                continue;
            }
            assertNotNull(name, proxy.getService(name));
            // Two lookups returning the same object shows each name is held once and not rebuilt
            // on every call.
            assertSame(name, proxy.getService(name), proxy.getService(name));
        }
        // The dialog manager from the proxy is also the class's own singleton.
        assertSame(proxy.getService(ServiceProxyName.DIALOG_MANAGER), DialogManager.getInstance());
    }

    @Test
    public void olderRegistrySharesTheServicesOfTheSameType() {
        ServiceProxy proxy = ServiceProxyFactory.getProxy();
        // Each of these names must give the identical object from both registries; the name is the
        // assertion's message.
        for (String name : new String[] {"pres_manager", "dialog_manager", "time_out_manager", "connectivity_util",
                "medal_manager", "user_track", "temp_permission_manager", "async_bridge_manager"}) {
            assertSame(name, proxy.getService(name), ProxyRegistry.getDefault().getProxy(name));
        }
        // a value written through the older registry's preferences reads back through the main one
        ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString("login_name", "kid");
        // The value written through the older registry's PrefsCache comes back through the main
        // proxy's PrefsManager.
        assertEquals("kid", ((PrefsManager) proxy.getService("pres_manager")).getString("login_name"));
        // The older registry serves auth_service as an AwardService.
        assertTrue(ProxyRegistry.getDefault().getProxy("auth_service") instanceof com.caldevio.core.service.AwardService);
    }
}
