/*
 * Bridges a JavaScript-enabled web view to the app. Each annotated public method takes its
 * arguments as strings, usually a JSON object in args[0], and returns an ActionResult whose text
 * is the immediate answer, or null when any answer comes later or not at all. Later answers are
 * pushed through the AsyncBridgeManager service under the action's name. They come from share
 * completion listeners or from EventBus onEvent handlers for login, payment, connectivity and URL
 * events. Work that touches dialogs, activities or the story player is mostly deferred through a
 * SafeHandler or runOnUiThread. The controller holds the host Activity and web view and registers
 * with EventBus when built, so destroy must be called to unregister it and to release the handler
 * and the pay manager.
 */
package com.caldevio.kada.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.CoinService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.CookieUtil;
import com.caldevio.kada.coin.event.NewTaskReceiveEvent;
import com.caldevio.kada.dialog.ConfirmDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.jsbridge.model.BaseJsBridgeResultInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeBatteryLevelInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeCheckInterfaceResultInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeClipBoardParamInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeInterfaceParamInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeInvitationParamInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeLoginActionResultInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeLoginStatusResultInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeNetworkTypeResultInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeOpenLoginParamInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeOrderPayParamInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeOrderPayResultInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeShareResultInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeSubscribeIdsParamInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeSystemResultInfo;
import com.caldevio.kada.jsbridge.model.JsBridgeUserInfoResultInfo;
import com.caldevio.kada.main.event.BookSubscribeStatusEvent;
import com.caldevio.kada.main.event.ConnectivityChangedEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.GetTryReadBookIdEvent;
import com.caldevio.kada.main.event.JsBridgeShareInfoEvent;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.LoginStatusForJsBridgeEvent;
import com.caldevio.kada.main.event.LogoutEvent;
import com.caldevio.kada.main.event.PayResultEvent;
import com.caldevio.kada.main.event.SubscribeSuccessEvent;
import com.caldevio.kada.main.manager.DialogActivityManager;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.kada.main.ui.activity.LoginOrRegisterActivity;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.ui.dialog.ConfirmDialog;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.LocalSubscribeUtil;
import com.caldevio.kada.main.utils.NetworkStatusUtil;
import com.caldevio.kada.main.utils.SafeHandler;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.medal.MedalDetailVO;
import com.caldevio.kada.module.pay.PayManager;
import com.caldevio.kada.module.pay.controller.BasePayController;
import com.caldevio.kada.module.recharge.InvitationImageDataManager;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;
import com.caldevio.kada.record.view.PublishSuccessDialog;
import com.caldevio.kada.share.ShareProvider;
import com.caldevio.kada.widget.CollectionSubscribeView;
import com.caldevio.logger.LogHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsBridgeController extends BaseController {


    /**
     * Passed as the extra argument to LoginOrRegisterActivity.startActivity by openLoginPanel when
     * the page sends skipUserGuide equal to 1.
     */
    public static final String TYPE_SKIP_GUIDE = "TYPE_SKIP_GUIDE";
    /**
     * Bridge protocol version that getVersionCode sends to the page as the string "2".
     */
    public static final int VersionCode = 2;
    protected Activity mContext;
    protected JsBridgeWebView mWebView;
    /**
     * Created in the constructor and destroyed in destroy. Most actions that show dialogs or start
     * activities post their work here instead of running it inside the bridge call.
     */
    private SafeHandler mHandler;

    /**
     * Registering with EventBus here is what makes the onEvent methods below receive login,
     * payment, connectivity and URL events. The registration lasts until destroy unregisters it.
     */
    public JsBridgeController(Activity context, final JsBridgeWebView webView) {
        this.mContext = context;
        this.mWebView = webView;
        mGson = new Gson();
        setJavaScriptEnabled();
        EventBus.getDefault().register(this);
        mHandler = new SafeHandler();
    }


    /**
     * EventBus keeps registered subscribers referenced, so destroy must run when the host goes
     * away. Otherwise this controller and its Activity keep receiving events. PayManager is
     * released with the same Activity that orderPay used to obtain a pay controller.
     */
    @Override
    public void destroy() {
        super.destroy();
        EventBus.getDefault().unregister(this);
        if (mHandler != null) {
            mHandler.destroy();
        }
        PayManager.destroy(mContext);
    }

    /**
     * A null web view is skipped silently, so a controller built without one still registers for
     * events but never enables JavaScript.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setJavaScriptEnabled() {
        if (mWebView == null) {
            return;
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Shared Gson used by most parsers and by every JSON result serialized here. share,
     * shareConfig, userBehavior, playCoin, playMedal and sharePoster build their own Gson instead.
     */
    private Gson mGson;

    /**
     * 避免同一次登录重复回调 navigateToLoginController
     */
    boolean isReloaded = false;
    /**
     * URL last reported by a WebviewLoadUrlEvent. It is null until the first such event, and
     * navigateToLoginController passes it to RedirectHelper along with the login JSON.
     */
    private String url;

    /**
     * Answers synchronously with the text of VersionCode, whatever the arguments are.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult getVersionCode(String... args) {
        return new ActionResult(String.valueOf(VersionCode));
    }

    /**
     * Fixed JSON that names only the platform. Device model and OS details are sent by getRDI and
     * getSystemInfo instead.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult getDeviceInfo(String... args) {
        return new ActionResult("{\"sys\": \"android\"}");
    }

    /**
     * Always answers "1", so a page receiving any answer can tell it runs inside the client.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult isClientOpen(String... args) {
        return new ActionResult("1");
    }

    /**
     * Answers "1" or "0" from UserService.isLogining. checkLoginStatus gives the same fact wrapped
     * in a JSON result.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult isLoggedIn(String... args) {
        if (UserService.getInstance().isLogining()) {
            return new ActionResult("1");
        } else {
            return new ActionResult("0");
        }
    }

    /**
     * Passes through the string UserService returns for the current user. Logged-out callers get
     * the literal "{}" instead.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult getCurrentUserInfo(String... args) {
        if (UserService.getInstance().isLogining()) {
            String currentUserInfo = UserService.getInstance().getCurrentUserInfo();
            return new ActionResult(currentUserInfo);
        } else {
            return new ActionResult("{}");
        }
    }

    /**
     * Answers in two stages. A parsable share object returns null at once, and the outcome is
     * posted later under "share" as "1" or "0" from the ShareProvider listener. Empty arguments, a
     * parse exception or a null parse result answer "0" immediately.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult share(String... args) {
        if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            String sParam = args[0];
            try {
                final ShareProvider.JsBridgeShareVO shareVO = new Gson().fromJson(sParam, new TypeToken<ShareProvider.JsBridgeShareVO>() {
                }.getType());
                if (shareVO != null) {
                    if (mContext != null) {
                        // ShareProvider.share is started on the Activity's UI thread because the
                        // bridge call is not assumed to run there.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareProvider.share(mContext, shareVO, new ShareProvider.Listener() {
                                    @Override
                                    public void onComplete(boolean isSuccess, SHARE_MEDIA media) {
                                        AsyncBridgeManager asyncBridgeManager = (AsyncBridgeManager) ServiceProxyFactory.getProxy().getService("async_bridge_manager");
                                        asyncBridgeManager.post("share", isSuccess ? new ActionResult("1") : new ActionResult("0"), true);
                                    }
                                });
                            }
                        });
                    }
                    // Returned whenever the share object parsed, even when mContext is null. In
                    // that case nothing is ever posted under "share".
                    return null;
                }
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
        }
        return new ActionResult("0");
    }

    /**
     * Shares nothing itself. The parsed share object goes out in a JsBridgeShareInfoEvent on
     * EventBus for whichever subscriber shows the share entry. Success returns null, and any
     * failure answers "0".
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult shareConfig(String... args) {
        if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            String sParam = args[0];
            try {
                final ShareProvider.JsBridgeShareVO shareVO = new Gson().fromJson(sParam, new TypeToken<ShareProvider.JsBridgeShareVO>() {
                }.getType());
                if (shareVO != null) {
                    JsBridgeShareInfoEvent event = new JsBridgeShareInfoEvent();
                    event.setShareVO(shareVO);
                    EventBus.getDefault().post(event);
                    return null;
                }
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
        }
        return new ActionResult("0");
    }

    /**
     * 解析试读书籍信息并通过 GetTryReadBookIdEvent 发出
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult commitTalentPlanBookId(String... args) {
        // The JSON must hold int values under bookId, version and issueId. JSONObject.getInt
        // throws when a key is missing or not numeric, which lands in the catch and answers "0".
        // For example, {"bookId":12,"version":3,"issueId":7} posts an event carrying 12, 3 and 7.
        if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            String sParam = args[0];
            try {
                JSONObject object = new JSONObject(sParam);
                int bookId = object.getInt("bookId");
                int version = object.getInt("version");
                int issueId = object.getInt("issueId");
                // A bookId of zero or below posts nothing and answers "0", even though version and
                // issueId parsed.
                if (bookId > 0) {
                    GetTryReadBookIdEvent event = new GetTryReadBookIdEvent();
                    event.setBookId(bookId);
                    event.setVersion(version);
                    event.setIssueId(issueId);
                    EventBus.getDefault().post(event);
                    return null;
                }
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
        }
        return new ActionResult("0");
    }

    /**
     * Clearing isReloaded here re-arms onEvent(LoginEvent), so the next login posts exactly one
     * "navigateToLoginController" answer. The method itself returns null because that answer
     * arrives only after login.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult navigateToLoginController(String... args) {
        isReloaded = false;
        if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            String jsonArgs = args[0];
            RedirectHelper.redirect("kada://openlogin?json=" + jsonArgs, url);
        } else {
            RedirectHelper.redirect("kada://openlogin?");
        }
        return null;
    }

    /**
     * Builds semicolon-separated key=value pairs, for example "DT=<device model>;SV=<OS
     * release>;AV=<app version>", with no trailing semicolon after AV.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult getRDI(String... args) {
        StringBuilder result = new StringBuilder();
        result.append("DT=").append(Build.MODEL).append(";");
        result.append("SV=").append(Build.VERSION.RELEASE).append(";");
        result.append("AV=").append(KaDaApplication.APP_VERSION);
        return new ActionResult(result.toString());
    }

    /**
     * Arguments are ignored. Playback is released only if the story player is currently playing,
     * and the answer is always the empty string.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult stopStoryPlay(String... args) {
        stopListenPlay();
        return new ActionResult("");
    }

    /**
     * Parse errors are swallowed without logging, and the answer is always the empty string, so
     * the page cannot tell whether anything was tracked.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult userBehavior(String... args) {
        if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            String sParam = args[0];
            try {
                UserBehavior behavior = new Gson().fromJson(sParam, new TypeToken<UserBehavior>() {
                }.getType());

                if (behavior != null) {
                    // The behavior's info and name become a user-habit record stamped with the
                    // current time.
                    UserHabitService.getInstance().track(UserHabitService.newUserHabit(behavior.getInfo(), behavior.getName(), TimeUtil.currentTime()));
                }
            } catch (Exception e) {

            }
        }
        return new ActionResult("");
    }
    /**
     * Shows a PublishSuccessDialog unless the Activity is null or already finishing, since showing
     * a dialog on a finishing Activity is not possible. Arguments are ignored.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult isJoinHint(String... args) {
        if (mContext != null && !mContext.isFinishing()){
            PublishSuccessDialog publishSuccessDialog=new PublishSuccessDialog(mContext);
            publishSuccessDialog.show();
        }
        return new ActionResult("");
    }
    /**
     * Ignores the reported play state and info and only stops native story playback, exactly like
     * stopStoryPlay.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult h5AudioPlayStateAndInfo(String... args) {
        stopListenPlay();
        return new ActionResult("");

    }
    /**
     * Asks the coin service to fetch account info again. The answer is the empty string whether or
     * not that fetch succeeds.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult refreshCoin(String... args) {
        CoinService coinService = (CoinService) ServiceProxyFactory.getProxy().getService("coin_service");
        coinService.achieveAccountInfo();
        return new ActionResult("");
    }

    /**
     * Parsing and storing the ids run later inside the posted runnable, while
     * SubscribeSuccessEvent is fired right after posting. The event is therefore not ordered after
     * the store.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult refreshStorySubscribeList(final String... args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
                    try {
                        String subscribeParam = args[0];
                        JsBridgeSubscribeIdsParamInfo subscribeIdsInfo = mGson.fromJson(subscribeParam, JsBridgeSubscribeIdsParamInfo.class);
                        // Only a non-empty subscribeIds list is stored. Missing, empty or
                        // unparsable input stores nothing, but the event below still fires.
                        if (subscribeIdsInfo != null && subscribeIdsInfo.subscribeIds != null && subscribeIdsInfo.subscribeIds.size() > 0) {
                            LocalSubscribeUtil.addStorySubscribeIdList(subscribeIdsInfo.subscribeIds);
                        }
                    } catch (Exception e) {
                        LogHelper.printStackTrace(e);
                    }
                }
            }
        });
        // Fired on every call with id 0L, whatever ids were sent.
        EventCenter.fireEvent(new SubscribeSuccessEvent(0L));
        return new ActionResult("");
    }

    /**
     * Same flow as refreshStorySubscribeList, except that ids go to the book subscribe list and
     * BookSubscribeStatusEvent is fired.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult refreshBookSubscribeList(final String... args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
                    try {
                        String subscribeParam = args[0];
                        JsBridgeSubscribeIdsParamInfo subscribeIdsInfo = mGson.fromJson(subscribeParam, JsBridgeSubscribeIdsParamInfo.class);
                        if (subscribeIdsInfo != null && subscribeIdsInfo.subscribeIds != null && subscribeIdsInfo.subscribeIds.size() > 0) {
                            LocalSubscribeUtil.addBookSubscribeIdList(subscribeIdsInfo.subscribeIds);
                        }
                    } catch (Exception e) {
                        LogHelper.printStackTrace(e);
                    }
                }
            }
        });
        EventCenter.fireEvent(new BookSubscribeStatusEvent());
        return new ActionResult("");
    }

    /**
     * Asks the medal manager to play medals it already holds as newly granted. Arguments are
     * ignored.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult playNewMedal(String... args) {
        MedalManager medalManager = (MedalManager) ServiceProxyFactory.getProxy().getService("medal_manager");
        medalManager.triggerNewGrantedMedals();
        return new ActionResult("");
    }

    /**
     * Copies args[0] verbatim, unlike setClipBoard, which expects JSON with a data field. Empty
     * input leaves the clipboard untouched, and the answer is always empty.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult h5CopyToPasteBoard(String... args) {
        if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            String arg = args[0];
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(arg);
        }
        return new ActionResult("");
    }

    /**
     * Finishes the hosting Activity, which closes the page together with its web view.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult popViewController(String... args) {
        if (mContext != null) {
            mContext.finish();
        }
        return new ActionResult("");
    }

    /**
     * Answers the pending navigateToLoginController call with "1" once per login. For example, one
     * navigateToLoginController followed by two LoginEvents posts one answer, because the first
     * event sets isReloaded and the second returns early.
     */
    public void onEvent(LoginEvent event) {
        if (isReloaded) {
            return;
        }
        isReloaded = true;
        AsyncBridgeManager asyncBridgeManager = (AsyncBridgeManager) ServiceProxyFactory.getProxy().getService("async_bridge_manager");
        asyncBridgeManager.post("navigateToLoginController", new ActionResult("1"), true);

    }

    /**
     * Overwrites url on every event, so navigateToLoginController always sends the most recently
     * reported page.
     */
    public void onEvent(WebviewLoadUrlEvent event) {
        url = event.getUrl();

    }

    // 用于获取当前浏览器链接
    public static class WebviewLoadUrlEvent {
        String url;

        public WebviewLoadUrlEvent(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }


    /**
     * Reports which bridge names exist as public fields of JsBridgeMethodName. For example,
     * {"apiList":["a","b"]} yields checkResult {"a":true,"b":false} with msg "canIUse:ok" if only
     * a is such a field.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult canIUse(String... args) {
        JsBridgeCheckInterfaceResultInfo resultInfo = new JsBridgeCheckInterfaceResultInfo();
        Map<String, Boolean> checkResult = new HashMap<>();
        if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            try {
                JsBridgeInterfaceParamInfo paramInfo = mGson.fromJson(args[0], new TypeToken<JsBridgeInterfaceParamInfo>() {
                }.getType());
                Class c = null;
                try {
                    // Looked up by its fully qualified name, so renaming or moving
                    // JsBridgeMethodName changes the outcome of every check.
                    c = Class.forName("com.caldevio.kada.jsbridge.JsBridgeMethodName");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < paramInfo.apiList.size(); i++) {
                    String key = paramInfo.apiList.get(i);
                    try {
                        // getField matches public fields only, inherited ones included, and is
                        // case-sensitive. A name with no such field throws NoSuchFieldException
                        // and is recorded as false.
                        Field field = c.getField(key);
                        if (field != null) {
                            checkResult.put(key, true);
                        }
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        checkResult.put(key, false);
                    }
                }
                resultInfo.checkResult = checkResult;
                resultInfo.msg = "canIUse:ok";
            } catch (Exception e) {
                // Any other failure, such as malformed JSON or a missing apiList, reports "Invalid
                // argument" and sends no checkResult.
                resultInfo.msg = "Invalid argument";
            }
        } else {
            resultInfo.msg = "Invalid argument";
        }
        return new ActionResult(mGson.toJson(resultInfo));
    }

    /**
     * Expects JSON such as {"data":"text"} and copies its data field. The answer is a JSON result
     * whose msg is "setClipBoard:ok" or, on empty or malformed input, "Invalid argument".
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult setClipBoard(String... args) {
        BaseJsBridgeResultInfo resultInfo = new BaseJsBridgeResultInfo();
        if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            try {
                JsBridgeClipBoardParamInfo paramInfo = mGson.fromJson(args[0], new TypeToken<JsBridgeClipBoardParamInfo>() {
                }.getType());
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(paramInfo.data);
                resultInfo.msg = "setClipBoard:ok";
            } catch (Exception e) {
                resultInfo.msg = "Invalid argument";
            }
        } else {
            resultInfo.msg = "Invalid argument";
        }
        return new ActionResult(mGson.toJson(resultInfo));
    }

    /**
     * Status bar height is measured, but navigateBarHeight is the fixed value LocalDisplay.dp2px
     * returns for 50, not a reading of any on-screen bar.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult getSystemInfo(String... args) {
        JsBridgeSystemResultInfo resultInfo = new JsBridgeSystemResultInfo();
        resultInfo.msg = "getSystemInfo:ok";
        resultInfo.brand = Build.BRAND;
        resultInfo.model = Build.MODEL;
        resultInfo.statusBarHeight = LocalDisplay.getStatusBarHeight();
        resultInfo.navigateBarHeight = LocalDisplay.dp2px(50);
        return new ActionResult(mGson.toJson(resultInfo));
    }

    /**
     * BATTERY_PROPERTY_CAPACITY is a percentage from 0 to 100. Before API 21 the value stays -1
     * while msg still says ok, so the page must treat -1 as unknown.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult getBatteryLevel(String... args) {
        JsBridgeBatteryLevelInfo resultInfo = new JsBridgeBatteryLevelInfo();
        int batteryLevel = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager bm = (BatteryManager) KaDaApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        resultInfo.msg = "getBatteryLevel:ok";
        resultInfo.batteryLevel = batteryLevel;
        return new ActionResult(mGson.toJson(resultInfo));
    }

    @ActionAnnotation(isAsyn = false)
    public ActionResult getNetworkType(String... args) {
        JsBridgeNetworkTypeResultInfo resultInfo = new JsBridgeNetworkTypeResultInfo();
        resultInfo.msg = "getNetworkType:ok";
        int networkType = NetworkStatusUtil.getNetworkType(KaDaApplication.getInstance());
        // Maps the codes from NetworkStatusUtil to bridge codes: 3 to 0, 4 to 1, 6 to 2, and every
        // other code to -1. onEvent(ConnectivityChangedEvent) repeats this table, so the two must
        // be changed together.
        switch (networkType) {
            case 3:
                resultInfo.networkType = 0;
                break;
            case 4:
                resultInfo.networkType = 1;
                break;
            case 6:
                resultInfo.networkType = 2;
                break;
            default:
                resultInfo.networkType = -1;
                break;
        }
        return new ActionResult(mGson.toJson(resultInfo));
    }

    /**
     * Same login fact as isLoggedIn, sent as JSON with loginStatus 1 or 0.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult checkLoginStatus(String... args) {
        JsBridgeLoginStatusResultInfo resultInfo = new JsBridgeLoginStatusResultInfo();
        resultInfo.msg = "checkLoginStatus:ok";
        resultInfo.loginStatus = UserService.getInstance().isLogining() ? 1 : 0;
        return new ActionResult(mGson.toJson(resultInfo));
    }

    /**
     * With no user info, only an empty result object is serialized, without msg or any user
     * fields.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult getUserInfo(String... args) {
        JsBridgeUserInfoResultInfo resultInfo = new JsBridgeUserInfoResultInfo();
        UserDetail.UserInfo userInfo = UserService.getInstance().getUserInfo();
        if (userInfo != null) {
            resultInfo.msg = "getUserInfo:ok";
            resultInfo.birthDay = UserService.getInstance().currentUserBirthday();
            resultInfo.avatarUrl = userInfo.getHeadUrl();
            resultInfo.level = userInfo.getLevel();
            // The user id string is parsed to an int for the result, so it must be a decimal
            // number within int range.
            resultInfo.userId = Integer.parseInt(userInfo.getUserId());
            resultInfo.nickName = userInfo.getNick();
            // Gender "f" becomes 2 and "m" becomes 1, ignoring case. Empty or any other text
            // becomes 0.
            String gStr = userInfo.getGender();
            int g = 0;
            if (!TextUtils.isEmpty(gStr)) {
                if (gStr.equalsIgnoreCase("f")) {
                    g = 2;
                } else if (gStr.equalsIgnoreCase("m")) {
                    g = 1;
                }
            }
            resultInfo.gender = g;
        }
        return new ActionResult(mGson.toJson(resultInfo));
    }

    /**
     * Returns null in every case. The login result reaches the page later under "openLoginPanel"
     * from onEvent(LoginStatusForJsBridgeEvent). An already logged-in user gets only a toast.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult openLoginPanel(String... args) {
        if (UserService.getInstance().isLogining()) {
            ToastUtils.showToast("您已经是登录用户");
        } else {
            if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
                try {
                    JsBridgeOpenLoginParamInfo paramInfo = mGson.fromJson(args[0], JsBridgeOpenLoginParamInfo.class);
                    // A null parse result starts no activity and shows no toast. A parse exception
                    // is logged the same way.
                    if (paramInfo != null) {
                        if (paramInfo.skipUserGuide == 1) {
                            LoginOrRegisterActivity.startActivity(mContext, TYPE_SKIP_GUIDE);
                        } else {
                            LoginOrRegisterActivity.startActivity(mContext);
                        }
                    }
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
            } else {
                LoginOrRegisterActivity.startActivity(mContext);
            }
        }
        return null;
    }

    /**
     * Sends the login outcome for a pending openLoginPanel call, together with the current user
     * cookie from the cookie_util service, so the page can pick up the session.
     */
    public void onEvent(LoginStatusForJsBridgeEvent event) {
        JsBridgeLoginActionResultInfo resultInfo = new JsBridgeLoginActionResultInfo();
        resultInfo.msg = "openLoginPanel:ok";
        resultInfo.loginStatus = event.loginStatus;
        String userCookie = ((CookieUtil) ServiceProxyFactory.getProxy().getService("cookie_util")).getUserCookie();
        resultInfo.cookies = userCookie;
        AsyncBridgeManager asyncBridgeManager = (AsyncBridgeManager) ServiceProxyFactory.getProxy().getService("async_bridge_manager");
        asyncBridgeManager.post("openLoginPanel", new ActionResult(mGson.toJson(resultInfo)), true);
    }

    /**
     * Returns an immediate answer only when parsing throws. Otherwise it returns null, and the
     * share outcome is posted later under "openSharePanel", with shareStatus 1 or 0 and a shareTo
     * code.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult openSharePanel(String... args) {
        final JsBridgeShareResultInfo shareResultInfo = new JsBridgeShareResultInfo();
        if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
            try {
                final ShareProvider.JsBridgeShareVO paramInfo = mGson.fromJson(args[0], ShareProvider.JsBridgeShareVO.class);
                if (paramInfo != null && mContext != null) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShareProvider.share(mContext, paramInfo, new ShareProvider.Listener() {
                                @Override
                                public void onComplete(boolean isSuccess, SHARE_MEDIA media) {
                                    shareResultInfo.msg = "openSharePanel:ok";
                                    shareResultInfo.shareStatus = isSuccess ? 1 : 0;
                                    // QQ maps to 4, QZONE to 5, WEIXIN to 2 and WEIXIN_CIRCLE to
                                    // 3. Any other media leaves shareTo as the result object
                                    // initialised it.
                                    switch (media) {
                                        case QQ:
                                            shareResultInfo.shareTo = 4;
                                            break;
                                        case QZONE:
                                            shareResultInfo.shareTo = 5;
                                            break;
                                        case WEIXIN:
                                            shareResultInfo.shareTo = 2;
                                            break;
                                        case WEIXIN_CIRCLE:
                                            shareResultInfo.shareTo = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                    AsyncBridgeManager asyncBridgeManager = (AsyncBridgeManager) ServiceProxyFactory.getProxy().getService("async_bridge_manager");
                                    asyncBridgeManager.post("openSharePanel", new ActionResult(mGson.toJson(shareResultInfo)), true);
                                }
                            });
                        }
                    });


                }
            } catch (Exception e) {
                shareResultInfo.msg = "Invalid argument";
                return new ActionResult(mGson.toJson(shareResultInfo));
            }
        }
        // Also reached on empty arguments or a null parse result, in which case the page never
        // gets an openSharePanel answer.
        return null;
    }


    /**
     * Pushes the new network type to the page under "onNetworkStatusChange", with no msg set. It
     * passes false as the last argument to post, unlike the other handlers here.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        JsBridgeNetworkTypeResultInfo resultInfo = new JsBridgeNetworkTypeResultInfo();
        int networkType = NetworkStatusUtil.getNetworkType(KaDaApplication.getInstance());
        switch (networkType) {
            case 3:
                resultInfo.networkType = 0;
                break;
            case 4:
                resultInfo.networkType = 1;
                break;
            case 6:
                resultInfo.networkType = 2;
                break;
            default:
                resultInfo.networkType = -1;
                break;
        }
        AsyncBridgeManager asyncBridgeManager = (AsyncBridgeManager) ServiceProxyFactory.getProxy().getService("async_bridge_manager");
        asyncBridgeManager.post("onNetworkStatusChange", new ActionResult(mGson.toJson(resultInfo)), false);
    }

    /**
     * Expects {"coin":n} and returns null at once. The coin dialog is shown later from the
     * handler, and only for n above zero.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult playCoin(final String... args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
                    String sParam = args[0];
                    PlayCoinBean playCoinBean = new Gson().fromJson(sParam, PlayCoinBean.class);
                    int coinNum = playCoinBean.getCoin();
                    LogHelper.d("Morgan", "coinNum=" + coinNum);
                    // Zero, negative or absent coin values skip the dialog. A missing field parses
                    // as 0.
                    if (coinNum <= 0) {
                        return;
                    }
                    DialogActivityManager dialogActivityManager = DialogActivityManager.getInstance();
                    dialogActivityManager.showDialog(dialogActivityManager.getCoinDialogIntent(String.valueOf(coinNum)));
                }
            }
        });
        return null;
    }

    /**
     * Gson target for playCoin; only the coin field is read.
     */
    private class PlayCoinBean implements Serializable {
        int coin;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }
    }

    /**
     * Checks run in order on the handler. A logged-out user is sent to login. A user whose account
     * type is not above zero gets the conflict dialog instead. Only the remaining users are
     * tracked and handed to the binding call.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult bindWeChat(String... args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!UserService.getInstance().isLogining()) {
                    LoginOrRegisterActivity.startActivity(mContext, "", false);
                    return;
                }
                // When this returns false, binding is not resumed after the dialog closes, so the
                // page must call bindWeChat again.
                if (!checkAccountTypeBeforeBind()) {
                    return;
                }
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "setting_binding_weixin", TimeUtil.currentTime()));
                WChatManager iwxapi = (WChatManager) ServiceProxyFactory.getProxy().getService("w_chat_manager");
                iwxapi.wxBind(mContext);
            }
        });
        return null;
    }

    /**
     * Returns true straight away for an account type above zero. Otherwise it shows the confirm
     * dialog and returns false before the user answers, so its return value never reflects the
     * choice.
     */
    private boolean checkAccountTypeBeforeBind() {
        if(UserService.getInstance().getUserAccountType() > 0)
            return true;
        final ConfirmDialogManager confirmDialogManager = DialogFactory.getConfirmDialogManager();
        confirmDialogManager.showDialog(mContext, R.string.dialog_check_account_type_conflict, R.string.dialog_check_account_type_conflict_no, R.string.dialog_check_account_type_conflict_yes,
                false, new ConfirmDialog.OnConfirmDialogListener() {
                    @Override
                    public void onCancel() {
                        confirmDialogManager.dismissDialog(mContext);
                    }
                    @Override
                    public void onConfirm() {
                        confirmDialogManager.dismissDialog(mContext);
                        // Confirming logs out, switches to the tourist database, announces
                        // LogoutEvent and opens login, in that order. Any exception from these
                        // steps is logged, which skips the steps after it.
                        try {
                            UserService.getInstance().logout();
                            DatabaseManager.getInstance().switchTouristDatabase();
                            EventBus.getDefault().post(new LogoutEvent());
                            LoginOrRegisterActivity.startActivity(mContext, "", true);
                        } catch (Exception e) {
                            LogHelper.printStackTrace(e);
                        }
                    }
                });
        return false;
    }

    /**
     * Ignores arguments and opens the external chat app from the handler. The answer is null, so
     * the page gets no result.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult openWeChatClient(String... args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityUtil.openWeChatApp(mContext);
            }
        });
        return null;
    }

    /**
     * Only fires NewTaskReceiveEvent through EventCenter from the handler. Arguments are ignored
     * and no answer is sent.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult receiveReward(String... args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                EventCenter.fireEvent(new NewTaskReceiveEvent());
            }
        });
        return null;
    }

    /**
     * Parses a MedalDetailVO from args[0] and shows it in the medal dialog. Empty arguments do
     * nothing.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult playMedal(final String... args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
                    String sParam = args[0];
                    MedalDetailVO medal = new Gson().fromJson(sParam, MedalDetailVO.class);
                    DialogActivityManager dialogActivityManager = DialogActivityManager.getInstance();
                    dialogActivityManager.showDialog(dialogActivityManager.getMedalDialogIntent(medal, false, false));
                }
            }
        });
        return null;
    }

    /**
     * Expects JSON holding image, activityId and title. The image data is stored in the
     * invitation_image_data_manager service before the invitation activity starts with the
     * activityId and title.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult sharePoster(final String... args) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
                    String sParam = args[0];
                    JsBridgeInvitationParamInfo invitationImageData = new Gson().fromJson(sParam, JsBridgeInvitationParamInfo.class);
                    if (TextUtils.isEmpty(sParam)) {
                        return;
                    }
                    // A missing or empty title is replaced by the empty string, so the activity
                    // never receives a null title.
                    if (TextUtils.isEmpty(invitationImageData.title)) {
                        invitationImageData.title = "";
                    }
                    InvitationImageDataManager invitationImageDataManager = (InvitationImageDataManager) ServiceProxyFactory.getProxy().getService("invitation_image_data_manager");
                    invitationImageDataManager.setImageBase64Data(invitationImageData.image);
                    ActivityUtil.nextRedPacketInvitationActivity(mContext, invitationImageData.activityId, invitationImageData.title);
                }
            }
        });
        return null;
    }

    /**
     * Shows a ChildrenLockDialog first, and only a correct answer parses the order and creates it.
     * The pay result reaches the page later under "orderPay" from onEvent(PayResultEvent). Empty
     * arguments do nothing and still return null.
     */
    @ActionAnnotation(isAsyn = false)
    public ActionResult orderPay(final String... args) {
        if (args != null && args.length > 0 && !TextUtils.isEmpty(args[0])) {
             try {
                 mHandler.post(new Runnable() {
                     @Override
                     public void run() {
                         // The flag is cleared before the dialog is built and set only once it
                         // actually shows, so it is true only while this lock dialog is on screen.
                         CollectionSubscribeView.isSubscribeShowLockDialog = false;
                         ChildrenLockDialog childrenDialog = new ChildrenLockDialog(mContext);
                         childrenDialog.setCallback(new ChildrenDialogCallback() {
                             @Override
                             public void onAnswerRight() {
                                 // Parsing waits until the lock question is answered correctly. A
                                 // dismissal or wrong answer creates no order and posts nothing
                                 // here.
                                 JsBridgeOrderPayParamInfo paramInfo = mGson.fromJson(args[0], JsBridgeOrderPayParamInfo.class);
                                 if (paramInfo == null) {
                                     return;
                                 }
                                 BasePayController payController = PayManager.getPayController(mContext);
                                 if (payController != null) {
                                     // The order is built from the page's collectId and type. No
                                     // order is made if PayManager has no controller for this
                                     // Activity.
                                     payController.createOrder(BasePayController.getOrderParamMap(paramInfo.collectId, paramInfo.type));
                                 }
                             }
                             @Override
                             public void onDirectDismiss() {
                             }
                         });
                         childrenDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                             @Override
                             public void onShow(DialogInterface dialog) {
                                 CollectionSubscribeView.isSubscribeShowLockDialog = true;
                             }
                         });
                         childrenDialog.show();
                     }
                 });
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Wraps the payment outcome as msg "orderPay:ok" with the event's payStatus and posts it to
     * the page under "orderPay".
     */
    public void onEvent(PayResultEvent event) {
        JsBridgeOrderPayResultInfo resultInfo = new JsBridgeOrderPayResultInfo();
        resultInfo.msg = "orderPay:ok";
        resultInfo.payStatus = event.payStatus;
        AsyncBridgeManager asyncBridgeManager = (AsyncBridgeManager) ServiceProxyFactory.getProxy().getService("async_bridge_manager");
        asyncBridgeManager.post("orderPay", new ActionResult(mGson.toJson(resultInfo)), true);

    }

    /**
     * Release is called only while the player reports it is playing, so a stopped or paused player
     * is left as it is.
     */
    private void stopListenPlay() {
        if (!StoryPlayerManager.getInstance().isPlaying()) {
            return;
        }
        StoryPlayerManager.getInstance().release();
    }
}
