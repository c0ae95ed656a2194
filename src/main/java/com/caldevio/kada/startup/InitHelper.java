/*
 * Builds the app's start-up work as two job flows and hands them to AppLifecycle: an
 * application-wide InitFlow, and a DestroyFlow stored in slot 1 whose jobs may also have a destroy
 * step. Each job is a small nested class that sets up one library or service, most of them through
 * objects looked up in ProxyRegistry by a string key. Jobs are grouped by numbered stage, so user
 * setup and the crash reporter's user id come after the preference, device-id and database jobs.
 * An InitHelper instance also listens on the default EventBus, so that a refreshed login updates
 * the crash reporter's user id.
 */
package com.caldevio.kada.startup;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.caldevio.android.init.AppLifecycle;
import com.caldevio.android.init.DestroyFlow;
import com.caldevio.android.init.DestroyableInitAction;
import com.caldevio.android.init.InitAction;
import com.caldevio.android.init.InitCondition;
import com.caldevio.android.init.InitFlow;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.UpdateManager;
import com.caldevio.core.database.DbManager;
import com.caldevio.core.service.AwardService;
import com.caldevio.core.service.LaunchAdService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserManager;
import com.caldevio.kada.AppClient;
import com.caldevio.kada.BlockCanaryConfig;
import com.caldevio.kada.CrashHandler;
import com.caldevio.kada.ImagePipelineConfigFactory;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.controller.WeixinLogin;
import com.caldevio.kada.main.events.FlagEvent;
import com.caldevio.kada.main.settings.AppSettings;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.DeviceUtils;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.NetworkMonitor;
import com.caldevio.kada.main.utils.PrefsCache;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.logging.LogHelper;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.io.File;

public class InitHelper {
    private static final String TAG = "InitHelper";
    private static final String MAIN_PROCESS_NAME = "com.caldevio.kada";
    private static final String PUSH_PROCESS_NAME = "com.caldevio.kada:pushservice";

    /**
     * Accepts a process whose name is unknown (null) or equals the main package name. For example,
     * "com.caldevio.kada:pushservice" is rejected, so any job given this filter is confined to the
     * main process.
     */
    private static final InitCondition MAIN_PROCESS_FILTER = new InitCondition() {
        @Override public boolean accepts(String processName) {
            return processName == null || MAIN_PROCESS_NAME.equals(processName);
        }
    };

    private static final InitCondition PUSH_PROCESS_FILTER = new InitCondition() {
        @Override public boolean accepts(String processName) {
            return processName == null || PUSH_PROCESS_NAME.equals(processName);
        }
    };

    public InitHelper() {
        // Registering with EventBus is what delivers UserManager.UserInfoRefreshed posts to
        // onEvent below, because EventBus looks for methods named onEvent.
        EventBus.getDefault().register(this);
    }

