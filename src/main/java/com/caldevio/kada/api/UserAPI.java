/*
 * Static helpers for the user account requests: login by password, SMS code, WeChat or Huawei
 * identity, logout, registration, password reset, profile updates, account lookup and merging,
 * reading-model scores and habit uploads. Most methods subclass API.UrlAPI anonymously, overriding
 * buildArgs to add request parameters to whatever super.buildArgs() returns and
 * parseResponseJsonData to turn the JSON text into a model with Gson, then pass a handler to get.
 * Methods taking an API.ResponseHandler hand it straight to get. Those taking a
 * StrongReference<DefaultCallback> wrap it in a handler that forwards onSuccess to onDataReceived
 * and onFailure to onException. commitUserHabit and uploadPhoto only build and return the request
 * object, and parse failures are logged and give a null result instead of throwing.
 */
package com.caldevio.kada.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.manager.WChatManager;
import com.caldevio.kada.main.model.AccountUnifyInfo;
import com.caldevio.kada.main.model.CapabilityModelInfo;
import com.caldevio.kada.main.model.CodeLoginOrRegisterInfo;
import com.caldevio.kada.main.model.HWLoginInfo;
import com.caldevio.kada.main.model.PhoneLoginInfo;
import com.caldevio.kada.main.model.UserAccountInfo;
import com.caldevio.kada.main.model.UserRegisterModel;
import com.caldevio.logger.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own: every public method is static, and the only shared inputs are
 * KaDaApplication.DEVICE_ID and WChatManager.APP_ID, which are read inside buildArgs rather than
 * when the public method is called.
 */
public class UserAPI {

