package com.caldevio.kada.main.manager;

import android.content.Context;
import android.content.Intent;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.api.UserAPI;
import com.caldevio.kada.dialog.CustomDialogManager;
import com.caldevio.kada.dialog.DialogFactory;
import com.caldevio.kada.main.model.AccountUnifyInfo;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.ToastUtils;
import com.caldevio.logger.LogHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The "w_chat_manager" service: the app's WeChat OpenSDK handle. It registers the app with
 * WeChat, sends auth requests, and hands the responses that come back through wxapi.WXEntryActivity
 * on: the activity fires them as events tagged with {@link #getTag()}, and the answer to a bind
 * request binds the WeChat account to the signed-in user.
 */
public class WChatManager {

    private static final String TAG = "WChatManager";

    public static final String APP_ID = AppUtils.getString(R.string.WX_APP_ID);

    private static final String TAG_BIND = "bind";

    /**
     * Tag of a login request; the login screen takes the WeixinLoginEvent carrying it.
     */
    public static final String TAG_LOGIN = "login";

    public IWXAPI WXAPI = WXAPIFactory.createWXAPI(KaDaApplication.getInstance(), APP_ID, false);

    /**
     * Id of the latest request; only a response carrying it is handled.
     */
    private String transaction;
    /**
     * What the latest request was sent for.
     */
    private String tag;
    /**
     * The screen that asked for the bind; it shows the progress and the result.
     */
    private Context bindContext;
    private StrongReference<DefaultCallback> bindReference;

    public void register() {
        try {
            WXAPI.registerApp(APP_ID);
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    public void unregister() {
        try {
            WXAPI.unregisterApp();
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
    }

    public void detach() {
        try {
            WXAPI.detach();
        } catch (Throwable e) {
            LogHelper.printStackTrace(e);
        }
        clearBind();
    }

    public String getTransaction() {
        return transaction;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Asks WeChat to authorise this app, so the returned code can bind the WeChat account to the
     * signed-in user.
     */
    public void wxBind(Context context) {
        if (context == null) {
            return;
        }
        if (!WXAPI.isWXAppInstalled()) {
            ToastUtils.showToast(R.string.uninstall_wx);
            return;
        }
        clearBind();
        bindContext = context;
        sendAuth(TAG_BIND);
    }

    /**
     * Asks WeChat to authorise this app for a login; the answer comes back as a WeixinLoginEvent
     * tagged {@link #TAG_LOGIN}.
     */
    public void wxLogin() {
        if (!WXAPI.isWXAppInstalled()) {
            ToastUtils.showToast(R.string.uninstall_wx);
            return;
        }
        clearBind();
        sendAuth(TAG_LOGIN);
    }

    private void sendAuth(String requestTag) {
        tag = requestTag;
        transaction = requestTag + System.currentTimeMillis();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = transaction;
        req.transaction = transaction;
        WXAPI.sendReq(req);
    }

    /**
     * Passes WeChat's callback intent to the handler; an answer to this manager's bind request is
     * then also sent to the server.
     */
    public void handleIntent(Intent intent, final IWXAPIEventHandler eventHandler) {
        WXAPI.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                eventHandler.onReq(baseReq);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                // The tag is read first: the handler sees it before anything is cleared.
                boolean isBind = TAG_BIND.equals(tag) && baseResp.transaction != null
                        && baseResp.transaction.equals(transaction);
                eventHandler.onResp(baseResp);
                if (isBind) {
                    onBindResp(baseResp);
                }
            }
        });
    }

    private void onBindResp(BaseResp baseResp) {
        final Context context = bindContext;
        if (context == null) {
            return;
        }
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK || baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            clearBind();
            return;
        }
        String code = ((SendAuth.Resp) baseResp).code;
        final CustomDialogManager dialogManager = DialogFactory.getCustomDialogManager();
        dialogManager.showDialog(context);
        if (bindReference == null) {
            bindReference = new StrongReference<>();
        }
        bindReference.set(new DefaultCallback<List<AccountUnifyInfo>>() {
            @Override
            public void onDataReceived(final List<AccountUnifyInfo> data) {
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dialogManager.dismissDialog(context);
                        // Accounts already holding this WeChat are a conflict to resolve; none
                        // means the bind is done.
                        if (data != null && data.size() > 0) {
                            ActivityUtil.nextBindingConflictActivity(context, new ArrayList<>(data));
                        } else {
                            ActivityUtil.nextBindingSuccessActivity(context, false);
                        }
                        clearBind();
                    }
                });
            }

            @Override
            public void onException(int errorCode, final String errorMessage) {
                KaDaApplication.mainLooperHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dialogManager.dismissDialog(context);
                        onException(errorMessage);
                        clearBind();
                    }
                });
            }
        });
        UserAPI.validateWechat(UserService.getInstance().getUserAccountType(), code, bindReference);
    }

    private void clearBind() {
        bindContext = null;
        if (bindReference != null) {
            bindReference.clear();
            bindReference = null;
        }
    }
}
