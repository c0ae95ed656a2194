/*
 * Wraps the user, registration, SMS-code, profile, habit and configuration calls of the remote API
 * as static methods. Each method builds an anonymous API.ApiRequest that names a module and an
 * action file. Most of them override getParams to add their form fields, and parse to turn the
 * response body into a model with Gson or to pass the body through as a String. Sixteen methods
 * call execute at once, while commitUserHabit and uploadPhoto return the unexecuted request for
 * the caller to run. Methods that take a ValueHolder look up the real AbstractResultCallback only
 * when the response arrives, through holder.take(), and drop the result if that yields null.
 */
package com.caldevio.kada.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.holder.ValueHolder;
import com.caldevio.core.model.DailyUpdateVO;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.service.AbstractResultCallback;
import com.caldevio.core.tracking.TrackingHelper;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.main.controller.WeixinLogin;
import com.caldevio.kada.main.model.AccountUnifyInfo;
import com.caldevio.kada.main.model.CapabilityModelInfo;
import com.caldevio.kada.main.model.CodeLoginOrRegisterInfo;
import com.caldevio.kada.main.model.PhoneLoginInfo;
import com.caldevio.kada.main.model.UserAccountInfo;
import com.caldevio.kada.main.model.UserRegisterModel;
import com.caldevio.logging.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields and only static methods, so each call builds its own request object. Separate
 * calls share only the static values KaDaApplication.DEVICE_ID and WeixinLogin.APP_ID.
 */
