/*
 * Builds the app's startup work as two job flows and hands them to AppInitializer: one registered
 * with no index and one, named "Activity flow", registered with index 1. Before building them,
 * prepareInitJob records the install channel in preferences and starts the vendor game SDKs that
 * the channel needs. Each job is a small static class whose execute starts one service, usually
 * looked up by key through ServiceProxyFactory. Lifecycle jobs can also release their service in
 * onDestroy. Process selectors keep most jobs to the main process, and the constructor subscribes
 * to EventBus so that later user-info changes keep the crash reporter's user id current.
 */
package com.caldevio.kada.app;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.moduth.blockcanary.BlockCanary;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.init.AppInitializer;
import com.caldevio.android.init.IInitJob;
import com.caldevio.android.init.ILifecycleInitJob;
import com.caldevio.android.init.IProcessSelector;
import com.caldevio.android.init.InitFlow;
import com.caldevio.android.init.LifecycleInitFlow;
import com.caldevio.core.service.AlarmService;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.BlockCanaryConfig;
import com.caldevio.kada.Client;
import com.caldevio.kada.CrashHandler;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.ImagePipelineConfigUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.base.HttpClientManager;
import com.caldevio.kada.api.iplist.IpListManager;
import com.caldevio.kada.main.event.ConnectivityChangedEvent;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.ConnectivityUtil;
import com.caldevio.kada.main.utils.DeviceUUIDFactory;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.kada.module.exposure.ExposureTracker;
import com.caldevio.logger.LogHelper;
import com.huawei.android.hms.agent.HMSAgent;
import com.igexin.sdk.PushManager;
import com.nearme.game.sdk.GameCenterSDK;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.vivo.unionsdk.open.VivoUnionSDK;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class InitHelper {

    private static final String TAG = "InitHelper";

    /**
     * PROCESS_PUSHSERVICE is the main package name plus ":pushservice", which is the name Android
     * gives a component declared with that process attribute.
     */
    private static final String PROCESS_MAIN = "com.caldevio.kada";
    private static final String PROCESS_PUSHSERVICE = "com.caldevio.kada" + ":pushservice";

    /**
     * Picks the main process. A null name also counts as selected, so a job guarded by this
     * selector still runs when the process name cannot be found.
     */
    private static final IProcessSelector MAIN_PROCESS = new IProcessSelector() {
        @Override
        public boolean isSelectedProcess(String processName) {
            return processName == null || PROCESS_MAIN.equals(processName);
        }
    };

    /**
     * Same rule for the push-service process: a null name or exactly the ":pushservice" name is
     * selected.
     */
    private static final IProcessSelector PUSH_PROCESS = new IProcessSelector() {
        @Override
        public boolean isSelectedProcess(String processName) {
            return processName == null || PROCESS_PUSHSERVICE.equals(processName);
        }
    };

    /**
     * Registering here lets EventBus deliver UserInfoChangeEvent to onEvent for as long as this
     * instance is subscribed.
     */
    public InitHelper() {
        EventBus.getDefault().register(this);
    }

    /**
     * The flows can only run after this method has handed them to AppInitializer. Apart from the
     * channel bookkeeping and the vendor SDK starts, which run at once on the calling thread, it
     * only creates jobs and registers them.
     */
    public void prepareInitJob() {

        long start = System.currentTimeMillis();
        // Preferences are fetched directly here because prefsManagerJob only runs later, from the
        // flow.
        PrefsManager prefsManager = (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");

        boolean currentPackageNeedCombinedAccount = AppUtils.isCombinedAccountChannel(AppUtils.getChannelData(KaDaApplication.instance));
        boolean lastPackageNeedCombinedAccount = AppUtils.isCombinedAccountChannel(prefsManager.getString("KEY_CHANNEL"));
        // The stored channel is kept only when the current package is not a combined-account
        // channel but the stored one is. Example: stored channel combined, current not combined
        // gives false || false, so the old value stays. Every other combination overwrites it with
        // the current channel.
        if (currentPackageNeedCombinedAccount || !lastPackageNeedCombinedAccount) {
            prefsManager.putString("KEY_CHANNEL", AppUtils.getChannelData(KaDaApplication.instance));
        }

        // Vendor SDKs start here rather than as flow jobs. A Vivo failure is logged and startup
        // goes on, while exceptions from the Huawei or Oppo init are not caught here.
        if (AppUtils.isNeedLoadHwSdk()) {
            HMSAgent.init(KaDaApplication.instance);
        }
        if (AppUtils.isNeedLoadOppoSdk()) {
            GameCenterSDK.init(AppUtils.getString(R.string.oppo_app_secret), KaDaApplication.instance);
        }
        if (AppUtils.isNeedLoadVivoSdk()) {
            try {
                VivoUnionSDK.initSdk(KaDaApplication.instance, AppUtils.getString(R.string.vivo_app_id), false);
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
        }

        final CrashHandlerJob crashHandlerJob = new CrashHandlerJob();
        final BuglyJob buglyJob = new BuglyJob();
        final PrefsManagerJob prefsManagerJob = new PrefsManagerJob();
        final FrescoJob frescoJob = new FrescoJob();
        final ImageLoaderJob imageLoaderJob = new ImageLoaderJob();
        final CookieUtilJob cookieUtilJob = new CookieUtilJob();
        final DeviceIdJob deviceIdJob = new DeviceIdJob();
        final UserServiceJob userServiceJob = new UserServiceJob();
        final LocalDisplayJob localDisplayJob = new LocalDisplayJob();
        final ClientJob clientJob = new ClientJob();
        final SettingJob settingJob = new SettingJob();
        final TalkingDataJob talkingDataJob = new TalkingDataJob();
        final ConnectivityUtilJob connectivityUtilJob = new ConnectivityUtilJob();
        final InitBuglyUserIdJob initBuglyUserIdJob = new InitBuglyUserIdJob();
        final ExposureTrackerJob exposureTrackerInitJob = new ExposureTrackerJob();

        // Jobs are grouped by the leading number, from 0 to 4. The crash handler, Bugly,
        // StrictMode and LeakCanary jobs get null instead of MAIN_PROCESS as their selector. The
        // boolean argument is true only for the preferences, cookie, device-id and user-service
        // jobs.
        InitFlow initFlow = new InitFlow();
        initFlow.addInitJob(0, "crashHandlerJob", crashHandlerJob, null, false, 0L);
        initFlow.addInitJob(0, "bugLyJob", buglyJob, null, false, 0L);
        initFlow.addInitJob(1, "prefsManagerJob", prefsManagerJob, MAIN_PROCESS, true, 0L);
        initFlow.addInitJob(1, "frescoJob", frescoJob, MAIN_PROCESS, false, 0L);
        initFlow.addInitJob(1, "imageLoaderJob", imageLoaderJob, MAIN_PROCESS, false, 0L);
        initFlow.addInitJob(2, "cookieUtilJob", cookieUtilJob, MAIN_PROCESS, true, 0L);
        initFlow.addInitJob(2, "deviceIdJob", deviceIdJob, MAIN_PROCESS, true, 0L);
        initFlow.addInitJob(2, "exposureTrackerInitJob", exposureTrackerInitJob, MAIN_PROCESS, false, 0L);
        initFlow.addInitJob(3, "userServiceJob", userServiceJob, MAIN_PROCESS, true, 0L);
        initFlow.addInitJob(3, "localDisplayJob", localDisplayJob, MAIN_PROCESS, false, 0L);
        initFlow.addInitJob(4, "clientJob", clientJob, MAIN_PROCESS, false, 0L);
        initFlow.addInitJob(4, "settingJob", settingJob, MAIN_PROCESS, false, 0L);
        initFlow.addInitJob(4, "talkingDataJob", talkingDataJob, MAIN_PROCESS, false, 0L);
        initFlow.addInitJob(4, "connectivityUtilJob", connectivityUtilJob, MAIN_PROCESS, false, 0L);
        initFlow.addInitJob(4, "initBuglyUserIdJob", initBuglyUserIdJob, MAIN_PROCESS, false, 0L);
        // Each debug tool joins the first flow only when its boolean resource is true. BlockCanary
        // is the only one of the three limited to the main process.
        if (AppUtils.getBoolean(R.bool.STRICT_MODE_ENABLE)) {
            StrictModeJob strictModeJob = new StrictModeJob();
            initFlow.addInitJob(4, "strictModeJob", strictModeJob, null, false, 0L);
        }
        if (AppUtils.getBoolean(R.bool.LEAK_CANARY_ENABLE)) {
            LeakCanaryJob leakCanaryJob = new LeakCanaryJob();
            initFlow.addInitJob(4, "leakCanaryJob", leakCanaryJob, null, false, 0L);
        }
        if (AppUtils.getBoolean(R.bool.BLOCK_CANARY_ENABLE)) {
            BlockCanaryJob blockCanaryJob = new BlockCanaryJob();
            initFlow.addInitJob(4, "blockCanaryJob", blockCanaryJob, MAIN_PROCESS, false, 0L);
        }


        // Registered without an index; the activity flow below is registered with index 1.
        AppInitializer.setInitFlow(initFlow);

        // The WXRegisterJog constructor already looks up its service at this point, when the job
        // object is created.
        final IpListManagerJob ipListAutoUpdaterJob = new IpListManagerJob();

        final AuthServiceJob authServiceJob = new AuthServiceJob();
        final PushManagerJob pushManagerJob = new PushManagerJob();
        final MedalManagerJob medalManagerJob = new MedalManagerJob();
        final UserTrackJob userTrackJob = new UserTrackJob();
        final UmengShareJob umengShareJob = new UmengShareJob();
        final AppStartUserHabitJob appStartUserHabitJob = new AppStartUserHabitJob();
        final WXRegisterJog wxRegisterJog = new WXRegisterJog();

        final HttpClientManagerJob httpClientManagerJob = new HttpClientManagerJob();
        // step1Time closes a span that includes the channel bookkeeping, the vendor SDK starts and
        // the creation of the second flow's job objects, not only the first flow.
        long step1Time = System.currentTimeMillis();


        // Here umengShareJob and WXRegisterJog are the only jobs with a non-zero final argument
        // (200 and 400), and authServiceJob is the only one passing true.
        LifecycleInitFlow firstActivityInitFlow = new LifecycleInitFlow();
        firstActivityInitFlow.setName("Activity flow");
        firstActivityInitFlow.addInitJob(0, "ipListManagerJob", ipListAutoUpdaterJob, MAIN_PROCESS, false, 0L);
        firstActivityInitFlow.addInitJob(0, "authServiceJob", authServiceJob, MAIN_PROCESS, true, 0L);
        firstActivityInitFlow.addInitJob(0, "pushManagerJob", pushManagerJob, MAIN_PROCESS, false, 0L);
        firstActivityInitFlow.addInitJob(1, "medalManagerJob", medalManagerJob, MAIN_PROCESS, false, 0L);
        firstActivityInitFlow.addInitJob(1, "userTrackJob", userTrackJob, MAIN_PROCESS, false, 0L);
        firstActivityInitFlow.addInitJob(2, "umengShareJob", umengShareJob, MAIN_PROCESS, false, 200L);
        firstActivityInitFlow.addInitJob(2, "appStartUserHabitJob", appStartUserHabitJob, MAIN_PROCESS, false, 0L);
        firstActivityInitFlow.addInitJob(2, "WXRegisterJog", wxRegisterJog, MAIN_PROCESS, false, 400L);
        firstActivityInitFlow.addInitJob(3, "httpClientManagerJob", httpClientManagerJob, MAIN_PROCESS, false, 0L);

        AppInitializer.setInitFlow(firstActivityInitFlow, 1);
        long step2Time = System.currentTimeMillis();

        // Example: start = 1000, step1Time = 1012 and step2Time = 1015 log "create flow: 12ms;
        // create activity flow: 3ms;".
        LogHelper.d(TAG, "create flow: " + (step1Time - start) + "ms; create activity flow: " + (step2Time - step1Time)
                + "ms;");

    }

    /**
     * Reads the id from UserService rather than from the event. An empty id returns early and
     * leaves whatever id the crash reporter already holds.
     */
    public void onEvent(UserService.UserInfoChangeEvent event) {
        String currentUserId = UserService.getInstance().getCurrentUserId();
        LogHelper.d(TAG, "UserInfoChangeEvent ---> current user id: " + currentUserId);
        if (StringUtil.isEmpty(currentUserId)) {
            return;
        }
        CrashReport.setUserId(currentUserId);
    }

    /**
     * ExposureTracker is started in execute and torn down in onDestroy on the same singleton.
     */
    private static class ExposureTrackerJob implements ILifecycleInitJob {
        @Override
        public void onDestroy() {
            ExposureTracker.getInstance().destroy();
        }

        @Override
        public void execute() {
            ExposureTracker.getInstance().init();
        }
    }

    /**
     * Sets up Umeng for a phone device, with logging from UMENG_LOG_ENABLE and page tracking in
     * legacy manual mode. It then registers WeChat credentials from string resources for sharing.
     * onDestroy does nothing.
     */
    private static class UmengShareJob implements ILifecycleInitJob {
        @Override
        public void onDestroy() {

        }

        @Override
        public void execute() {
            UMConfigure.init(KaDaApplication.instance, UMConfigure.DEVICE_TYPE_PHONE, null);
            UMConfigure.setLogEnabled(AppUtils.getBoolean(R.bool.UMENG_LOG_ENABLE));
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
            //微信的配置
            PlatformConfig.setWeixin(AppUtils.getString(R.string.WX_APP_ID), AppUtils.getString(R.string.WX_APP_SECRET));
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        }
    }

    /**
     * The alarm service starts on every device, including the model that skips the Getui push
     * init.
     */
    private static class PushManagerJob implements ILifecycleInitJob {
        @Override
        public void onDestroy() {

        }

        @Override
        public void execute() {
            // Getui push is not started on model X130va
            if (!"X130va".equalsIgnoreCase(android.os.Build.MODEL)) {
                PushManager.getInstance().initialize(KaDaApplication.getInstance());
            }
            // the new-user pushes of res/raw/new_user_push, set as alarms
            AlarmService.start(KaDaApplication.getInstance());
        }
    }

    /**
     * Sets the app-start commit flag before tracking, records an app-start habit with key
     * "appstart" stamped with TimeUtil.currentTime, and logs the elapsed milliseconds.
     */
    private static class AppStartUserHabitJob implements IInitJob {
        @Override
        public void execute() {
            long start = System.currentTimeMillis();
            UserHabitService userHabitService = UserHabitService.getInstance();
            userHabitService.setIsAppStartCommit(true);
            userHabitService.track(UserHabitService.newUserHabit("app启动", "appstart", TimeUtil.currentTime()));
            LogHelper.d(TAG, "appStartUserHabitJob: " + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Increments the stored run count each time the first flow runs this job.
     */
    private static class SettingJob implements IInitJob {
        @Override
        public void execute() {
            Settings.getInstance().addRunTimes();
        }
    }

    /**
     * Installs BlockCanary with the project's BlockCanaryConfig and starts monitoring at once.
     */
    private static class BlockCanaryJob implements IInitJob {
        @Override
        public void execute() {
            BlockCanary.install(KaDaApplication.getInstance(), new BlockCanaryConfig()).start();
        }
    }

    private static class LeakCanaryJob implements IInitJob {
        @Override
        public void execute() {
            initLeakCanary();
        }

        /**
         * Returns early inside LeakCanary's own analyzer process, so the watcher is installed only
         * in other processes. The watcher is kept on application.refWatcher.
         */
        private void initLeakCanary() {
            KaDaApplication application = KaDaApplication.getInstance();
            if (LeakCanary.isInAnalyzerProcess(application)) {
                return;
            }
            application.refWatcher = LeakCanary.install(application);
        }
    }

    /**
     * Only a VM policy with every detection turned on is set; no thread policy is set here.
     */
    private static class StrictModeJob implements IInitJob {
        @Override
        public void execute() {
            StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder();
            vmBuilder.detectAll();
            StrictMode.setVmPolicy(vmBuilder.build());
        }
    }

    /**
     * Applies the same rule as onEvent once at startup: the crash-report user id is set only when
     * a non-empty current user id exists.
     */
    private static class InitBuglyUserIdJob implements IInitJob {
        @Override
        public void execute() {
            UserService userService = UserService.getInstance();

            String currentUserId = userService.getCurrentUserId();
            LogHelper.d(TAG, "current user id: " + currentUserId);
            if (StringUtil.isEmpty(currentUserId)) {
                return;
            }
            CrashReport.setUserId(currentUserId);
        }
    }

    private static class EventBusThrowExceptionWhenDebug implements IInitJob {
        @Override
        public void execute() {

        }
    }

    private static class BuglyJob implements IInitJob {
        @Override
        public void execute() {
            initBugLy();
        }

        /**
         * Beta autoInit and autoCheckUpgrade are cleared before Bugly.init, so the upgrade module
         * does not start or check for updates on its own.
         */
        private void initBugLy() {
            Beta.autoInit = false;
            Beta.autoCheckUpgrade = false;
            Context context = KaDaApplication.applicationContext();
            String packageName = context.getPackageName();
            String processName = AppUtils.getProcessName();

            BuglyStrategy strategy = new BuglyStrategy();
            // Uploads only from the process whose name equals the package name, or when the name
            // is unknown. Example: "com.caldevio.kada:pushservice" gives false.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            strategy.setAppVersion(AppUtils.getVersionName());

            // The third argument turns Bugly's debug mode off.
            Bugly.init(context, context.getString(R.string.BUGLY_APPID), false, strategy);
        }

    }

    private static class ImageLoaderJob implements IInitJob {

        @Override
        public void execute() {
            initImageLoader();
        }

        /**
         * The disk cache lives in an "images" folder under the app cache path and is created if
         * missing. Settings: 3 threads at priority 3 (NORM_PRIORITY 5 minus 2), LIFO so the newest
         * requests load first, and 100 * 1024 * 1024 = 104,857,600 bytes of disk cache.
         */
        private void initImageLoader() {
            String cachePath = Dirs.getCachePath(KaDaApplication.getInstance()) + File.separator + "images";
            FileUtils.makeDirIfNoExist(cachePath);
            File cacheDir = new File(cachePath);
            LogHelper.d(TAG, "imageLoader cache path: " + cacheDir.getPath());
            // 创建默认的ImageLoader配置参数
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(KaDaApplication.getInstance())
                    .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).diskCacheSize(100 * 1024 * 1024)
                    .tasksProcessingOrder(QueueProcessingType.LIFO);
            // If LruDiskCache cannot be created, the error is logged and the configuration is
            // built without this disk cache set.
            try {
                builder.diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 100 * 1024 * 1024));
            } catch (IOException e) {
                LogHelper.printStackTrace(e);
            }
            ImageLoaderConfiguration configuration = builder.build();

            // Initialize ImageLoader with configuration.
            ImageLoader.getInstance().init(configuration);
        }

    }

    private static class FrescoJob implements IInitJob {

        @Override
        public void execute() {
            initFresco();
        }

        /**
         * Starts Fresco with the project's default pipeline config. Verbose Fresco logging is
         * turned on only when FRESCO_LOG_ENABLE is true.
         */
        private void initFresco() {
            Fresco.initialize(KaDaApplication.getInstance(), ImagePipelineConfigUtils.getDefaultImagePipelineConfig(KaDaApplication.getInstance()));

            if (AppUtils.getBoolean(R.bool.FRESCO_LOG_ENABLE)) {
                FLog.setMinimumLoggingLevel(FLog.VERBOSE);
            }

        }
    }

    private static class TalkingDataJob implements IInitJob {

        @Override
        public void execute() {
            initTalkingData();
        }

        /**
         * LOG_ON is set before TCAgent.init so the debug flag is in place when the agent starts.
         * Uncaught-exception reporting is turned on after init.
         */
        private void initTalkingData() {
            TCAgent.LOG_ON = AppUtils.getBoolean(R.bool.TALKINGDATA_ENABLE_DEBUG);
            TCAgent.init(KaDaApplication.getInstance());
            TCAgent.setReportUncaughtExceptions(true);
        }

    }

    private static class ClientJob implements IInitJob {
        @Override
        public void execute() {
            // Looks up the "client" service and initializes it with the application.
            Client client = (Client) ServiceProxyFactory.getProxy().getService("client");
            client.initialize(KaDaApplication.getInstance());
        }
    }

    private static class UserTrackJob implements ILifecycleInitJob {
        @Override
        public void execute() {
            // Looks up the "user_track" service and initializes it. onDestroy does nothing.
            UserTrack userTrack = (UserTrack) ServiceProxyFactory.getProxy().getService("user_track");
            userTrack.initialize();
        }

        @Override
        public void onDestroy() {

        }
    }

    private static class MedalManagerJob implements ILifecycleInitJob {
        @Override
        public void execute() {
            // Looks up the "medal_manager" service and initializes it. onDestroy does nothing.
            MedalManager medalManager = (MedalManager) ServiceProxyFactory.getProxy().getService("medal_manager");
            medalManager.initialize();
        }

        @Override
        public void onDestroy() {

        }
    }

    private static class AuthServiceJob implements IInitJob {
        @Override
        public void execute() {
            // initialize is called before authorize(true) on the same service instance.
            AuthService authService = (AuthService) ServiceProxyFactory.getProxy().getService("auth_service");
            authService.initialize();
            authService.authorize(true);
        }
    }

    /**
     * Does nothing in execute. Its only work is destroying the shared HTTP client manager in
     * onDestroy, and it sits alone in the last group of the activity flow.
     */
    private static class HttpClientManagerJob implements ILifecycleInitJob {
        @Override
        public void onDestroy() {
            HttpClientManager httpClientManager = (HttpClientManager) ServiceProxyFactory.getProxy().getService("http_client_manager");
            httpClientManager.destroy();
        }

        @Override
        public void execute() {

        }
    }

    private static class IpListManagerJob implements ILifecycleInitJob {
        @Override
        public void execute() {
            // Registers the network receiver first, then picks an available IP from what is
            // already known, then requests a fresh list. onDestroy looks up the same key again and
            // destroys the manager.
            IpListManager ipListManager = (IpListManager) ServiceProxyFactory.getProxy().getService("ip_list_manager");
            ipListManager.registerNetworkReceiver();
            ipListManager.selectAvailableIp();
            ipListManager.requestIpList();
        }

        @Override
        public void onDestroy() {
            IpListManager ipListManager = (IpListManager) ServiceProxyFactory.getProxy().getService("ip_list_manager");
            ipListManager.destroy();
        }
    }

    private static class UserServiceJob implements IInitJob {
        @Override
        public void execute() {
            UserService userService = UserService.getInstance();
            userService.initialize();
        }
    }

    private static class CrashHandlerJob implements IInitJob {
        @Override
        public void execute() {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(KaDaApplication.getInstance());
        }
    }

    private static class WXRegisterJog implements ILifecycleInitJob {

        /**
         * Holds the service fetched when prepareInitJob creates this job, before the flow runs.
         */
        WChatManager wChatManager;

        WXRegisterJog() {
            wChatManager = (WChatManager) ServiceProxyFactory.getProxy().getService("w_chat_manager");
        }

        @Override
        public void execute() {
            wChatManager.register();
        }

        @Override
        public void onDestroy() {
            // Unregisters first, then detaches.
            wChatManager.unregister();
            wChatManager.detach();
        }
    }

    private static class ConnectivityUtilJob implements IInitJob {
        @Override
        public void execute() {
            ConnectivityUtil connectivityUtil = (ConnectivityUtil) ServiceProxyFactory.getProxy().getService("connectivity_util");
            // Each connectivity change is forwarded as a ConnectivityChangedEvent carrying the
            // availability and Wi-Fi flags.
            connectivityUtil.initialize(KaDaApplication.getInstance(), new ConnectivityUtil.ConnectivityListener() {

                @Override
                public void handleStateChanged(boolean isAvailable, boolean isWiFiConnected) {
                    ConnectivityChangedEvent.fireEvent(isAvailable, isWiFiConnected);
                }

            });
        }
    }

    private static class CookieUtilJob implements IInitJob {
        @Override
        public void execute() {
            // Fetching the service is enough to create it
            ServiceProxyFactory.getProxy().getService("cookie_util");
        }
    }

    private static class LocalDisplayJob implements IInitJob {
        @Override
        public void execute() {
            LocalDisplay.init(KaDaApplication.getInstance());
            // Big images are used when the screen height is at least 1024 pixels. Example: 1280
            // gives true and 800 gives false.
            KaDaApplication.USE_BIG_IMAGE = LocalDisplay.screenHeightPixels() >= 1024;
        }
    }

    private static class DeviceIdJob implements IInitJob {
        @Override
        public void execute() {
            // Stores the string form of the UUID from DeviceUUIDFactory in the static DEVICE_ID.
            KaDaApplication.DEVICE_ID = new DeviceUUIDFactory(KaDaApplication.getInstance()).getDeviceUUID().toString();
        }
    }

    private static class PrefsManagerJob implements IInitJob {

        @Override
        public void execute() {
            long start = System.currentTimeMillis();
            PrefsManager prefsManager = (PrefsManager) ServiceProxyFactory.getProxy().getService(
                    "pres_manager");
            // A user counts as new when "Kada_DeviceID" is missing (null default) or empty, since
            // TextUtils.isEmpty is true for both. This job is in group 1, before deviceIdJob in
            // group 2. It also fills the static version name and device model.
            KaDaApplication.IS_NEW_USER = TextUtils.isEmpty(prefsManager.getString("Kada_DeviceID", null));
            KaDaApplication.APP_VERSION = AppUtils.getVersionName();
            KaDaApplication.PHONE_TYPE = android.os.Build.MODEL;
            LogHelper.d("InitHelper", "prefsManagerJob： " + (System.currentTimeMillis() - start) + "ms");
        }

    }

}
