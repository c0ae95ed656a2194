/*
 * Holds the signed-in user's profile in memory as currentUser, mirrors it to a JSON cache file,
 * and keeps a cached avatar image beside it. Event-bus handlers for Wi-Fi connection,
 * authorization, medal grants and login reload the local cache and call loadUserDetail.
 * loadUserDetail merges the server's answer into currentUser, copies coin amounts into the coin
 * service, rewrites the cache, posts UI events through the handler and downloads the avatar when
 * needed. Every cache path depends on the login flag in preferences, so login and logout update
 * preferences before they reload from disk.
 */
package com.caldevio.core.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.db.DatabaseManager;
import com.caldevio.core.model.UserDetail;
import com.caldevio.core.request.DefaultFileDownloader;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.UserAPI;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.main.event.ConnectivityChangedEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.UpdateCommonMedalEvent;
import com.caldevio.kada.main.event.UserInfoErrorEvent;
import com.caldevio.kada.main.settings.UserSettings;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.LocalSubscribeUtil;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.StringUtil;
import com.caldevio.kada.medal.MedalGrantedEvent;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.logger.LogHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Map;

public class UserService extends BaseService {

    /**
     * Preference key for the login flag read by isLogining; every cache path chooses between the
     * per-user folder and the shared folder by this flag.
     */
    public static final String PREFERENCE_LOGIN_STATE = "login_state";
    private static final String PREFERENCE_LOGIN_NAME = "login_name";
    private static final String PREFERENCE_LOGIN_USER_ID = "login_user_id";
    private static final String USER_DETAIL_CACHE_FILE_NAME = "userDetail.dat";
    private static final String USER_AVATAR_CACHE_FILE_NAME = "avatar.jpg";
    /**
     * Staging name for an avatar that still has to be uploaded. While it exists it takes
     * precedence over avatar.jpg.
     */
    private static final String USER_AVATAR_CACHE_FILE_NAME_NEW = "avatar.new.jpg";
    /**
     * Created lazily by getInstance; the constructor registers it on the default EventBus.
     */
    private static UserService sInstance;
    /**
     * Null when no cache file was readable or after logout; most getters fall back to 0, "" or
     * null in that case.
     */
    private UserDetail currentUser;
    /**
     * Guards downloadAvatarFile so only one avatar download is in flight at a time.
     */
    boolean isDownloadingAvatarFile = false;

    public
    static synchronized UserService getInstance() {
        if (sInstance == null) {
            sInstance = new UserService();
        }
        return sInstance;
    }

    /**
     * Acts only on a Wi-Fi connection while the auth service reports authorized, then reloads from
     * disk and re-syncs with the server.
     */
    public void onEvent(ConnectivityChangedEvent event) {
        if (!event.isConnectedWifi) {
            return;
        }
        AuthService authService = ((AuthService)ServiceProxyFactory.getProxy().getService("auth_service"));
        if (!authService.isAuthorized()) {
            return;
        }
        // 联网状态变化之后，重新检查和服务器同步信息
        initialize();
        doSyncWithServer();
    }

    /**
     * Clears the synced flag first; doSyncWithServer sets it again after it issues the fetch.
     */
    public void onEvent(AuthService.AuthorizedSuccessEvent event) {
        setSyncedWithServerDone(false);
        initialize();
        doSyncWithServer();
    }

    /**
     * Refreshes from the server without posting UserInfoChangeEvent, unlike the LoginEvent handler
     * below.
     */
    public void onEvent(MedalGrantedEvent event) {
        loadUserDetail(null, false);
    }

    public void onEvent(LoginEvent event) {
        loadUserDetail(null, true);
    }