    /**
    * 初始化app数据，工作分配到InitFlow类中，按序加载，有依赖
    * 有些工作需要放在activity或fragment范围内运行，可以配置成DestroyableInitAction
    */
    public void initJobs() {
        // The start time and startupFlowBuiltTime split the debug log at the end into the cost of
        // building each flow. Only construction is timed here; the jobs themselves run elsewhere.
        long startTime = System.currentTimeMillis();

        InitAction crashHandlerJob = new CrashHandlerJob();
        InitAction bugLyJob = new BugLyJob();
        InitAction prefsManagerJob = new PrefsManagerJob();
        InitAction frescoJob = new FrescoJob();
        InitAction imageLoaderJob = new ImageLoaderJob();
        InitAction cookieUtilJob = new CookieUtilJob();
        InitAction deviceIdJob = new DeviceIdJob();
        InitAction databaseManagerInitJob = new DatabaseManagerInitJob();
        InitAction userServiceJob = new UserServiceJob();
        InitAction localDisplayJob = new LocalDisplayJob();
        InitAction clientJob = new ClientJob();
        InitAction settingJob = new SettingJob();
        InitAction talkingDataJob = new TalkingDataJob();
        InitAction connectivityUtilJob = new ConnectivityUtilJob();
        InitAction initBuglyUserIdJob = new InitBuglyUserIdJob();

        // The first addJob argument groups jobs into numbered stages (0 to 4), which matches the
        // ordered, dependent loading described above. The last argument is 0 for every job in this
        // flow.
        InitFlow flow = new InitFlow();
        // The crash handler and Bugly jobs sit at stage 0 with a null condition, so unlike most
        // jobs they are not limited by MAIN_PROCESS_FILTER.
        flow.addJob(0, "crashHandlerJob", crashHandlerJob, null, false, 0);
        flow.addJob(0, "bugLyJob", bugLyJob, null, false, 0);
        // Only prefsManagerJob, cookieUtilJob, deviceIdJob and userServiceJob pass true for the
        // boolean argument in this flow.
        flow.addJob(1, "prefsManagerJob", prefsManagerJob, MAIN_PROCESS_FILTER, true, 0);
        flow.addJob(1, "frescoJob", frescoJob, MAIN_PROCESS_FILTER, false, 0);
        flow.addJob(1, "imageLoaderJob", imageLoaderJob, MAIN_PROCESS_FILTER, false, 0);
        flow.addJob(2, "cookieUtilJob", cookieUtilJob, MAIN_PROCESS_FILTER, true, 0);
        flow.addJob(2, "deviceIdJob", deviceIdJob, MAIN_PROCESS_FILTER, true, 0);
        flow.addJob(2, "databaseManagerInitJob", databaseManagerInitJob, MAIN_PROCESS_FILTER, false, 0);
        // userServiceJob is at stage 3, one stage after the database and device-id jobs at stage
        // 2.
        flow.addJob(3, "userServiceJob", userServiceJob, MAIN_PROCESS_FILTER, true, 0);
        flow.addJob(3, "localDisplayJob", localDisplayJob, MAIN_PROCESS_FILTER, false, 0);
        flow.addJob(4, "clientJob", clientJob, MAIN_PROCESS_FILTER, false, 0);
        flow.addJob(4, "settingJob", settingJob, MAIN_PROCESS_FILTER, false, 0);
        flow.addJob(4, "talkingDataJob", talkingDataJob, MAIN_PROCESS_FILTER, false, 0);
        flow.addJob(4, "connectivityUtilJob", connectivityUtilJob, MAIN_PROCESS_FILTER, false, 0);
        // This job is at stage 4, after userServiceJob has initialized UserManager at stage 3, so
        // it reads the user code once UserManager is initialized.
        flow.addJob(4, "initBuglyUserIdJob", initBuglyUserIdJob, MAIN_PROCESS_FILTER, false, 0);

        // The debugging tools are added only when their boolean resource is true. StrictMode and
        // LeakCanary get a null condition, while BlockCanary is limited to the main process.
        if (KaDaApplication.getInstance().getResources().getBoolean(R.bool.STRICT_MODE_ENABLE)) {
            InitAction strictModeJob = new StrictModeJob();
            flow.addJob(4, "strictModeJob", strictModeJob, null, false, 0);
        }

        if (KaDaApplication.getInstance().getResources().getBoolean(R.bool.LEAK_CANARY_ENABLE)) {
            InitAction leakCanaryJob = new LeakCanaryJob();
            flow.addJob(4, "leakCanaryJob", leakCanaryJob, null, false, 0);
        }

        if (KaDaApplication.getInstance().getResources().getBoolean(R.bool.BLOCK_CANARY_ENABLE)) {
            InitAction blockCanaryJob = new BlockCanaryJob();
            flow.addJob(4, "blockCanaryJob", blockCanaryJob, MAIN_PROCESS_FILTER, false, 0);
        }

        // The start-up flow is handed over here, before the activity-scoped flow is built.
        AppLifecycle.setFlow(flow);

        // authServiceJob and appStartUserHabitJob are plain InitActions, so they have no destroy
        // step even though they run in the destroyable flow.
        InitAction authServiceJob = new AuthServiceJob();
        DestroyableInitAction pushManagerJob = new PushManagerJob();
        DestroyableInitAction medalManagerJob = new MedalManagerJob();
        DestroyableInitAction userTrackJob = new UserTrackJob();
        DestroyableInitAction localServiceJob = new LocalServiceJob();
        DestroyableInitAction umengShareJob = new UmengShareJob();
        DestroyableInitAction updateManagerJob = new UpdateManagerJob();
        DestroyableInitAction wxRegisterJob = new WXRegisterJob();
        InitAction appStartUserHabitJob = new AppStartUserHabitJob();

        long startupFlowBuiltTime = System.currentTimeMillis();

        // Named "Activity flow": according to the note above, jobs that run within an activity or
        // fragment scope go here as DestroyableInitActions.
        DestroyFlow destroyFlow = new DestroyFlow();
        destroyFlow.setFlowName("Activity flow");
        // Within this flow, only authServiceJob passes true for the boolean argument.
        destroyFlow.addJob(0, "authServiceJob", authServiceJob, MAIN_PROCESS_FILTER, true, 0);
        destroyFlow.addJob(0, "pushManagerJob", pushManagerJob, MAIN_PROCESS_FILTER, false, 0);
        destroyFlow.addJob(1, "medalManagerJob", medalManagerJob, MAIN_PROCESS_FILTER, false, 0);
        destroyFlow.addJob(1, "userTrackJob", userTrackJob, MAIN_PROCESS_FILTER, false, 0);
        destroyFlow.addJob(2, "localServiceJob", localServiceJob, MAIN_PROCESS_FILTER, false, 0);
        // In this flow only the share, update and WeChat jobs carry a nonzero last argument (200,
        // 300 and 400). Every other job passes 0.
        destroyFlow.addJob(2, "umengShareJob", umengShareJob, MAIN_PROCESS_FILTER, false, 200);
        destroyFlow.addJob(2, "updateManagerJob", updateManagerJob, MAIN_PROCESS_FILTER, false, 300);
        destroyFlow.addJob(2, "appStartUserHabitJob", appStartUserHabitJob, MAIN_PROCESS_FILTER, false, 0);
        destroyFlow.addJob(2, "WXRegisterJog", wxRegisterJob, MAIN_PROCESS_FILTER, false, 400);

        // The destroyable flow is stored in slot 1, separately from the flow passed to setFlow.
        AppLifecycle.setFlowForSlot(destroyFlow, 1);

        long endTime = System.currentTimeMillis();

        StringBuilder sb = new StringBuilder();
        // For example, with startTime 1000, startupFlowBuiltTime 1004 and endTime 1006, the log
        // reads "create flow: 4ms; create activity flow: 2ms;".
        sb.append("create flow: ").append(startupFlowBuiltTime - startTime).append("ms; ");
        sb.append("create activity flow: ").append(endTime - startupFlowBuiltTime).append("ms;");
        LogHelper.debug(TAG, sb.toString());
    }