    /**
     * 个人中心的个人信息和仓库信息
     */
    public static void getUserDetailInfo(API.ResponseHandler<UserDetail> handler) {
        // buildArgs is not overridden, so this request carries only the arguments UrlAPI supplies
        // by itself.
        new API.UrlAPI<UserDetail>("user", "getUserDetail.json") {
            @Override
            public UserDetail parseResponseJsonData(String jsonData) {
                UserDetail userDetail = null;
                try {
                    // Gson returns null for a null or empty body, and a malformed body is caught
                    // below, so the result is either a UserDetail or null and never an exception.
                    userDetail = new Gson().fromJson(jsonData,
                            new TypeToken<UserDetail>() {
                            }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return userDetail;
            }
        }.get(handler);
    }

    /**
     * Builds the habit upload but does not call get on it; the returned raw UrlAPI is sent
     * whenever the caller chooses. The third constructor argument is passed through unchanged.
     */
    public static API.UrlAPI commitUserHabit(final List<TrackingHelper.UserHabitInfo> habits) {
        return new API.UrlAPI("habit", "commitUserHabit.json", true) {
            @Override
            protected Map<String, String> buildArgs() {
                // Starts from a fresh ParamsMap rather than super.buildArgs(), so nothing the base
                // class would return is merged into these arguments.
                final API.ParamsMap<String, String> args = new API.ParamsMap<String, String>();
                // A null or empty list sends no habits key at all, not an empty JSON array. For
                // example, a list of two habit objects becomes one JSON array string with two
                // elements under the single key habits.
                if (habits != null && habits.size() > 0) {
                    args.put("habits", new Gson().toJson(habits));
                }
                return args;
            }
        };
    }

    /**
     * global login entrance
     */
    public static void doLogin(final String name, final String password, final StrongReference<DefaultCallback> strongReference) {
        // Without a callback holder there is nobody to notify, so the request is never built or
        // sent.
        if (strongReference == null) {
            return;
        }
        new API.UrlAPI<PhoneLoginInfo>("user", "login.json") {

            @Override
            protected Map<String, String> buildArgs() {
                // Base arguments come first and the login fields are written over them, so a base
                // entry with the same key, such as deviceId, is replaced by the value put here.
                Map<String, String> args = super.buildArgs();
                // super.buildArgs() may return null, so a new HashMap stands in for it before any
                // field is added. Every later buildArgs that calls super uses this same fallback.
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("loginName", name);
                args.put("password", password);
                // DEVICE_ID is read when the arguments are built, so a value assigned after
                // doLogin is called but before buildArgs runs is the one sent.
                args.put("deviceId", KaDaApplication.DEVICE_ID);
                return args;
            }

            @Override
            public PhoneLoginInfo parseResponseJsonData(String jsonData) {
                PhoneLoginInfo info = null;
                try {
                    // A malformed body is logged and gives a null PhoneLoginInfo rather than an
                    // exception.
                    info = new Gson().fromJson(jsonData, new TypeToken<PhoneLoginInfo>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(new API.ResponseHandler<PhoneLoginInfo>() {

            @Override
            public void onSuccess(PhoneLoginInfo info) {
                if (strongReference == null) {
                    return;
                }
                // The callback is taken with getAndClear; when that returns null the result is
                // dropped without any notice to the caller.
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    // The parsed model is passed on unchanged, so it may be null after a parse
                    // failure even though this is the success path.
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    // Server failures keep both the return code and the reason for the caller.
                    callback.onException(retCode, reason);
                }
            }
        });
    }

    /**
     * user login out
     */
    public static void doLoginOut(final String name, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // Logout parses nothing: the response text itself becomes the result.
        new API.UrlAPI<String>("user", "logout.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("loginName", name);
                // Only the login name and the device id are sent; no password is part of the
                // logout request.
                args.put("deviceId", KaDaApplication.DEVICE_ID);
                return args;
            }

            @Override
            public String parseResponseJsonData(String jsonData) {
                return jsonData;
            }
        }.get(new API.ResponseHandler() {

            // The handler is a raw ResponseHandler, so info arrives typed as Object; given the
            // parser above, it is the unchanged response string.
            @Override
            public void onSuccess(Object info) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onException(retCode, reason);
                }
            }
        });
    }

    /**
     * 重设密码
     */
    public static void resetPassword(final String name, final String password, API.ResponseHandler<String> handler) {
        // The result goes straight to the caller's handler as the unparsed response text.
        new API.UrlAPI<String>("user", "resetPassword.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                // The new password is sent under the same password key that doLogin uses.
                args.put("loginName", name);
                args.put("password", password);
                return args;
            }

            @Override
            public String parseResponseJsonData(String jsonData) {
                return jsonData;
            }
        }.get(handler);
    }

    /**
     * 判断用户名是否存在
     */
    public static void isLoginNameExists(final String name, API.ResponseHandler<Boolean> handler) {
        // The response body is expected to be a JSON boolean, for example true becomes
        // Boolean.TRUE.
        new API.UrlAPI<Boolean>("register", "loginNameExists.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                // Only loginName is added to the base arguments.
                args.put("loginName", name);
                return args;
            }

            @Override
            public Boolean parseResponseJsonData(String jsonData) {
                Boolean info = null;
                try {
                    // Parse errors are logged and return null, so the result is
                    // TRUE, FALSE or null.
                    info = new Gson().fromJson(jsonData, new TypeToken<Boolean>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(handler);
    }

    /**
     * 发送短信验证码
     */
    public static void getSmsCode(final String phoneNumber, final String intent, API.ResponseHandler<String> handler) {
        new API.UrlAPI<String>("verifyCode", "SMSCode.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                // phoneNumber and intent are stored as given; with the HashMap fallback a null
                // value becomes a key with a null value rather than a missing key.
                args.put("phoneNumber", phoneNumber);
                args.put("intent", intent);
                return args;
            }

            // The response text is handed on as the result without any parsing.
            @Override
            public String parseResponseJsonData(String jsonData) {
                return jsonData;
            }
        }.get(handler);
    }

    /**
     * 验证短信验证码的正确性
     */
    public static void checkSmsCode(final String phoneNumber, final String intent, final String code, API.ResponseHandler<Boolean> handler) {
        new API.UrlAPI<Boolean>("verifyCode", "check.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("phoneNumber", phoneNumber);
                args.put("intent", intent);
                // The code is sent under the same phoneNumber and intent keys that getSmsCode
                // uses, plus the code key.
                args.put("code", code);
                return args;
            }

            @Override
            public Boolean parseResponseJsonData(String jsonData) {
                Boolean info = null;
                try {
                    // As in isLoginNameExists, a failed parse is logged and gives null rather than
                    // false.
                    info = new Gson().fromJson(jsonData, new TypeToken<Boolean>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(handler);
    }

    /**
     * 注册
     */
    public static void registerUser(final String loginName, final String password, final String userSequence, API.ResponseHandler<UserRegisterModel> handler) {
        // The registration result is parsed into a UserRegisterModel and handed to the caller's
        // handler directly.
        new API.UrlAPI<UserRegisterModel>("register", "user.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("loginName", loginName);
                args.put("password", password);
                args.put("deviceId", KaDaApplication.DEVICE_ID);
                // userSequence comes from the caller here, whereas doCodeLoginOrRegister and
                // wxLogin fill it with DEVICE_ID.
                args.put("userSequence", userSequence);
                return args;
            }

            @Override
            public UserRegisterModel parseResponseJsonData(String jsonData) {
                UserRegisterModel info = null;
                try {
                    // A failed parse is logged and returns a null model.
                    info = new Gson().fromJson(jsonData, new TypeToken<UserRegisterModel>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(handler);
    }

    /**
     * update user info
     */
    public static void updateUserInfo(final Map<String, String> params, API.ResponseHandler<String> handler) {
        // Sends exactly the fields the caller put in params; this method adds none of its own.
        new API.UrlAPI<String>("user", "updateUserInfo.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                // putAll runs after the base arguments are fetched, so a caller key equal to a
                // base key wins. A null params map makes putAll throw a NullPointerException
                // inside buildArgs.
                args.putAll(params);
                return args;
            }

            @Override
            public String parseResponseJsonData(String jsonData) {
                // The response text is returned as it is.
                return jsonData;
            }
        }.get(handler);
    }

    /**
     * 上传用户头像
     */
    public static API.UrlAPI uploadPhoto(final String localFilePath) {
        // Like commitUserHabit, this returns the configured request without calling get.
        return new API.UrlAPI("user", "uploadPhoto.json") {
            @Override
            protected Map<String, String> buildArgs() {
                // Starts from a fresh ParamsMap, so super.buildArgs() is not consulted for this
                // request.
                final API.ParamsMap<String, String> args = new API.ParamsMap<String, String>();
                // The img entry holds the local path string itself; a null or empty path leaves
                // img out entirely.
                if (!TextUtils.isEmpty(localFilePath)) {
                    args.put("img", localFilePath);
                }
                return args;
            }
        };
    }

    /**
     * 获取用户能力评估值
     */
    public static void getUserReadingModel(final String dimensionId, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // The response is parsed as a list, so the server body is expected to be a JSON array of
        // CapabilityModelInfo objects.
        new API.UrlAPI<List<CapabilityModelInfo>>("model", "getUserReadingModel.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                // A null or empty dimensionId omits the key, unlike doLogin's fields, which are
                // put even when null.
                if (!TextUtils.isEmpty(dimensionId)) {
                    // 维度tid
                    args.put("dimensionId", dimensionId);
                }
                return args;
            }

            @Override
            public List<CapabilityModelInfo> parseResponseJsonData(String jsonData) {
                List<CapabilityModelInfo> info = null;
                try {
                    // A JSON array becomes a list of CapabilityModelInfo; a body that is not an
                    // array throws inside Gson, is logged, and gives null.
                    info = new Gson().fromJson(jsonData, new TypeToken<List<CapabilityModelInfo>>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(new API.ResponseHandler<List<CapabilityModelInfo>>() {

            @Override
            public void onSuccess(List<CapabilityModelInfo> info) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    // Only the reason string is forwarded here; retCode is not passed to this
                    // callback, whereas the other StrongReference-based methods hand over both.
                    callback.onException(reason);
                }
            }
        });
    }

    /**
     * code Login or register
     */
    public static void doCodeLoginOrRegister(final String phone, final String code, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // One request serves both login and registration by phone and code; the server's answer is
        // parsed into CodeLoginOrRegisterInfo.
        new API.UrlAPI<CodeLoginOrRegisterInfo>("user", "codeLoginAndReg.json") {
            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("phone", phone);
                args.put("code", code);
                args.put("deviceId", KaDaApplication.DEVICE_ID);
                // DEVICE_ID is sent twice, as deviceId and as userSequence, with no empty check,
                // unlike hwLogin.
                args.put("userSequence", KaDaApplication.DEVICE_ID);
                return args;
            }

            @Override
            public CodeLoginOrRegisterInfo parseResponseJsonData(String jsonData) {
                CodeLoginOrRegisterInfo info = null;
                try {
                    // A malformed body is logged and gives null, which is still delivered through
                    // onSuccess.
                    info = new Gson().fromJson(jsonData,
                            new TypeToken<CodeLoginOrRegisterInfo>() {
                            }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(new API.ResponseHandler<CodeLoginOrRegisterInfo>() {

            @Override
            public void onSuccess(CodeLoginOrRegisterInfo info) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onException(retCode, reason);
                }
            }
        });
    }

    /**
     * 获取用户绑定的所有账号
     */
    public static void getUserAllAccountInfo(final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // buildArgs is not overridden, so only the base arguments are sent; the body is parsed as
        // a JSON array of UserAccountInfo.
        new API.UrlAPI<List<UserAccountInfo>>("user", "getUserAllAccount.json") {
            @Override
            public List<UserAccountInfo> parseResponseJsonData(String jsonData) {
                List<UserAccountInfo> info = null;
                try {
                    info = new Gson().fromJson(jsonData,
                            new TypeToken<List<UserAccountInfo>>() {
                            }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(new API.ResponseHandler<List<UserAccountInfo>>() {

            @Override
            public void onSuccess(List<UserAccountInfo> info) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onException(retCode, reason);
                }
            }
        });
    }

    /**
     * 短信验证通过后返回登录信息
     */
    public static void validatePhone(final int type, final String phone, final String code, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // The result is a list of AccountUnifyInfo, the same shape that validateWechat and
        // validateHW return, so callers can treat the three identity checks alike.
        new API.UrlAPI<List<AccountUnifyInfo>>("user", "validatePhone.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                // type is sent as its decimal text, for example 2 becomes "2".
                args.put("type", String.valueOf(type));
                args.put("phone", phone);
                args.put("code", code);
                args.put("deviceId", KaDaApplication.DEVICE_ID);
                return args;
            }

            @Override
            public List<AccountUnifyInfo> parseResponseJsonData(String jsonData) {
                List<AccountUnifyInfo> info = null;
                try {
                    info = new Gson().fromJson(jsonData,
                            new TypeToken<List<AccountUnifyInfo>>() {
                            }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(new API.ResponseHandler<List<AccountUnifyInfo>>() {

            @Override
            public void onSuccess(List<AccountUnifyInfo> info) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onException(retCode, reason);
                }
            }
        });
    }

    /**
     * 识别微信Code返回登录信息
     */
    public static void validateWechat(final int type, final String code, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        new API.UrlAPI<List<AccountUnifyInfo>>("user", "validateWechat.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("type", String.valueOf(type));
                // appid is taken from WChatManager.APP_ID, the same value wxLogin sends with its
                // code.
                args.put("appid", WChatManager.APP_ID);
                args.put("code", code);
                args.put("deviceId", KaDaApplication.DEVICE_ID);
                return args;
            }

            @Override
            public List<AccountUnifyInfo> parseResponseJsonData(String jsonData) {
                List<AccountUnifyInfo> info = null;
                try {
                    info = new Gson().fromJson(jsonData,
                            new TypeToken<List<AccountUnifyInfo>>() {
                            }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(new API.ResponseHandler<List<AccountUnifyInfo>>() {

            @Override
            public void onSuccess(List<AccountUnifyInfo> info) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onException(retCode, reason);
                }
            }
        });
    }


    /**
     * 华为身份识别
     */
    public static void validateHW(final int type, final String openId, final String unionId, final String accessToken, final String disPlayName, final String photoUrl, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        new API.UrlAPI<List<AccountUnifyInfo>>("user", "validateHuawei.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                // Unlike validatePhone and validateWechat, no deviceId is added to these
                // arguments.
                args.put("type", String.valueOf(type));
                args.put("openId", openId);
                args.put("unionId", unionId);
                args.put("accessToken", accessToken);
                args.put("disPlayName", disPlayName);
                // Each identity field is put even when null, so with the HashMap fallback a
                // missing value becomes a null entry rather than an absent key.
                args.put("photoUrl", photoUrl);
                return args;
            }

            @Override
            public List<AccountUnifyInfo> parseResponseJsonData(String jsonData) {
                List<AccountUnifyInfo> info = null;
                try {
                    info = new Gson().fromJson(jsonData,
                            new TypeToken<List<AccountUnifyInfo>>() {
                            }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(new API.ResponseHandler<List<AccountUnifyInfo>>() {

            @Override
            public void onSuccess(List<AccountUnifyInfo> info) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onException(retCode, reason);
                }
            }
        });
    }

    /**
     * 执行账户合并
     */
    public static void doAccountUnify(final String masterUserId, final int masterType, final String unifyUserId, final int unifyType, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // parseResponseJsonData is not overridden here, so the String given to onSuccess comes
        // from UrlAPI's own parsing.
        new API.UrlAPI<String>("user", "doUnifyExt.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("masterUserId", masterUserId);
                // Both account types are sent as decimal text, for example masterType 1 becomes
                // "1" and unifyType 3 becomes "3".
                args.put("masterType", String.valueOf(masterType));
                args.put("unifyUserId", unifyUserId);
                args.put("unifyType", String.valueOf(unifyType));
                return args;
            }
        }.get(new API.ResponseHandler<String>() {

            @Override
            public void onSuccess(String info) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onException(retCode, reason);
                }
            }
        });
    }

    /**
     * Logs in (or registers) with the code of a WeChat authorisation.
     */
    public static void wxLogin(final String code, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // Uses the same response model as doCodeLoginOrRegister and the same rule of sending
        // DEVICE_ID as userSequence.
        new API.UrlAPI<CodeLoginOrRegisterInfo>("weixin", "login.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("code", code);
                // appid accompanies the code, matching what validateWechat sends.
                args.put("appid", WChatManager.APP_ID);
                args.put("deviceId", KaDaApplication.DEVICE_ID);
                args.put("userSequence", KaDaApplication.DEVICE_ID);
                return args;
            }

            @Override
            public CodeLoginOrRegisterInfo parseResponseJsonData(String jsonData) {
                CodeLoginOrRegisterInfo info = null;
                try {
                    info = new Gson().fromJson(jsonData, new TypeToken<CodeLoginOrRegisterInfo>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(new API.ResponseHandler<CodeLoginOrRegisterInfo>() {

            @Override
            public void onSuccess(CodeLoginOrRegisterInfo info) {
                // No null check is needed on strongReference: it is final and was checked non-null
                // before the request was built.
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onException(retCode, reason);
                }
            }
        });
    }

    /**
     * 华为Oauth2.0登录和注册
     */
    public static void hwLogin(final String openId, final String unionId, final String accessToken, final String disPlayName, final String photoUrl, final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        // The response is parsed into HWLoginInfo, a separate model from the one used by the
        // phone-code and WeChat logins.
        new API.UrlAPI<HWLoginInfo>("huawei", "login.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("openId", openId);
                args.put("unionId", unionId);
                args.put("accessToken", accessToken);
                args.put("disPlayName", disPlayName);
                args.put("photoUrl", photoUrl);
                // deviceId is put even when DEVICE_ID is null or empty.
                args.put("deviceId", KaDaApplication.DEVICE_ID);
                // userSequence is added only when DEVICE_ID is non-empty, so a null or empty id
                // sends deviceId but no userSequence key.
                if (!TextUtils.isEmpty(KaDaApplication.DEVICE_ID)) {
                    args.put("userSequence", KaDaApplication.DEVICE_ID);
                }
                return args;
            }

            @Override
            public HWLoginInfo parseResponseJsonData(String jsonData) {
                HWLoginInfo info = null;
                try {
                    info = new Gson().fromJson(jsonData, new TypeToken<HWLoginInfo>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.printStackTrace(e);
                }
                return info;
            }
        }.get(new API.ResponseHandler<HWLoginInfo>() {

            @Override
            public void onSuccess(HWLoginInfo info) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onException(retCode, reason);
                }
            }
        });
    }

    /**
     * Sends only deviceId and delivers the loginType field of the response as a String through the
     * callback.
     */
    public static void getUserLoginType(final StrongReference<DefaultCallback> strongReference) {
        if (strongReference == null) {
            return;
        }
        new API.UrlAPI<String>("user", "getLoginType.json") {

            @Override
            protected Map<String, String> buildArgs() {
                Map<String, String> args = super.buildArgs();
                if (args == null) {
                    args = new HashMap<>();
                }
                args.put("deviceId", KaDaApplication.DEVICE_ID);
                return args;
            }

            @Override
            public String parseResponseJsonData(String jsonData) {
                String loginType = null;
                // A null or empty body skips parsing and yields null.
                if (!TextUtils.isEmpty(jsonData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        // getString throws JSONException when loginType is absent, so a body of
                        // {"loginType":"a"} yields "a" while {} yields null after the trace is
                        // printed.
                        loginType = jsonObject.getString("loginType");
                    } catch (JSONException e) {
                        // The error goes through printStackTrace rather than LogHelper, unlike the
                        // Gson parsers in this class.
                        e.printStackTrace();
                    }
                }
                return loginType;
            }
        }.get(new API.ResponseHandler<String>() {

            @Override
            public void onSuccess(String info) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onDataReceived(info);
                }
            }

            @Override
            public void onFailure(int retCode, String reason) {
                if (strongReference == null) {
                    return;
                }
                DefaultCallback callback = strongReference.getAndClear();
                if (callback != null) {
                    callback.onException(retCode, reason);
                }
            }
        });
    }
}