public class UserApi2 {
    /**
     * Sends no form fields of its own, because getParams is not overridden here. A body that Gson
     * cannot read as a UserDetail makes parseResponse return null instead of throwing.
     */
    public static void getUserDetail(API.ResponseCallback<UserDetail> callback) {

        (new API.ApiRequest<UserDetail>("user", "getUserDetail.json") {

            @Override
            public UserDetail parse(String response) {
                // parse is the override hook; the Gson work sits in parseResponse, the same split
                // that every other request in this class uses.
                return parseResponse(response);
            }

            public UserDetail parseResponse(String response) {
                UserDetail model = null;
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass carries the target type to Gson. For a
                    // plain class like UserDetail it is equivalent to passing UserDetail.class,
                    // but the same pattern is needed for the List types further down.
                    model = gson.fromJson(response, new TypeToken<UserDetail>() {
                    }.getType());
                } catch (Exception e) {
                    // Any exception from Gson, such as a syntax error in the body, is logged and
                    // swallowed, so model keeps its initial null.
                    LogHelper.logException(e);
                }
                return model;
            }

        }).execute(callback);
    }
    /**
     * Builds the request without executing it, so nothing is sent until the caller runs the
     * returned object. parse is not overridden, so turning the body into the String result is left
     * to API.ApiRequest.
     */
    public static API.ApiRequest<String> commitUserHabit(final List<TrackingHelper.UserHabitInfo> habits) {
        return (new API.ApiRequest<String>("habit", "commitUserHabit.json",true) {
            @Override
            protected Map<String, String> getParams() {
                // Starts from a fresh API.ParamsMap rather than from super.getParams(), so
                // anything the base request would put into that map is not part of this request's
                // parameters.
                Map<String, String> params = new API.ParamsMap<>();
                // A null or empty list sends no "habits" field at all, rather than an empty JSON
                // array. A list of two habits becomes one field whose value is a JSON array string
                // with two objects.
                if(habits != null && habits.size() > 0) {
                    params.put("habits", new Gson().toJson(habits));
                }
                return params;
            }
        });
    }
    /**
     * A null holder returns at once without sending anything, since there would be nowhere to
     * deliver the result. The password is sent as given, as an ordinary form field next to
     * loginName and deviceId.
     */
    public static void login(final String loginName,final String password,final ValueHolder<AbstractResultCallback> holder) {
        if(holder != null) {
            (new API.ApiRequest<PhoneLoginInfo>("user", "login.json") {
                @Override
                public PhoneLoginInfo parse(String response) {
                    return parseResponse(response);
                }
                @Override
                protected Map<String, String> getParams() {
                    // super.getParams() may return null, in which case a new HashMap is used.
                    // Either way, the fields below are added on top of what the base supplies, and
                    // a key that is already present is overwritten.
                    Map<String, String> params = super.getParams();
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    params.put("loginName", loginName);
                    params.put("password", password);
                    // Ties the login to this installation's device id, which is read from the
                    // application class each time the parameters are built.
                    params.put("deviceId", KaDaApplication.DEVICE_ID);
                    return params;
                }
                public PhoneLoginInfo parseResponse(String response) {
                    PhoneLoginInfo model = null;
                    try {
                        Gson gson = new Gson();
                        // A body that is not a valid PhoneLoginInfo JSON object is logged, and
                        // null is returned in place of the model.
                        model = gson.fromJson(response, new TypeToken<PhoneLoginInfo>() {
                        }.getType());
                    } catch (Exception e) {
                        LogHelper.logException(e);
                    }
                    return model;
                }
            }).execute(new API.ResponseCallback<PhoneLoginInfo>() {
                @Override
                public void onSuccess(PhoneLoginInfo data) {
                    if(holder != null) {
                        // The callback is taken from the holder only now, when the response has
                        // arrived, not when the request was sent. If take() yields null the result
                        // is silently dropped.
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            // data may be null here when parseResponse could not read the body, so
                            // the receiving callback must handle a null PhoneLoginInfo.
                            callback.onSuccess(data);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            callback.onFailure(code,message);
                        }
                    }
                }
            });
        }
    }
    /**
     * Sends the login name and device id, and reports the raw response body to the held callback.
     * A null holder means no request is made.
     */
    public static void logout(final String loginName,final ValueHolder<AbstractResultCallback> holder) {
        if(holder != null) {
            (new API.ApiRequest<String>("user", "logout.json") {
                @Override
                public String parse(String response) {
                    return parseResponse(response);
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = super.getParams();
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    params.put("loginName", loginName);
                    params.put("deviceId", KaDaApplication.DEVICE_ID);
                    return params;
                }
                // No parsing is done: the body text itself is the result handed to onSuccess.
                public String parseResponse(String response) {
                    return response;
                }
            }).execute(new API.ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            callback.onFailure(code,message);
                        }
                    }
                }
            });
        }
    }
    /**
     * Unlike login and registerUser, this call adds no deviceId. The callback gets the raw
     * response body as a String.
     */
    public static void resetPassword(final  String loginName,final String password,API.ResponseCallback<String> callback) {
        (new API.ApiRequest<String>("user", "resetPassword.json") {
            @Override
            public String parse(String response) {
                return parseResponse(response);
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = super.getParams();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("loginName", loginName);
                params.put("password", password);
                return params;
            }
            public String parseResponse(String response) {
                return response;
            }
        }).execute(callback);
    }
    /**
     * The result reaches the callback as a Boolean object, which is true, false or null.
     */
    public static void checkLoginNameExists(final String loginName,API.ResponseCallback<Boolean> callback) {
        (new API.ApiRequest<Boolean>("register", "loginNameExists.json") {
            @Override
            public Boolean parse(String response) {
                return parseResponse(response);
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = super.getParams();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("loginName", loginName);
                return params;
            }
            public Boolean parseResponse(String response) {
                // Null whenever the body is not valid JSON for a Boolean; the exception is
                // logged and not rethrown. Callers must not unbox the result directly.
                Boolean model = null;
                try {
                    Gson gson = new Gson();
                    model = gson.fromJson(response, new TypeToken<Boolean>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.logException(e);
                }
                return model;
            }
        }).execute(callback);
    }

    /**
     * phoneNumber and intent are sent exactly as given; this method applies no checks or
     * formatting, and a null value simply becomes a null map entry.
     */
    public static void sendSmsCode(final String phoneNumber,final String intent,API.ResponseCallback<String> callback) {
        (new API.ApiRequest<String>("verifyCode", "SMSCode.json") {
            @Override
            public String parse(String response) {
                return parseResponse(response);
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = super.getParams();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("phoneNumber", phoneNumber);
                params.put("intent", intent);
                return params;
            }
            // The raw body is the result, so any status the server reports must be read from that
            // text by the caller.
            public String parseResponse(String response) {
                return response;
            }
        }).execute(callback);
    }
    /**
     * Sends the same phoneNumber and intent pair used for sendSmsCode together with the code the
     * user typed, and expects a JSON boolean back.
     */
    public static void checkSmsCode(final String phoneNumber,final String intent,final String code,API.ResponseCallback<Boolean> callback) {
        (new API.ApiRequest<Boolean>("verifyCode", "check.json") {
            @Override
            public Boolean parse(String response) {
                return parseResponse(response);
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = super.getParams();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("phoneNumber", phoneNumber);
                params.put("intent", intent);
                params.put("code", code);
                return params;
            }
            public Boolean parseResponse(String response) {
                // Null on a malformed body, with the exception logged and not rethrown, so the
                // callback can receive null rather than false.
                Boolean model = null;
                try {
                    Gson gson = new Gson();
                    model = gson.fromJson(response, new TypeToken<Boolean>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.logException(e);
                }
                return model;
            }
        }).execute(callback);
    }
    /**
     * Unlike loginByCode, which always sends the device id as userSequence, this call takes
     * userSequence from the caller.
     */
    public static void registerUser(final String loginName,final String password,final String userSequence,API.ResponseCallback<UserRegisterModel> callback) {
        (new API.ApiRequest<UserRegisterModel>("register", "user.json") {
            @Override
            public UserRegisterModel parse(String response) {
                return parseResponse(response);
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = super.getParams();
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("loginName", loginName);
                params.put("password", password);
                params.put("deviceId", KaDaApplication.DEVICE_ID);
                // userSequence is put in as given; a null argument becomes a null map entry.
                params.put("userSequence", userSequence);
                return params;
            }
            public UserRegisterModel parseResponse(String response) {
                // A malformed body gives a null model, because the catch below logs the
                // exception but does not rethrow it.
                UserRegisterModel model = null;
                try {
                    Gson gson = new Gson();
                    model = gson.fromJson(response, new TypeToken<UserRegisterModel>() {
                    }.getType());
                } catch (Exception e) {
                    LogHelper.logException(e);
                }
                return model;
            }
        }).execute(callback);
    }
    /**
     * Sends an arbitrary set of fields chosen by the caller, and the callback gets the raw
     * response body as a String.
     */
    public static void updateUserInfo(final Map<String, String> params,API.ResponseCallback<String> callback) {
        (new API.ApiRequest<String>("user", "updateUserInfo.json") {
            @Override
            public String parse(String response) {
                return parseResponse(response);
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> manyParams = super.getParams();
                if (manyParams == null) {
                    manyParams = new HashMap<String, String>();
                }
                // params must not be null, because putAll reads it directly. A caller key that
                // matches a key from super.getParams() replaces the base value. For example,
                // passing {"nickName": "a"} adds or overwrites only that one field.
                manyParams.putAll(params);
                return manyParams;
            }
            public String parseResponse(String response) {
                return response;
            }
        }).execute(callback);
    }
    /**
     * Returns the request unexecuted, like commitUserHabit. It has no parse override, so the
     * String result comes from API.ApiRequest's own handling.
     */
    public static API.ApiRequest<String> uploadPhoto(String img) {
        // The anonymous class below can only capture locals that are final or effectively final,
        // and img1 is the captured copy it reads.
        final String img1 =img;
        return (new API.ApiRequest<String>("user", "uploadPhoto.json") {

            @Override
            protected Map<String, String> getParams() {
                // Uses a fresh API.ParamsMap, not super.getParams(), so this request carries only
                // the image field.
                Map<String, String> params = new API.ParamsMap<>();
                // TextUtils.isEmpty is true for both null and "", so in either case the request is
                // built with no "img" field instead of an empty one.
                if (!TextUtils.isEmpty(img1)) {
                    params.put("img", img1);
                }
                return params;
            }
        });
    }
    /**
     * The only call here that changes the host: it fetches a static configuration file from a CDN
     * path instead of the regular API base. It has no parse override, so producing the
     * DailyUpdateVO is left to API.ApiRequest.
     */
    public static void getKadaConfig(API.ResponseCallback<DailyUpdateVO> callback) {
        (new API.ApiRequest<DailyUpdateVO>("file", "kadaConfigAndroid.json",true) {
            @Override
            public String getBaseUrl() {
                // Returned on every call, so this request never uses the base URL that the other
                // requests share.
                return "https://cdn.storyapp.example/assets/";
            }
        }).execute(callback);
    }
    /**
     * Fetches a list of CapabilityModelInfo entries, optionally narrowed by dimensionId, and
     * delivers them through the held callback. A null holder skips the request.
     */
    public static void getUserReadingModel(final String dimensionId,final ValueHolder<AbstractResultCallback> holder) {
        if(holder != null) {
            (new API.ApiRequest<List<CapabilityModelInfo>>("model", "getUserReadingModel.json") {
                @Override
                public List<CapabilityModelInfo> parse(String response) {
                    return parseResponse(response);
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = super.getParams();
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    // A null or empty dimensionId leaves the field out entirely, so the server
                    // sees the request without that filter.
                    if (!TextUtils.isEmpty(dimensionId)) {
                        params.put("dimensionId", dimensionId);
                    }
                    return params;
                }
                public List<CapabilityModelInfo> parseResponse(String response) {
                    List<CapabilityModelInfo> model = null;
                    try {
                        Gson gson = new Gson();
                        // The TypeToken keeps the element type, so Gson builds CapabilityModelInfo
                        // objects instead of generic maps. A body that is not a JSON array of such
                        // objects gives null.
                        model = gson.fromJson(response, new TypeToken<List<CapabilityModelInfo>>() {
                        }.getType());
                    } catch (Exception e) {
                        LogHelper.logException(e);
                    }
                    return model;
                }
            }).execute(new API.ResponseCallback<List<CapabilityModelInfo>>() {
                @Override
                public void onSuccess(List<CapabilityModelInfo> data) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // On failure only the message text reaches the callback, through onMessage;
                    // the numeric code is not passed on, and onFailure is never called on this
                    // path.
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            callback.onMessage(message);
                        }
                    }
                }
            });
        }
    }
    /**
     * Logs in with a phone number and SMS code, and the server may also register the user. The
     * response is parsed into a CodeLoginOrRegisterInfo and passed to the held callback.
     */
    public static void loginByCode(final String phone,final String code,final ValueHolder<AbstractResultCallback> holder) {
        if(holder != null) {
            (new API.ApiRequest<CodeLoginOrRegisterInfo>("user", "codeLoginAndReg.json") {
                @Override
                public CodeLoginOrRegisterInfo parse(String response) {
                    return parseResponse(response);
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = super.getParams();
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    params.put("phone", phone);
                    params.put("code", code);
                    params.put("deviceId", KaDaApplication.DEVICE_ID);
                    // Both deviceId and userSequence are set to the same device id, so this path
                    // never carries a caller-chosen sequence the way registerUser does.
                    params.put("userSequence", KaDaApplication.DEVICE_ID);
                    return params;
                }
                public CodeLoginOrRegisterInfo parseResponse(String response) {
                    CodeLoginOrRegisterInfo model = null;
                    try {
                        Gson gson = new Gson();
                        // On a malformed body the exception is logged and the callback later
                        // receives a null CodeLoginOrRegisterInfo.
                        model = gson.fromJson(response, new TypeToken<CodeLoginOrRegisterInfo>() {
                        }.getType());
                    } catch (Exception e) {
                        LogHelper.logException(e);
                    }
                    return model;
                }
            }).execute(new API.ResponseCallback<CodeLoginOrRegisterInfo>() {
                @Override
                public void onSuccess(CodeLoginOrRegisterInfo data) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            callback.onFailure(code,message);
                        }
                    }
                }
            });
        }
    }
    /**
     * Sends no form fields of its own, because getParams is not overridden; only what the base
     * request adds goes out.
     */
    public static void getUserAllAccount(final ValueHolder<AbstractResultCallback> holder) {
        if(holder != null) {
            (new API.ApiRequest<List<UserAccountInfo>>("user", "getUserAllAccount.json") {
                @Override
                public List<UserAccountInfo> parse(String response) {
                    return parseResponse(response);
                }
                public List<UserAccountInfo> parseResponse(String response) {
                    List<UserAccountInfo> model = null;
                    try {
                        Gson gson = new Gson();
                        // Parses the body as a JSON array of UserAccountInfo. A body that is not
                        // such an array yields null.
                        model = gson.fromJson(response, new TypeToken<List<UserAccountInfo>>() {
                        }.getType());
                    } catch (Exception e) {
                        LogHelper.logException(e);
                    }
                    return model;
                }
            }).execute(new API.ResponseCallback<List<UserAccountInfo>>() {
                @Override
                public void onSuccess(List<UserAccountInfo> data) {
                    if(holder != null) {
                         AbstractResultCallback callback = holder.take();
                         if(callback != null) {
                             callback.onSuccess(data);
                         }
                     }
                }

                @Override
                public void onFailure(int code, String message) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            callback.onFailure(code,message);
                        }
                    }
                }
            });
        }
    }
    /**
     * Sends the phone, the SMS code and the device id, and expects a JSON array of
     * AccountUnifyInfo, which goes to the held callback.
     */
    public static void validatePhone(final String phone,final String code,final ValueHolder<AbstractResultCallback> holder) {
        if(holder != null) {
            (new API.ApiRequest<List<AccountUnifyInfo>>("user", "validatePhone.json") {
                @Override
                public List<AccountUnifyInfo> parse(String response) {
                    return parseResponse(response);
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = super.getParams();
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    // phone and code are sent unchanged, so any trimming or format check has to
                    // happen in the caller.
                    params.put("phone", phone);
                    params.put("code", code);
                    params.put("deviceId", KaDaApplication.DEVICE_ID);
                    return params;
                }
                public List<AccountUnifyInfo> parseResponse(String response) {
                    List<AccountUnifyInfo> model = null;
                    try {
                        Gson gson = new Gson();
                        model = gson.fromJson(response, new TypeToken<List<AccountUnifyInfo>>() {
                        }.getType());
                    } catch (Exception e) {
                        LogHelper.logException(e);
                    }
                    return model;
                }
            }).execute(new API.ResponseCallback<List<AccountUnifyInfo>>() {
                @Override
                public void onSuccess(List<AccountUnifyInfo> data) {
                    if(holder != null) {
                         AbstractResultCallback callback = holder.take();
                         if(callback != null) {
                             callback.onSuccess(data);
                         }
                     }
                }

                @Override
                public void onFailure(int code, String message) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            callback.onFailure(code,message);
                        }
                    }
                }
            });
        }
    }
    /**
     * Takes a code from WeChat sign-in and sends it with this app's WeChat app id. The server's
     * reply is read as the same AccountUnifyInfo list that validatePhone returns.
     */
    public static void validateWechat(final String code,final ValueHolder<AbstractResultCallback> holder) {
        if(holder != null) {
            (new API.ApiRequest<List<AccountUnifyInfo>>("user", "validateWechat.json") {
                @Override
                public List<AccountUnifyInfo> parse(String response) {
                    return parseResponse(response);
                }
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = super.getParams();
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    // The app id comes from WeixinLogin.APP_ID on every call, so the server can
                    // match the code to this app.
                    params.put("appid", WeixinLogin.APP_ID);
                    params.put("code", code);
                    params.put("deviceId", KaDaApplication.DEVICE_ID);
                    return params;
                }
                public List<AccountUnifyInfo> parseResponse(String response) {
                    List<AccountUnifyInfo> model = null;
                    try {
                        Gson gson = new Gson();
                        model = gson.fromJson(response, new TypeToken<List<AccountUnifyInfo>>() {
                        }.getType());
                    } catch (Exception e) {
                        // Parse failures are logged only; the held callback then gets a null list
                        // through onSuccess, not a call to onFailure.
                        LogHelper.logException(e);
                    }
                    return model;
                }
            }).execute(new API.ResponseCallback<List<AccountUnifyInfo>>() {
                @Override
                public void onSuccess(List<AccountUnifyInfo> data) {
                    if(holder != null) {
                         AbstractResultCallback callback = holder.take();
                         if(callback != null) {
                             callback.onSuccess(data);
                         }
                     }
                }

                @Override
                public void onFailure(int code, String message) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            callback.onFailure(code,message);
                        }
                    }
                }
            });
        }
    }
    /**
     * Sends the pair userId and unifyUserId, in that order, and gives the held callback the String
     * result. A null holder means no request is made.
     */
    public static void doUnify(final String userId,final String unifyUserId,final ValueHolder<AbstractResultCallback> holder) {
        if(holder != null) {
            (new API.ApiRequest<String>("user", "doUnify.json") {

                @Override
                protected Map<String, String> getParams() {
                    // Only this method adds no deviceId among those that take a holder and
                    // override getParams.
                    Map<String, String> params = super.getParams();
                    if (params == null) {
                        params = new HashMap<String, String>();
                    }
                    params.put("userId", userId);
                    params.put("unifyUserId", unifyUserId);
                    return params;
                }
            }).execute(new API.ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        if(callback != null) {
                            // There is no parse override in this request, so data is whatever
                            // String API.ApiRequest produces from the response.
                            callback.onSuccess(data);
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if(holder != null) {
                        AbstractResultCallback callback = holder.take();
                        // Failure forwards both code and message, matching every holder-based
                        // method except getUserReadingModel.
                        if(callback != null) {
                            callback.onFailure(code,message);
                        }
                    }
                }
            });
        }
    }
}