    /**
     * Repeats the InitBuglyUserIdJob logic whenever user info is refreshed. A null or empty user
     * code leaves the reporter's previous user id unchanged.
     */
    public void onEvent(UserManager.UserInfoRefreshed event) {
        String currentUserId = UserManager.getInstance().getUserCode();
        LogHelper.debug(TAG, "UserInfoChangeEvent ---> current user id: " + currentUserId);
        if (!StringUtils.isEmpty(currentUserId)) {
            CrashReport.setUserId(currentUserId);
        }
    }

    private static class UmengShareJob implements DestroyableInitAction {

        @Override
        public void run() {
            //デフォルトでオンになっているページの計測機能を無効にします
            MobclickAgent.openActivityDurationTrack(false);
            // The WeChat id and secret come from string resources. The share API instance is
            // obtained only after all three platforms are configured.
            PlatformConfig.setWeixin(AppUtils.getString(R.string.WX_APP_ID), AppUtils.getString(R.string.WX_APP_SECRET));
            PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

            UMShareAPI.get(KaDaApplication.getInstance());
        }

        @Override
        public void destroy() {

        }
    }

    private static class PushManagerJob implements DestroyableInitAction {
        @Override public void run() {
            // X130va 机型不初始化个推
            if(!"X130va".equalsIgnoreCase(Build.MODEL)) {
                PushManager.getInstance().initialize(KaDaApplication.getInstance());
            }
        }

        @Override
        public void destroy() {

        }
    }

    private static class UpdateManagerJob implements DestroyableInitAction {
        @Override
        public void run() {
            // The "update_manager" key must map to an UpdateManager; otherwise the cast throws
            // ClassCastException, and a null lookup fails on the next call.
            UpdateManager updateManager = (UpdateManager) ProxyRegistry.getDefault().getProxy(
                    "update_manager");
            updateManager.loadPrefs();
        }

        @Override
        public void destroy() {

        }
    }

    private static class LocalServiceJob implements DestroyableInitAction {
        @Override public void run() {
            // The same "daily_update_service" proxy is looked up again in destroy, so initialize
            // and recycle act on whatever the registry holds under that key at each moment.
            LaunchAdService service = (LaunchAdService) ProxyRegistry.getDefault().getProxy(
                    "daily_update_service");
            service.initialize();
        }

        @Override public void destroy() {
            LaunchAdService service = (LaunchAdService) ProxyRegistry.getDefault().getProxy(
                    "daily_update_service");
            service.recycle();
        }
    }