    /**
     * Private so that getInstance is the only way to create it; recycle undoes the EventBus
     * registration made here.
     */
    private UserService() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void recycle() {
        super.recycle();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads the cached profile, then starts an avatar download only if there is a head URL and
     * neither the staged nor the main avatar file exists yet.
     */
    @Override
    public void initialize() {
        super.initialize();
        loadUserDetailFromLocal();
        if (currentUser != null && currentUser.getUserInfo() != null && !TextUtils.isEmpty(currentUser.getUserInfo().getHeadUrl())
                && !FileUtils.fileExist(getAvatarFileNew()) && !FileUtils.fileExist(getAvatarFile())) {
            downloadAvatarFile(currentUser.getUserInfo().getHeadUrl(), getAvatarFile());
        }
    }

    /**
     * Does nothing without network reachability or authorization. A staged avatar left by an
     * earlier offline updateAvatar is uploaded first. The synced flag is set as soon as the detail
     * request is issued, before any response arrives.
     */
    protected void doSyncWithServer() {
        if (!NetworkUtils.isReachable()) {
            return;
        }
        AuthService authService = ((AuthService)ServiceProxyFactory.getProxy().getService("auth_service"));
        if (!authService.isAuthorized()) {
            return;
        }
        if (FileUtils.fileExist(getAvatarFileNew())) {
            updateAvatar(getAvatarFileNew());
        }
        // Announces AvatarFetchedEvent once the server detail has been received, so listeners can
        // redraw the avatar.
        DefaultCallback<UserDetail> callback = new DefaultCallback<UserDetail>() {
            @Override
            public void onDataReceived(UserDetail userDetail) {
                EventBus.getDefault().post(new AvatarFetchedEvent());
            }
        };
        loadUserDetail(new StrongReference<DefaultCallback<UserDetail>>((callback)), false);
        setSyncedWithServerDone(true);
    }

    public static class AvatarFetchedEvent {

    }

    public static class AvatarChangedEvent {

    }

    public static class UserInfoChangeEvent {

    }
    
    /**
     * Switches the user database before anything else. With saveItemCache true the whole user
     * cache directory is wiped. Preferences are written only for a non-empty login name, and
     * loadUserDetailFromLocal then resolves its path through the freshly stored flag and user id.
     */
    public void login(String loginName, String userId, boolean saveItemCache) {
        DatabaseManager.getInstance().switchLoggedInUserDatabase(userId, loginName);
        setSyncedWithServerDone(false);
        if(saveItemCache) FileUtils.deleteAllFiles(Dirs.getUserCachePath());
        if (!StringUtil.isEmpty(loginName)) {
            ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).putBoolean(PREFERENCE_LOGIN_STATE, true);
            ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).putString(PREFERENCE_LOGIN_NAME, loginName);
            ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).putString(PREFERENCE_LOGIN_USER_ID, userId);
        }
        loadUserDetailFromLocal();
    	UserSettings.getInstance().resetUserSetting();
        LocalSubscribeUtil.recycle();
    }
    
    /**
     * Clears the login flag and stored ids before reloading, so loadUserDetailFromLocal reads the
     * shared userDetail.dat in the cache root rather than the per-user folder.
     */
    public void logout() {
        setSyncedWithServerDone(false);
        ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).putBoolean(PREFERENCE_LOGIN_STATE, false);
        ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).removeKey(PREFERENCE_LOGIN_USER_ID);
        ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).removeKey(PREFERENCE_LOGIN_NAME);
        currentUser = null;
        loadUserDetailFromLocal();
    	UserSettings.getInstance().resetUserSetting();
        LocalSubscribeUtil.recycle();
    }
    
    /**
     * Serializes with Gson and writes to the per-user folder when logged in, otherwise to the
     * cache root; an empty JSON string is not written.
     */
    private void saveUserDetailToCache (UserDetail userDetail) {
        Gson gson = new Gson();
        String userDetailJsonString = gson.toJson(userDetail,new TypeToken<UserDetail>(){}.getType());
        if (userDetailJsonString.length() > 0) {
            FileUtils.saveStringToFile(userDetailJsonString, isLogining()?(currentAccountFilePath() + File.separator + USER_DETAIL_CACHE_FILE_NAME):(Dirs.getUserCachePath() + File.separator + USER_DETAIL_CACHE_FILE_NAME));
        }
    }
    
    /**
     * Reads from the same path rule as saveUserDetailToCache; a missing or empty file leaves
     * currentUser null.
     */
    private void loadUserDetailFromLocal() {
        String jsonString = FileUtils.readStringFromFile(isLogining()?(currentAccountFilePath() + File.separator + USER_DETAIL_CACHE_FILE_NAME):(Dirs.getUserCachePath() + File.separator + USER_DETAIL_CACHE_FILE_NAME));
        if (!TextUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            currentUser = gson.fromJson(jsonString,new TypeToken<UserDetail>(){}.getType());
        } else {
            currentUser = null;
        }
    }
    
    /**
     * Fetches the user detail from the server. On success it merges the result, saves it and posts
     * callbacks and events through the handler. On failure it only notifies. callbackReference may
     * be null, and isNeedPost controls whether UserInfoChangeEvent is posted.
     */
    public void loadUserDetail(final StrongReference<DefaultCallback<UserDetail>> callbackReference, final boolean isNeedPost) {
        UserAPI.getUserDetailInfo(new API.ResponseHandler<UserDetail>() {
            @Override
            public void onSuccess(final UserDetail userDetail) {
                // A single space rather than null keeps the later compareToIgnoreCase call safe
                // and makes any real new URL count as changed.
                String oldHeadUrl = " ";
                UserDetail.UserInfo oldUserInfo = currentUser != null ? currentUser.getUserInfo() : null;
                if (oldUserInfo != null && oldUserInfo.getHeadUrl() != null) {
                    oldHeadUrl = oldUserInfo.getHeadUrl();
                }
                boolean saveNeeded = false;
                if (userDetail != null) {
                    saveNeeded = true;
                    // Merges into the existing object section by section, but keeps the locally
                    // counted correct-answer number. For example, local 12 and server 3 stores 12.
                    // Without an old UserInfo the server value is kept.
                    if (currentUser != null) {
                        int correctQuestionNum = oldUserInfo != null ? oldUserInfo.getCorrectQuestionNum() : 0;
                        if (oldUserInfo != null && userDetail.getUserInfo() != null) {
                            userDetail.getUserInfo().setCorrectQuestionNum(correctQuestionNum);
                        }
                        currentUser.setUserInfo(userDetail.getUserInfo());
                        currentUser.setReadInfo(userDetail.getReadInfo());
                        currentUser.setCoinInfo(userDetail.getCoinInfo());
                        currentUser.setMedalList(userDetail.getMedalList());
                    } else {
                        // First fetch with nothing cached: adopts the server object and records
                        // its user id in preferences.
                        setUserDetail(userDetail);
                    }
                    
                    // 同步服务器返回的播币信息
                    CoinService coinService = ((CoinService) ServiceProxyFactory.getProxy().getService("coin_service"));
                    CoinAmountInfo amountInfo = coinService.getCoinAmountInfo();
                    if (amountInfo != null && currentUser.getCoinInfo() != null) {
                        UserDetail.CoinInfo coinInfo = currentUser.getCoinInfo();
                        amountInfo.setCoin(coinInfo.getCoin());
                        amountInfo.setConsumeCoin(coinInfo.getConsumeCoin());
                        amountInfo.setVoucherCoin(coinInfo.getVoucherCoin());
                    }
  
                }
                // Set only for a non-null response. A null response skips the medal event and the
                // cache write, but still posts the handler block below with a null detail.
                if (saveNeeded) {
                    EventBus.getDefault().post(new UpdateCommonMedalEvent());
                    saveUserDetailToCache(currentUser);
                }
                
                // Callbacks and UI events are delivered through getHandler rather than on the
                // response thread.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(isNeedPost) EventBus.getDefault().post(new UserInfoChangeEvent());
                        if(callbackReference != null) {
                            DefaultCallback<UserDetail> callback = callbackReference.getAndClear();
                            if (callback != null) {
                                callback.onDataReceived(userDetail);
                            }
                        }
                        // Runs once: the init flag is set by the first response that carries user
                        // info. The book-fragment talent plan is switched on only if that response
                        // reports a subscription.
                        if(!UserSettings.getInstance().isInitIsBookFragmentShowTalentPlan() && userDetail != null 
                        		&& userDetail.getUserInfo() != null){
                        	UserSettings.getInstance().setInitIsBookFragmentShowTalentPlan(true);
                        	if(userDetail.getUserInfo().isSubscribePlan()){
                        		UserSettings.getInstance().setBookFragmentShowTalentPlan(true);
                        		EventCenter.fireEvent(new UserSettings.TalentPlanShowPositionChangeEvent());
                        	}
                        }
                    }
                });
                
                // download user head image
                if (userDetail != null && userDetail.getUserInfo() != null) {
                    String headUrl = userDetail.getUserInfo().getHeadUrl();
                    if (!StringUtil.isEmpty(headUrl)) {
                        String newUpdatesAvatarName = getAvatarFileNew();
                        String avatarName = getAvatarFile();
                        // Downloads into avatar.jpg, not the staged file, when the URL differs
                        // from the old one ignoring case, or when neither avatar file exists.
                        if (headUrl.compareToIgnoreCase(oldHeadUrl)!= 0 || (!FileUtils.fileExist(newUpdatesAvatarName) && !FileUtils.fileExist(avatarName))) {
                            downloadAvatarFile(headUrl, avatarName);
                        }
                    }
                }
            }

            // Always posts UserInfoErrorEvent and passes only the message, not the code, to the
            // callback.
            @Override
            public void onFailure(final int errCode, final String errMsg) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new UserInfoErrorEvent());
                        if(callbackReference != null) {
                            DefaultCallback<UserDetail> callback = callbackReference.getAndClear();
                            if (callback != null) {
                                callback.onException(errMsg);
                            }
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Reads the login flag written by login and cleared by logout.
     */
    public boolean isLogining() {
        return ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).getBoolean(PREFERENCE_LOGIN_STATE);
    }

    /**
     * Accepts null. Otherwise it writes the profile's user id to preferences only when it is
     * non-empty and differs from the stored one.
     */
    public void setUserDetail(UserDetail userDetail) {
        currentUser = userDetail;
        if(currentUser != null && currentUser.getUserInfo() != null) {
            String userId = currentUser.getUserInfo().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                if (!TextUtils.equals(userId, ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).getString(PREFERENCE_LOGIN_USER_ID))) {
                    ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).putString(PREFERENCE_LOGIN_USER_ID, userId);
                }
            }
        }
    }

    public UserDetail getCurrentUserDetail() {
        return currentUser;
    }

    /**
     * Returns the user info as JSON, or the literal "{}" when there is none.
     */
    public String getCurrentUserInfo() {
        if (currentUser != null && currentUser.getUserInfo() != null) {
        	Gson gson = new Gson();
        	return gson.toJson(currentUser.getUserInfo());
        }
        return "{}";
    }

    public String getUserHeadUrl() {
        if (currentUser != null && currentUser.getUserInfo() != null) {
            return  currentUser.getUserInfo().getHeadUrl();
        } else {
            return null;
        }
    }
    
    /**
     * While logged in, prefers the id stored in preferences. When that is empty it falls back to
     * the in-memory profile and writes the id back, so later calls find it in preferences. When
     * logged out it only returns the in-memory id.
     */
    public String getCurrentUserId() {
        String userId = null;
        boolean isLoginning = isLogining();
        if (isLoginning) {
            userId = ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).getString(PREFERENCE_LOGIN_USER_ID);
        }
        if (StringUtil.isEmpty(userId)) {      
            if (currentUser != null && currentUser.getUserInfo() != null) {
                userId = currentUser.getUserInfo().getUserId();
                if (isLoginning && !StringUtil.isEmpty(userId)) {
                    ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).putString(PREFERENCE_LOGIN_USER_ID, userId);
                }
            }
        }
        return userId;
    }
    public int getCurrentUserLevel() {
        if (currentUser != null && currentUser.getUserInfo() != null) {
            return currentUser.getUserInfo().getLevel();
        } else {
            return 0;
        }
    }
    public String getCurrentUserLogo() {
        if (currentUser != null && currentUser.getUserInfo() != null) {
            return currentUser.getUserInfo().getLogo();
        } else {
            return null;
        }
    }
    public int getCurrentUserTime() {
        if (currentUser != null && currentUser.getUserInfo() != null) {
            return currentUser.getUserInfo().getInactiveDays();
        } else {
            return 0;
        }
    }
    /**
     * Returns the stored preference value, which may be null.
     */
    public String getUserLoginName() {
        String name = ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).getString(PREFERENCE_LOGIN_NAME);
        if (name != null) {
            return name;
        } else {
            return null;
        }
    }
    
    /**
     * Returns a folder named by the user id under the user cache path, creating it through
     * makeDirIfNoExist when absent. Returns null when there is no user id.
     */
    private String currentAccountFilePath() {
        String userId = getCurrentUserId();
        if (!TextUtils.isEmpty(userId)) {
            String accountFilePath = Dirs.getUserCachePath() + File.separator + userId;
            if (FileUtils.fileExist(accountFilePath)) {
                return accountFilePath;
            } else {
                return FileUtils.makeDirIfNoExist(accountFilePath);
            }
        } else {
            return null;
        }
    }
    public String currentUserNickName() {
        if (currentUser != null && currentUser.getUserInfo() != null) {
            return currentUser.getUserInfo().getNick();
        } else {
            return "";
        }
    }
    
    public String currentUserGender(){
        if (currentUser != null && currentUser.getUserInfo() != null) {
            return currentUser.getUserInfo().getGender();
        } else {
            return "";
        }
    }
    
    public String currentUserBirthday() {
        if (currentUser != null && currentUser.getUserInfo() != null) {
            return currentUser.getUserInfo().getBirthday();
        } else {
            return "";
        }
    }

    /**
     * Prefers the staged avatar over avatar.jpg. Decodes as RGB_565, which uses 2 bytes per pixel
     * with no alpha. Returns null when neither file exists or decoding fails.
     */
    public Bitmap currentUserAvatar() {
        String avatarImageName = getAvatarFileNew();
        if (FileUtils.fileExist(avatarImageName)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bm = BitmapFactory.decodeFile(avatarImageName, options);
            return bm;
        } else {
            avatarImageName = getAvatarFile();
            if (FileUtils.fileExist(avatarImageName)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bm = BitmapFactory.decodeFile(avatarImageName, options);
                return bm;
            }
        }
        return null;
    }

    public int currentUserReadNumber() {
        if (currentUser != null && currentUser.getReadInfo() != null) {
            return currentUser.getReadInfo().getTotalCount();
        }
        return 0;
    }
    public int currentCorrectNumber() {
        if (currentUser != null && currentUser.getUserInfo() != null) {
            return  currentUser.getUserInfo().getCorrectQuestionNum();
        }
        return 0;
    }
    public long currentUserReadTimes() {
        if (currentUser != null && currentUser.getReadInfo() != null) {
            return  currentUser.getReadInfo().getReadTimes();
        }
        return 0;
    }
    /**
     * Creates an empty profile or read info if missing, adds the delta and persists immediately;
     * for example, 5 read plus 3 becomes 8.
     */
    public void addUserReadNumber(int addNumber) {
        if (currentUser == null) {
            setUserDetail(new UserDetail());
        }
        if(currentUser.getReadInfo() == null) {
            currentUser.setReadInfo(new UserDetail.ReadInfo());
        }
        int finalNumber = currentUser.getReadInfo().getReadNumber() + addNumber;
        currentUser.getReadInfo().setReadNumber(finalNumber);
        saveUserDetailToCache(currentUser);
    }

    /**
     * Same pattern as addUserReadNumber but on the long read-time total; for example, 600 plus 120
     * gives 720.
     */
    public void addUserReadTimes(int newReadTimes) {
        if (currentUser == null) {
            setUserDetail(new UserDetail());
        }

        if(currentUser.getReadInfo() == null) {
            currentUser.setReadInfo(new UserDetail.ReadInfo());
        }
        long readTimes = currentUser.getReadInfo().getReadTimes() + newReadTimes;
        currentUser.getReadInfo().setReadTimes(readTimes);
        saveUserDetailToCache(currentUser);
    }

    /**
     * This locally kept counter survives server refreshes because loadUserDetail copies it over
     * the server value.
     */
    public void addCurrectNumber(int addNumber) {
        if (currentUser == null) {
            setUserDetail(new UserDetail());
        }

        if(currentUser.getUserInfo() == null) {
            currentUser.setUserInfo(new UserDetail.UserInfo());
        }
        int finalNumber = currentUser.getUserInfo().getCorrectQuestionNum() + addNumber;
        currentUser.getUserInfo().setCorrectQuestionNum(finalNumber);
        saveUserDetailToCache(currentUser);
    }
    public int currentUserListenNumber() {
        if (currentUser != null && currentUser.getReadInfo() != null) {
            return currentUser.getReadInfo().getStoryCount();
        }
        return 0;
    }
    public long currentUserListenTimes() {
        if (currentUser != null && currentUser.getReadInfo() != null) {
            // Negative story times are reported as 0.
            return currentUser.getReadInfo().getStoryTime() >0? currentUser.getReadInfo().getStoryTime():0;
        }
        return 0;
    }
	/**
	 * Updates only the in-memory coin info and does not write the cache; does nothing without a
	 * profile, coin info or amount.
	 */
	public void updateUserCoinCount(CoinAmountInfo amountInfo) {
		if (currentUser != null && currentUser.getCoinInfo() != null) {
			if (amountInfo != null) {
				UserDetail.CoinInfo coinInfo = currentUser.getCoinInfo();
				coinInfo.setCoin(amountInfo.getCoin());
				coinInfo.setConsumeCoin(amountInfo.getConsumeCoin());
				coinInfo.setVoucherCoin(amountInfo.getVoucherCoin());
			}
		}
	}
        
    /**
     * Path of the staged avatar, in the per-user folder when logged in, otherwise in the cache
     * root.
     */
    public String getAvatarFileNew() {
        String path = isLogining()?(currentAccountFilePath() + File.separator + USER_AVATAR_CACHE_FILE_NAME_NEW):(Dirs.getUserCachePath() + File.separator + USER_AVATAR_CACHE_FILE_NAME_NEW);
        if (!TextUtils.isEmpty(path)) {
            return path;
        } else {
            return "";
        }
    }
    public String getAvatarFile() {
        String path = isLogining()?(currentAccountFilePath() + File.separator + USER_AVATAR_CACHE_FILE_NAME):(Dirs.getUserCachePath() + File.separator + USER_AVATAR_CACHE_FILE_NAME);
        if (!TextUtils.isEmpty(path)) {
            return path;
        } else {
            return "";
        }
    }
    
    public UserDetail.UserInfo getUserInfo() {
        if (currentUser != null) {
            return currentUser.getUserInfo();
        } else {
            return null;
        }
    }
    
    /**
     * Moves the given file into the staged path unless it already is that path (compared ignoring
     * case). If the network is unreachable, the staged file stays for doSyncWithServer to upload
     * later. On failure the file is kept and the synced flag stays false.
     */
    public void updateAvatar(String avatarFile) {
        setSyncedWithServerDone(false);
        if(avatarFile.compareToIgnoreCase(getAvatarFileNew())!=0) {
            FileUtils.removeFile(getAvatarFileNew());
            FileUtils.copyTo(avatarFile, getAvatarFileNew());
            FileUtils.removeFile(avatarFile);
        }
        if (!NetworkUtils.isReachable()) {
            return;
        }
        UserAPI.uploadPhoto(getAvatarFileNew()).uploadFile(new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String resultString) {
                // After upload, the returned string becomes the head URL and the cache is saved.
                // The staged file is then promoted to avatar.jpg, so currentUserAvatar falls back
                // to it.
                setSyncedWithServerDone(true);
                if(currentUser != null && currentUser.getUserInfo() != null) {
                    currentUser.getUserInfo().setHeadUrl(resultString);
                }
                saveUserDetailToCache(currentUser);
                FileUtils.removeFile(getAvatarFile());                
                FileUtils.copyTo(getAvatarFileNew(), getAvatarFile());
                FileUtils.removeFile(getAvatarFileNew());
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new AvatarChangedEvent());
                    }
                });
                // Commits user tracking and triggers newly granted medals only when the tracker
                // reports pending data.
                UserTrack userTrack = ((UserTrack)ServiceProxyFactory.getProxy().getService("user_track"));
                if (userTrack.isNeedCommit()) {
                   userTrack.triggerCommit();
                   ((MedalManager)ServiceProxyFactory.getProxy().getService("medal_manager")).triggerNewGrantedMedals();
                }    
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });        
    }
    
    /**
     * On success the full detail is reloaded with the same callback and with UserInfoChangeEvent
     * posted, so the callback receives a UserDetail rather than the update response.
     */
    public void updateUserInfo(Map<String, String> contents, final StrongReference<DefaultCallback<UserDetail>> callbackReference) {
        UserAPI.updateUserInfo(contents, new API.ResponseHandler<String>() {
            @Override
            public void onSuccess(String response) {
                loadUserDetail(callbackReference, true);
            }

            @Override
            public void onFailure(final int errCode, final String errMsg) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(callbackReference != null) {
                            DefaultCallback<UserDetail> callback = callbackReference.getAndClear();
                            if (callback != null) {
                                callback.onException(errMsg);
                            }
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Requests made while a download is in flight are dropped, not queued. The flag is cleared on
     * both success and error, and only success posts AvatarFetchedEvent.
     */
    private void downloadAvatarFile(String headUrl, final String avatarFileName) {
        if (isDownloadingAvatarFile) {
            return;
        }
        isDownloadingAvatarFile = true;
        DefaultFileDownloader imageRequest = new DefaultFileDownloader(headUrl, avatarFileName, new DefaultCallback<String>() {

            @Override
            public void onDataReceived(String data) {
                isDownloadingAvatarFile = false;
                EventBus.getDefault().post(new AvatarFetchedEvent());
            }

            @Override
            public void onException(String errorDescription) {
                isDownloadingAvatarFile = false;
            }
            
        });
        KaDaApplication.getInstance().addToRequestQueue(imageRequest);
    }
    
    /**
     * Turns the birthday (yyyy-MM-dd) into an age label using whole days elapsed. Years count as
     * 360 days and months as 30 days. For example, 400 days gives "1岁", 45 days gives "1个月", 10
     * days gives "1周" and 3 days gives "3天". A parse error, empty birthday or future date falls
     * through to "N岁".
     */
    public String getAgeString() {
        String birthdayDate = UserService.getInstance().currentUserBirthday();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long oldTime;
        try {
            oldTime = simpleDateFormat.parse(birthdayDate).getTime();
            long currentTime = System.currentTimeMillis();
            // The millisecond difference divided by 86,400,000 gives whole days, truncated toward
            // zero.
            int value = (int)((currentTime - oldTime) / (1000 * 3600 * 24));
            if (value / 360 > 0) {
                return (value / 360) + "岁";
            } else if (value / 30 > 0) {
                return (value / 30)+ "个月";
            } else if (value / 7 > 0) {
                return (value / 7)+ "周";
            } else if (value > 0) {
                return value+ "天";
            } else if (currentTime >= oldTime && value == 0){
                return "今天";
            }
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
        return "N岁";
    }

    /**
     * Persists the in-memory profile; nothing is written when there is none.
     */
    public void save() {
        if (currentUser != null) {
            saveUserDetailToCache(currentUser);
        }
    }

    /**
     * Changes only the in-memory profile, so a later save or server merge is needed for it to
     * reach the cache.
     */
    public void updateTalentPlanUserDetail(boolean subscribe, String deadline) {
        if (currentUser != null) {
            UserDetail.UserInfo userInfo = currentUser.getUserInfo();
            if (userInfo != null) {
                userInfo.setSubscribePlan(subscribe);
                userInfo.setPlanDate(deadline);
            }
        }
    }

    /**
     * Returns 0 when logged out. Otherwise maps the stored last_login_way 2, 1 and 4 to 1, 2 and
     * 3, and any other value to 0.
     */
    public int getUserAccountType() {
        boolean isLoginnning = isLogining();
        if(!isLoginnning) {
            return 0;
        } else {
            int loginWay = ((PrefsManager)ServiceProxyFactory.getProxy().getService("pres_manager")).getInt("last_login_way",0);
            int userType = 0;
            if(loginWay == 2) {
                userType = 1;
            } else if(loginWay == 1) {
                userType = 2;
            } else if(loginWay == 4){
                userType = 3;
            }
            return userType;
        }
    }

}
