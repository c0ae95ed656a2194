package com.caldevio.kada.app.serviceproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.caldevio.android.common.ServiceProxy;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.android.thread.ThreadService;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.BookService;
import com.caldevio.core.service.CoinService;
import com.caldevio.core.service.FavoriteService;
import com.caldevio.core.service.PlayActionService;
import com.caldevio.core.service.StoryService;
import com.caldevio.kada.Client;
import com.caldevio.kada.api.CookieUtil;
import com.caldevio.kada.api.base.ApiErrorProcessor;
import com.caldevio.kada.api.base.HttpClientManager;
import com.caldevio.kada.api.iplist.IpListManager;
import com.caldevio.kada.dialog.ConfirmDialogManager;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.download.DownloadManager;
import com.caldevio.kada.jsbridge.AsyncBridgeManager;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.manager.DialogManager;
import com.caldevio.kada.main.manager.PermissionManager;
import com.caldevio.kada.main.manager.TimeOutManager;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.kada.main.utils.ConnectivityUtil;
import com.caldevio.kada.main.utils.PrefsCache;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.kada.module.player.KdMediaPlayerManager;
import com.caldevio.kada.module.recharge.InvitationImageDataManager;
import com.caldevio.kada.module.userhabit.bannerstatic.BannerStaticManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application's service proxy: each name KdServiceProxy serves, and the older registry joined to it. */
@RunWith(RobolectricTestRunner.class)
public class KdServiceProxyTest {

    @Test
    public void eachNamedServiceResolvesOnceToItsImplementation() {
        Object[][] services = {
                {"thread_service", ThreadService.class}, {"auth_service", AuthService.class},
                {"book_service", BookService.class}, {"coin_service", CoinService.class},
                {"favorite_service", FavoriteService.class}, {"story_service", StoryService.class},
                {"cookie_util", CookieUtil.class}, {"download_manager", DownloadManager.class},
                {"dialog_manager", DialogManager.class}, {"temp_permission_manager", PermissionManager.class},
                {"time_out_manager", TimeOutManager.class}, {"pres_manager", PrefsManager.class},
                {"async_bridge_manager", AsyncBridgeManager.class}, {"w_chat_manager", WChatManager.class},
                {"user_track", UserTrack.class}, {"client", Client.class},
                {"connectivity_util", ConnectivityUtil.class}, {"medal_manager", MedalManager.class},
                {"play_action_service", PlayActionService.class}, {"kd_media_player", KdMediaPlayerManager.class},
                {"banner_static_manager", BannerStaticManager.class}, {"custom_dialog_manager", CustomDialogManager.class},
                {"api_error_processor", ApiErrorProcessor.class}, {"ip_list_manager", IpListManager.class},
                {"http_client_manager", HttpClientManager.class}, {"confirm_dialog_manager", ConfirmDialogManager.class},
                {"dialog_activity_manager", DialogActivityManager.class},
                {"invitation_image_data_manager", InvitationImageDataManager.class},
        };
        ServiceProxy proxy = ServiceProxyFactory.getProxy();
        for (Object[] service : services) {
            Object first = proxy.getService((String) service[0]);
            assertEquals((String) service[0], service[1], first.getClass());
            assertSame(first, proxy.getService((String) service[0]));
        }
        assertSame(proxy.getService(ServiceProxyName.DIALOG_MANAGER), DialogManager.getInstance());
    }

    @Test
    public void olderRegistrySharesTheServicesOfTheSameType() {
        ServiceProxy proxy = ServiceProxyFactory.getProxy();
        for (String name : new String[] {"pres_manager", "dialog_manager", "time_out_manager", "connectivity_util",
                "medal_manager", "user_track", "temp_permission_manager", "async_bridge_manager"}) {
            assertSame(name, proxy.getService(name), ProxyRegistry.getDefault().getProxy(name));
        }
        // a value written through the older registry's preferences reads back through the main one
        ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString2("login_name", "kid");
        assertEquals("kid", ((PrefsManager) proxy.getService("pres_manager")).getString("login_name"));
        assertTrue(ProxyRegistry.getDefault().getProxy("auth_service") instanceof com.caldevio.core.service.AwardService);
    }
}