    private static class AppStartUserHabitJob implements InitAction {
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            // The app-start commit flag is set before the "appstart" habit record is tracked. The
            // elapsed time of both calls is logged.
            UserHabitService.getInstance().setIsAppStartCommit(true);
            UserHabitService.getInstance().track(UserHabitService.newUserHabit("app启动","appstart", TrackingUtils.getTimestamp()));
            LogHelper.debug(TAG, "appStartUserHabitJob: " + (System.currentTimeMillis() - start));
        }
    }

    private static class SettingJob implements InitAction {
        @Override public void run() {
            AppSettings.getInstance().load();
        }
    }

    private static class BlockCanaryJob implements InitAction {
        @Override public void run() {
            // The block monitor is installed with the app's own BlockCanaryConfig and started in
            // the same chain.
            com.github.moduth.blockcanary.BlockCanary.install(KaDaApplication.getInstance(), new BlockCanaryConfig()).start();
        }
    }

    private static class LeakCanaryJob implements InitAction {
        @Override public void run() {
            installLeakCanary();
        }

        private void installLeakCanary() {
            KaDaApplication application = KaDaApplication.getInstance();
            // 分析进程中不安装
            if (com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(application)) {
                return;
            }
            application.refWatcher = com.squareup.leakcanary.LeakCanary.install(application);
        }
    }

    private static class StrictModeJob implements InitAction {
        @Override public void run() {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // detectAll enables every VM-policy check the platform offers. No penalty is set on
            // the builder, so the platform's default penalty applies.
            builder.detectAll();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    private static class InitBuglyUserIdJob implements InitAction {
        @Override
        public void run() {
            // The user code is read from UserManager, which userServiceJob initializes one stage
            // earlier.
            String currentUserId = UserManager.getInstance().getUserCode();
            LogHelper.debug(TAG, "current user id: " + currentUserId);
            if (!StringUtils.isEmpty(currentUserId)) {
                CrashReport.setUserId(currentUserId);
            }
        }
    }

    private static class BugLyJob implements InitAction {
        @Override
        public void run() {
            initCrashReport();
        }

        private void initCrashReport() {
            Context context = KaDaApplication.getAppContext();
            // 获取当前包名
            String packageName = context.getPackageName();
            // 获取当前进程名
            String processName = AppUtils.getProcessName();
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            // Uploads are enabled only when the process name is unknown or equals the package
            // name. A ":pushservice" process therefore does not upload.
            strategy.setUploadProcess(processName == null || processName.equals(packageName));
            // The reported version is the app version name, the same value PrefsManagerJob stores
            // in APP_VERSION.
            strategy.setAppVersion(AppUtils.getVersionName());

            CrashReport.initCrashReport(context, strategy);
        }
    }

    private static class ImageLoaderJob implements InitAction {
        @Override
        public void run() {
            initImageLoader();
        }

        private void initImageLoader() {
            // The cache goes in an "images" folder under the storage path, and the folder is
            // created before the File object is made and used.
            String cachePath = FileUtils.getStoragePath(KaDaApplication.getInstance()) + File.separator + "images";
            FileUtils.makeDirs(cachePath);
            File cacheDir = new File(cachePath);
            LogHelper.debug(TAG, "imageLoader cache path: " + cacheDir.getPath());
            // 100 * 1024 * 1024 = 104857600 bytes, or 100 MB. LIFO processing serves the most
            // recently queued image requests first.
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(KaDaApplication.getInstance())
                    .threadPoolSize(3).threadPriority(3).diskCacheSize(100 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO);
            try {
                // If the LRU disk cache cannot be created, the IOException is only logged, and
                // init still runs without this explicit cache.
                builder.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir,
                        new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 100 * 1024 * 1024));
            } catch (java.io.IOException e) {
                LogHelper.logException(e);
            }
            ImageLoader.getInstance().init(builder.build());
        }
    }

    private static class FrescoJob implements InitAction {
        @Override
        public void run() {
            initFresco();
        }

        private void initFresco() {
            // The pipeline config is built from the same application instance that is passed to
            // Fresco.
            Fresco.initialize(KaDaApplication.getInstance(), ImagePipelineConfigFactory.createImagePipelineConfig(KaDaApplication.getInstance()));
        }
    }

    private static class TalkingDataJob implements InitAction {
        @Override
        public void run() {
            // LOG_ON is set from a resource before init, so the SDK's logging setting is in place
            // when init runs.
            TCAgent.LOG_ON = KaDaApplication.getInstance().getResources().getBoolean(R.bool.TALKINGDATA_ENABLE_DEBUG);
            TCAgent.init(KaDaApplication.getInstance());
            TCAgent.setReportUncaughtExceptions(true);
        }
    }

    private static class ClientJob implements InitAction {
        @Override
        public void run() {
            // The "client" proxy is initialized with the application instance. It runs at stage 4,
            // after preferences, device id and users are set up.
            AppClient client = (AppClient) ProxyRegistry.getDefault().getProxy("client");
            client.init(KaDaApplication.getInstance());
        }
    }

    private static class UserTrackJob implements DestroyableInitAction {
        @Override public void run() {
            UserTrack track = (UserTrack) ProxyRegistry.getDefault().getProxy("user_track");
            track.register();
        }

        @Override public void destroy() {

        }
    }

    private static class MedalManagerJob implements DestroyableInitAction {
        @Override public void run() {
            MedalManager tracker = (MedalManager) ProxyRegistry.getDefault().getProxy(
                    "medal_manager");
            // start is called on the "medal_manager" proxy. The empty destroy means nothing is
            // stopped when the flow is torn down.
            tracker.start();
        }

        @Override public void destroy() {

        }
    }

    private static class AuthServiceJob implements InitAction {
        @Override public void run() {
            AwardService authService = (AwardService) ProxyRegistry.getDefault().getProxy(
                    "auth_service");
            // initialize is called before requestAward(true) on the same "auth_service" proxy.
            authService.initialize();
            authService.requestAward(true);
        }
    }

    private static class UserServiceJob implements InitAction {
        @Override
        public void run() {
            UserManager.getInstance().initialize();
        }
    }

    private static class CrashHandlerJob implements InitAction {
        @Override
        public void run() {
            CrashHandler.getInstance().init(KaDaApplication.getInstance());
        }
    }

    private static class WXRegisterJob implements DestroyableInitAction {
        WeixinLogin wChatManager;

        public WXRegisterJob() {
            // The proxy is looked up when the job is constructed, which happens inside initJobs,
            // not when run is called. So "w_chat_manager" must already be registered by then.
            wChatManager = (WeixinLogin) ProxyRegistry.getDefault().getProxy("w_chat_manager");
        }

        @Override
        public void run() {
            wChatManager.register();
        }

        @Override
        public void destroy() {
            // Teardown unregisters first and then detaches the same WeixinLogin that run
            // registered.
            wChatManager.unregister();
            wChatManager.detach();
        }
    }

    private static class ConnectivityUtilJob implements InitAction {
        @Override public void run() {
            NetworkMonitor monitor = (NetworkMonitor) ProxyRegistry.getDefault().getProxy(
                    "connectivity_util");
            // Each connectivity change is forwarded to FlagEvent.postFlags with the Wi-Fi flag and
            // the general network flag, in that order.
            monitor.start(KaDaApplication.getInstance(), new NetworkMonitor.ConnectivityListener() {
                @Override public void onConnectivityChanged(boolean isWIFIConnected,
                                                            boolean isNetworkConnected) {
                    FlagEvent.postFlags(isWIFIConnected, isNetworkConnected);
                }
            });
        }
    }

    private static class CookieUtilJob implements InitAction {
        @Override public void run() {
            // 只需获取一次代理对象
            ProxyRegistry.getDefault().getProxy("cookie_util");
        }
    }

    private static class LocalDisplayJob implements InitAction {
        @Override public void run() {
            DensityUtils.init(KaDaApplication.getInstance());
            // init must run first because screenWidth is read from DensityUtils. For example, a
            // width of 1080 sets USE_BIG_IMAGE to true, and 720 sets it to false.
            KaDaApplication.USE_BIG_IMAGE = DensityUtils.screenWidth >= 1024;
        }
    }

    private static class DatabaseManagerInitJob implements InitAction {
        @Override public void run() {
            // The instance is requested only for what getInstance does on first use, and the
            // result is not kept.
            DbManager.getInstance();
        }
    }

    private static class DeviceIdJob implements InitAction {
        @Override
        public void run() {
            DeviceUtils deviceUtils = new DeviceUtils(KaDaApplication.getInstance());
            // The device id is stored as a string in a static field on KaDaApplication for use
            // elsewhere.
            KaDaApplication.DEVICE_ID = deviceUtils.getDeviceId2().toString();
        }
    }

    private static class PrefsManagerJob implements InitAction {
        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            //<editor-fold desc="prefs">
            PrefsCache prefs = (PrefsCache)ProxyRegistry.getDefault().getProxy(
                    "pres_manager");
            // The user counts as new when the "Kada_DeviceID" preference is missing or empty. With
            // a null default, an absent key gives true.
            KaDaApplication.IS_NEW_USER = TextUtils.isEmpty(prefs.getString("Kada_DeviceID", null));
            KaDaApplication.APP_VERSION = AppUtils.getVersionName();
            // appName is filled with the device model string, not an application label.
            KaDaApplication.appName = Build.MODEL;
            LogHelper.debug(TAG, "prefsManagerJob： " + (System.currentTimeMillis() - startTime) + "ms");
            //</editor-fold>
        }
    }
}
