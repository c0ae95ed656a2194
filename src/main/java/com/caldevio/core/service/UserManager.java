/*
 * Keeps the signed-in user's profile (a UserDetail) in one process-wide instance, cached as JSON
 * on disk and refreshed from the server. Files go in a per-login subdirectory when the useUserDir
 * flag is set, and otherwise in the shared user cache directory. The flag is loaded from
 * preferences in initialize, and every path getter, read and write checks it. A server refresh
 * merges into the in-memory detail, saves it, and delivers callbacks and bus events through the
 * service handler. A new avatar is staged as a pending file, uploaded, sent as headUrl, and only
 * then moved to the current avatar path.
 */
package com.caldevio.core.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caldevio.android.holder.ValueHolder;
import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.download.TextDownloadRequest;
import com.caldevio.core.model.UserDetail;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.FileCachePaths;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.UserApi2;
import com.caldevio.kada.main.events.CommentPanel;
import com.caldevio.kada.main.events.DownloadTask;
import com.caldevio.kada.main.events.FlagEvent;
import com.caldevio.kada.main.events.NameHolder;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.HashUtils;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.main.utils.PrefsCache;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.MedalsChangedEvent;
import com.caldevio.kada.medal.UserTrack;
import com.caldevio.logging.LogHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Inherits initialize, recycle, getHandler and setSyncedWithServerDone from HandlerService;
 * handler-posted work below runs on that handler, while server callbacks run on whatever thread
 * the API uses.
 */
public class UserManager extends HandlerService {
    /**
     * Preference key for the stored login flag; loadLoginState copies it into useUserDir, so
     * changing it takes effect only on the next initialize.
     */
    public static final String loginStateKey = "login_state";
    private static final String coinRedDotFile = "showCoinRedDot.dat";
    private static final String userDetailFile = "userDetail.dat";
    private static final String newAvatarFile = "avatar.new.jpg";
    private static final String avatarFile = "avatar.jpg";
    private static final String loginNameKey = "login_name";
    private static UserManager instance = null;
    /**
     * The file under the shared user directory that getLoginNameFromStorage reads before falling
     * back to the loginNameKey preference; clearLoginState deletes it.
     */
    private static final String loginFileName = HashUtils.hash("login") + ".dat";
    /**
     * Stays null until a cached file parses, a refresh succeeds, or one of the add methods creates
     * an empty detail.
     */
    private UserDetail userDetail;

    /**
     * Posted when the sync refresh succeeds and when a loginRequest completes successfully.
     */
    public static class UserDataChanged {

    }

    /**
     * Posted on the handler only after the uploaded avatar URL has been accepted by the server and
     * the pending file moved into place.
     */
    public static class AvatarUpdated {

    }

    /**
     * Posted by refreshUserDetail only when its refresh argument is true, on success only.
     */
    public static class UserInfoRefreshed {

    }
    /**
     * Selects the per-login directory for all detail and avatar files; set only from the stored
     * preference in loadLoginState or by setUseUserDir.
     */
    boolean useUserDir = false;
    /**
     * Guards loginRequest so only one request is in flight; calls made while it is true are
     * dropped, not queued.
     */
    boolean avatarUploading = false;
    private boolean syncedWithServer;
    /**
     * Lazy singleton; synchronized so concurrent first calls cannot build two instances, which
     * would register two bus subscribers.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Runs only for secondary flag events, and only while the auth service reports syncing, then
     * reloads local state before refreshing from the server.
     */
    public void onEvent(FlagEvent ev) {
        if (ev.secondary) {
            if (((AwardService) ProxyRegistry.getDefault().getProxy("auth_service")).isSyncing()) {
                initialize();
                syncWithServer();
            }
        }
    }

    /**
     * Clears the synced mark first so that anything reading it during the reload sees the state as
     * unsynced.
     */
    public void onEvent(AwardService.AwardEvent ev) {
        setSyncedWithServerDone(false);
        initialize();
        syncWithServer();
    }

    /**
     * Refreshes without posting UserInfoRefreshed; the NameHolder handler below passes true and
     * does post it.
     */
    public void onEvent(MedalsChangedEvent ev) {
        refreshUserDetail(null, false);
    }

    public void onEvent(NameHolder ev) {
        refreshUserDetail(null, true);
    }

    /**
     * Registering here lets EventBus dispatch the onEvent methods to the singleton for its whole
     * life, until recycle unregisters it.
     */
    private UserManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters after the base recycle so no bus event reaches a recycled service.
     */
    @Override
    public void recycle() {
        super.recycle();
        EventBus.getDefault().unregister(this);
    }

    private void loadLoginState() {
        // Defaults to false when the preference is missing, which routes all files to the shared
        // user directory.
        boolean loginState = ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).getBoolean(loginStateKey, false);
        setUseUserDir(loginState);
    }

    @Override
    public void initialize() {
        super.initialize();

        loadLoginState();

        // Must run after loadLoginState, since the flag decides between the per-login file and the
        // shared one.
        String userDataStr = FileUtils.readFile(isUseUserDir() ? getUserDir() + File.separator + userDetailFile : FileCachePaths.getUserDir() + File.separator + userDetailFile);
        // An empty or missing file leaves any detail already in memory untouched; only a parse
        // attempt replaces it.
        if (!TextUtils.isEmpty(userDataStr)) {
            UserDetail cachedUserDetail = null;
            try {
                Gson gson = new Gson();
                Type itemsType = new TypeToken<UserDetail>() {
                }.getType();
                cachedUserDetail = gson.fromJson(userDataStr, itemsType);
            } catch (Exception exp) {
                LogHelper.logException(exp);
                cachedUserDetail = null;
            }
            userDetail = cachedUserDetail;
        }
        // Fetches the avatar only when a head URL is known and neither the pending nor the current
        // avatar file exists, so a staged upload is never overwritten.
        if(userDetail != null && userDetail.getUserInfo() != null && !TextUtils.isEmpty(userDetail.getUserInfo().getHeadUrl()) && !FileUtils.exists(getNewAvatarPath()) && !FileUtils.exists(getAvatarPath())) {
            loginRequest(userDetail.getUserInfo().getHeadUrl(), getAvatarPath());
        }
    }

    protected void syncWithServer() {
        // 判断是否连上
        if (!NetworkUtils.isConnected()) {
            // Offline, nothing is marked synced, so the next sync event retries everything.
            return;
        }

        // Both guards return before the synced mark is set, keeping it false.
        if (!((AwardService) ProxyRegistry.getDefault().getProxy("auth_service")).isSyncing()) {
            return;
        }

        // 上传尚未上传的新头像
        if (FileUtils.exists(getNewAvatarPath())) {
            // A pending avatar left from an earlier failed or offline upload is retried before the
            // profile refresh.
            uploadAvatar(getNewAvatarPath());
        }

        // 刷新用户信息
        refreshUserDetail(new ValueHolder<AbstractResultCallback<UserDetail>>(new AbstractResultCallback<UserDetail>() {
            @Override
            public void onSuccess(UserDetail resultObj) {
                EventBus.getDefault().post(new UserDataChanged());
            }
        }), false);

        // Set as soon as the requests are issued, not when they complete; a failed refresh still
        // leaves the state marked synced.
        setSyncedWithServerDone(true);
    }

    /**
     * The in-memory useUserDir flag is not changed here, only the stored preference. So the read
     * below uses whichever directory the flag already selected. The directory created here is
     * named after the login name, as getUserDir() is.
     */
    public void login(final String loginName, boolean clearCache) {
        // Marks the state unsynced before the directory may be wiped, so a sync is needed to
        // repopulate it.
        setSyncedWithServerDone(false);
        // Deleting the shared user directory also removes every per-login subdirectory and the
        // login file inside it.
        if (clearCache) {
            FileUtils.deleteDir(FileCachePaths.getUserDir());
        }

        // Stores the name used by getUserDir and creates its directory; a null or empty name
        // leaves the stored name and flag unchanged.
        if (loginName != null && loginName.length() > 0) {
            ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putBoolean(loginStateKey, true);
            ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putString(loginNameKey, loginName);

            // 创建用户目录
            FileUtils.createDir(FileCachePaths.getUserDir() + File.separator + loginName);
        }

        // Unlike initialize, a parse error here is not caught and reaches the caller; an empty
        // file clears the in-memory detail.
        String userDataStr = FileUtils.readFile(isUseUserDir() ? getUserDir() + File.separator + userDetailFile : FileCachePaths.getUserDir() + File.separator + userDetailFile);
        if (!TextUtils.isEmpty(userDataStr)) {
            Gson gson = new Gson();
            Type itemsType = new TypeToken<UserDetail>() {
            }.getType();
            userDetail = gson.fromJson(userDataStr, itemsType);
        } else {
            userDetail = null;
        }
    }

    private void clearLoginState() {
        // Removes the login file and sets the preference to false, but leaves useUserDir unchanged
        // until the next initialize.
        if (FileUtils.exists(FileCachePaths.getUserDir() + File.separator + loginFileName)) {
            FileUtils.delete(FileCachePaths.getUserDir() + File.separator + loginFileName);
        }
        ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).putBoolean(loginStateKey, false);
    }

    public void reloadUserDetail() {
        setSyncedWithServerDone(false);
        // Clearing the login file first means getUserDir falls back to the name in preferences
        // when building the read path.
        clearLoginState();

        String userDataStr = FileUtils.readFile(isUseUserDir() ? getUserDir() + File.separator + userDetailFile : FileCachePaths.getUserDir() + File.separator + userDetailFile);
        if (!TextUtils.isEmpty(userDataStr)) {
            Gson gson = new Gson();
            Type itemsType = new TypeToken<UserDetail>(){}.getType();
            userDetail = gson.fromJson(userDataStr, itemsType);
        } else {
            userDetail = null;
        }
    }

    private void saveUserDetail(UserDetail userDetail){
        // The explicit UserDetail type makes Gson serialize by the declared class; an empty result
        // is not written, so an existing file is kept.
        Gson gson = new Gson();
        String userDetailStr = gson.toJson(userDetail, new TypeToken<UserDetail>() {}.getType());
        if(userDetailStr.length() > 0) {
            FileUtils.writeFile(userDetailStr, isUseUserDir() ? getUserDir() + File.separator + userDetailFile : FileCachePaths.getUserDir() + File.separator + userDetailFile);
        }
    }

    /**
     * Fetches the server detail and merges it into memory. The callback receives the server object
     * as received, not the merged one, and refresh controls whether UserInfoRefreshed is posted.
     */
    public void refreshUserDetail(final ValueHolder<AbstractResultCallback<UserDetail>> callback, final boolean refresh) {
        // 异步加载用户信息
        UserApi2.getUserDetail(new API.ResponseCallback<UserDetail>() {
            @Override
            public void onSuccess(final UserDetail userDetail) {
                UserDetail.UserInfo oldUserInfo = null;
                boolean changed = false;
                UserDetail.UserInfo newUserInfo = null;
                // A single space stands for "no previous URL"; any non-empty new URL differs from
                // it, so a first refresh always triggers an avatar fetch.
                String oldAvatarUrl = " ";
                if (UserManager.this.userDetail != null) {
                    oldUserInfo = UserManager.this.userDetail.getUserInfo();
                }
                if (oldUserInfo != null && oldUserInfo.getHeadUrl() != null) {
                    oldAvatarUrl = oldUserInfo.getHeadUrl();
                }
                if (userDetail != null) {
                    if (UserManager.this.userDetail != null) {
                        // Keeps the locally accumulated count from addCoin across refreshes; the
                        // server's value for it is overwritten when both old and new info exist,
                        // but used as-is when there was no old info.
                        int correctQuestionNum = 0;
                        if (oldUserInfo != null) {
                            correctQuestionNum = oldUserInfo.getCorrectQuestionNum();
                        }
                        // Only the user, read and coin info and the medal list are replaced; any
                        // other fields of the existing detail keep their local values.
                        UserManager.this.userDetail.setUserInfo(userDetail.getUserInfo());
                        if (oldUserInfo != null && UserManager.this.userDetail.getUserInfo() != null) {
                            UserManager.this.userDetail.getUserInfo().setCorrectQuestionNum(correctQuestionNum);
                        }
                        UserManager.this.userDetail.setReadInfo(userDetail.getReadInfo());
                        UserManager.this.userDetail.setCoinInfo(userDetail.getCoinInfo());
                        UserManager.this.userDetail.setMedalList(userDetail.getMedalList());
                    } else {
                        UserManager.this.userDetail = userDetail;
                    }
                    changed = true;
                    newUserInfo = UserManager.this.userDetail.getUserInfo();
                    // Posted on the calling thread, before the handler work below runs.
                    EventBus.getDefault().post(new CommentPanel());
                }
                final boolean changedCopy = changed;
                final UserDetail.UserInfo newUserInfoCopy = newUserInfo;

                // Callback and event delivery is moved to the service handler; the save and the
                // avatar check below run on the response thread, so their order relative to the
                // callback is not fixed.
                getHandler().post(new Runnable() {
                    public void run() {
                        if (refresh) {
                            EventBus.getDefault().post(new UserInfoRefreshed());
                        }

                        if (callback != null) {
                            AbstractResultCallback<UserDetail> taked = callback.take();
                            if (taked != null) {
                                taked.onSuccess(userDetail);
                            }
                        }
                    }
                });

                // Saves only when the server returned a detail; a null response writes nothing and
                // leaves the cache as it was.
                if (changedCopy) {
                    // 写入本地
                    saveUserDetail(UserManager.this.userDetail);
                }

                if (newUserInfoCopy != null) {
                    String newAvatarUrl = newUserInfoCopy.getHeadUrl();
                    // Example: an old URL "A.jpg" and a new "a.jpg" compare as equal, so no fetch
                    // happens unless both avatar files are missing; a new "B.jpg" always fetches.
                    if (!StringUtils.isEmpty(newAvatarUrl)) {
                        String newAvatarFilepath = getNewAvatarPath();
                        String currentAvatarFilepath = getAvatarPath();
                        // 头像发生变化，或本地没有头像文件
                        if ((newAvatarUrl.compareToIgnoreCase(oldAvatarUrl) != 0) || (!FileUtils.exists(newAvatarFilepath) && !FileUtils.exists(currentAvatarFilepath))) {
                            // 缓存头像
                            loginRequest(newAvatarUrl, currentAvatarFilepath);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int status, final String message) {
                // On failure the merged state is untouched; a DownloadTask event is posted and the
                // callback's failure is called on the handler.
                UserManager.this.getHandler().post(new Runnable() {
                    public void run() {
                        EventBus.getDefault().post(new DownloadTask());

                        if (callback != null) {
                            AbstractResultCallback<UserDetail> resaultCallback = callback != null ? callback.take() : null;
                            if (resaultCallback != null) {
                                resaultCallback.onFailure(status, message);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Changes only the in-memory choice; the stored preference is not updated, so the next
     * initialize restores it.
     */
    public void setUseUserDir(boolean useUserDir) {
        this.useUserDir = useUserDir;
    }

    public boolean isUseUserDir() {
        return useUserDir;
    }

    public void setUserDetail(UserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public UserDetail getUserDetail() {
        return this.userDetail;
    }

    /**
     * Returns "{}" instead of null when no user info is loaded, so callers always get parseable
     * JSON.
     */
    public String getUserInfoJson() {
        if ((userDetail == null) || (userDetail.getUserInfo() == null)) {
            return "{}";
        }

        return new Gson().toJson(userDetail.getUserInfo());
    }

    /**
     * Returns the head URL of the user info, or null when no info is loaded.
     */
    public String getUserAccount() {
        if ((userDetail != null) && (userDetail.getUserInfo() != null)) {
            return userDetail.getUserInfo().getHeadUrl();
        }

        return null;
    }

    /**
     * Returns the user id from the user info, or null.
     */
    public String getUserCode() {
        if ((userDetail != null) && (userDetail.getUserInfo() != null)) {
            return userDetail.getUserInfo().getUserId();
        }

        return null;
    }

    public int getUserLevel() {
        if ((userDetail != null) && (userDetail.getUserInfo() != null)) {
            return userDetail.getUserInfo().getLevel();
        }

        return 0;
    }

    /**
     * Returns the logo field of the user info, or null.
     */
    public String getUserSignature() {
        if ((userDetail != null) && (userDetail.getUserInfo() != null)) {
            return userDetail.getUserInfo().getLogo();
        }

        return null;
    }

    /**
     * Returns the inactive-days value of the user info, or 0 when none is loaded.
     */
    public int getUserAge() {
        if (userDetail != null && userDetail.getUserInfo() != null) {
            return userDetail.getUserInfo().getInactiveDays();
        }

        return 0;
    }

    /**
     * The login file, when present, takes precedence over the name stored in preferences; the
     * result may be null when neither source has a name.
     */
    public String getLoginNameFromStorage() {
        String loginFilepath = FileCachePaths.getUserDir() + File.separator + loginFileName;
        String loginName;
        if (FileUtils.exists(loginFilepath)) {
            loginName = FileUtils.readFile(loginFilepath);
        } else {
            loginName = ((PrefsCache) ProxyRegistry.getDefault().getProxy("pres_manager")).getString(loginNameKey);
            if (loginName == null) {
                loginName = null;
            }
        }
        return loginName;
    }

    /**
     * Paths are taken from the stored login name, which is known before the detail is loaded and
     * names the directory that login() creates. The result is null when there is no name, and the
     * directory is created on first use, returning whatever createDir yields.
     */
    private String getUserDir() {
        // Reads through the singleton, which is this same object, since the name is stored outside
        // the instance.
        UserManager userMgr = UserManager.getInstance();

        String loginName = userMgr.getLoginNameFromStorage();
        // With no stored name this returns null, and callers that concatenate a file name onto it
        // build a path starting with "null".
        if (TextUtils.isEmpty(loginName)) {
            return null;
        }

        String userDirPath = FileCachePaths.getUserDir() + File.separator + loginName;
        // When createDir is called, its return value replaces the computed path.
        if (!FileUtils.exists(userDirPath)) {
            userDirPath = FileUtils.createDir(userDirPath);
        }
        return userDirPath;
    }

    public String getNickName() {
        if ((userDetail != null) && (userDetail.getUserInfo() != null)) {
            return userDetail.getUserInfo().getNick();
        }

        return "";
    }

    public String getUserGender() {
        if ((userDetail != null) && (userDetail.getUserInfo() != null)) {
            return userDetail.getUserInfo().getGender();
        }

        return "";
    }

    public String getUserBirthday() {
        if ((userDetail != null) && (userDetail.getUserInfo() != null)) {
            return userDetail.getUserInfo().getBirthday();
        }

        return "";
    }



    /**
     * Prefers the pending new avatar over the current one; returns null when neither file exists
     * or decoding fails.
     */
    public Bitmap getAvatarBitmap() {
        Bitmap avatarBitmap = null;
        if (FileUtils.exists(getNewAvatarPath())) {
            avatarBitmap = BitmapFactory.decodeFile(getNewAvatarPath());
        } else if (FileUtils.exists(getAvatarPath())) {
            avatarBitmap = BitmapFactory.decodeFile(getAvatarPath());
        }
        return avatarBitmap;
    }

    public int getReadBookCount() {
        if ((userDetail != null) && (userDetail.getReadInfo() != null)) {
            return userDetail.getReadInfo().getTotalCount();
        }
        return 0;
    }

    /**
     * The coin count is the locally kept correct-question number, the value refreshUserDetail
     * carries over from the old info.
     */
    public int getCoinCount() {
        if ((userDetail != null) && (userDetail.getUserInfo() != null)) {
            return userDetail.getUserInfo().getCorrectQuestionNum();
        }
        return 0;
    }

    public long getReadTime() {
        if ((userDetail != null) && (userDetail.getReadInfo() != null)) {
            return userDetail.getReadInfo().getReadTimes();
        }
        return 0L;
    }

    /**
     * Creates the detail and read info on demand so counting works before any load, and saves to
     * disk on every call.
     */
    public void addReadCount(int track) {
        if (userDetail == null) {
            userDetail = new UserDetail();
        }

        if (userDetail.getReadInfo() == null) {
            userDetail.setReadInfo(new UserDetail.ReadInfo());
        }
        // The amount is added as given, so a negative track lowers the count.
        userDetail.getReadInfo().setReadNumber(userDetail.getReadInfo().getReadNumber() + track);

        saveUserDetail(userDetail);
    }

    public void addReadTime(int s) {
        if (userDetail == null) {
            userDetail = new UserDetail();
        }

        if (userDetail.getReadInfo() == null) {
            userDetail.setReadInfo(new UserDetail.ReadInfo());
        }
        userDetail.getReadInfo().setReadTimes(userDetail.getReadInfo().getReadTimes() + s);

        saveUserDetail(userDetail);
    }

    /**
     * Like addReadCount, creates missing objects and persists immediately; the value survives
     * later refreshes because of the carry-over in refreshUserDetail.
     */
    public void addCoin(int coin) {
        if (userDetail == null) {
            userDetail = new UserDetail();
        }

        if (userDetail.getUserInfo() == null) {
            userDetail.setUserInfo(new UserDetail.UserInfo());
        }
        userDetail.getUserInfo().setCorrectQuestionNum(userDetail.getUserInfo().getCorrectQuestionNum() + coin);

        saveUserDetail(userDetail);
    }

    /**
     * Returns the story count of the read info, or 0 when none is loaded.
     */
    public int getReadDays() {
        if ((userDetail != null) && (userDetail.getReadInfo() != null)) {
            return userDetail.getReadInfo().getStoryCount();
        }
        return 0;
    }

    /**
     * Values of zero or below are reported as 0, the same as an absent read info.
     */
    public long getLastReadTime() {
        if ((userDetail != null) && (userDetail.getReadInfo() != null) && (userDetail.getReadInfo().getStoryTime() > 0L)) {
            return userDetail.getReadInfo().getStoryTime();
        }
        return 0L;
    }

    /**
     * Lives in the same directory as the detail file, chosen by useUserDir.
     */
    public String getCoinRedDotPath() {
        String coinRedDot = "";
        if (isUseUserDir()) {
            coinRedDot = getUserDir() + File.separator + coinRedDotFile;
        } else {
            coinRedDot = FileCachePaths.getUserDir() + File.separator + coinRedDotFile;
        }

        return (!TextUtils.isEmpty(coinRedDot)) ? coinRedDot : "";
    }
    /**
     * Path of the staged avatar waiting for upload; its presence is what makes syncWithServer
     * retry the upload.
     */
    public String getNewAvatarPath() {
        String avatarPath = "";
        if (isUseUserDir()) {
            avatarPath = getUserDir() + File.separator + newAvatarFile;
        } else {
            avatarPath = FileCachePaths.getUserDir() + File.separator + newAvatarFile;
        }
        return (!TextUtils.isEmpty(avatarPath)) ? avatarPath : "";
    }

    /**
     * Path of the avatar confirmed by the server or fetched from the head URL.
     */
    public String getAvatarPath() {
        String avatarPath = "";
        if (isUseUserDir()) {
            avatarPath = getUserDir() + File.separator + avatarFile;
        } else {
            avatarPath = FileCachePaths.getUserDir() + File.separator + avatarFile;
        }
        return (!TextUtils.isEmpty(avatarPath)) ? avatarPath : "";
    }

    public UserDetail.UserInfo getUserInfo() {
        if(userDetail != null) {
            return userDetail.getUserInfo();
        }

        return null;
    }

    /**
     * Stages the image and, when online, uploads it. The staged file stays in place on any
     * failure, so the next syncWithServer retries.
     */
    public void uploadAvatar(String path) {
        setSyncedWithServerDone(false);
        // 将头像放到缓存目录
        if (path.compareToIgnoreCase(getNewAvatarPath()) != 0) {
            // The comparison ignores case; when path already is the staged file it is left in
            // place, and deleting it here would lose the image.
            FileUtils.delete(getNewAvatarPath());
            FileUtils.copyFile(path, getNewAvatarPath());
            FileUtils.delete(path);
        }
        // 连上网络后再上传
        if (NetworkUtils.isConnected()) {
            // 上传头像
            UserApi2.uploadPhoto(getNewAvatarPath()).enqueue(new API.ResponseCallback<String>() {
                // The returned URL is sent to the profile as headUrl; the local head URL and
                // avatar file change only after that post succeeds.
                @Override
                public void onSuccess(final String avatarUrl) {
                    Map<String, String> fields = new HashMap<String, String>();
                    fields.put("headUrl", avatarUrl);
                    AbstractResultCallback<UserDetail> o = new AbstractResultCallback<UserDetail>() {
                        @Override
                        public void onSuccess(UserDetail resultObj) {
                            // Runs on the handler, after postUserInfo has refreshed the detail
                            // from the server.
                            setSyncedWithServerDone(true);
                            if (userDetail != null && userDetail.getUserInfo() != null) {
                                userDetail.getUserInfo().setHeadUrl(avatarUrl);
                            }
                            saveUserDetail(userDetail);
                            // Current avatar is replaced by the staged file, which is then removed
                            // so syncWithServer and getAvatarBitmap stop treating it as pending.
                            FileUtils.delete(getAvatarPath());
                            FileUtils.copyFile(getNewAvatarPath(), getAvatarPath());
                            FileUtils.delete(getNewAvatarPath());
                            UserManager.this.getHandler().post(new Runnable() {
                                public void run() {
                                    EventBus.getDefault().post(new AvatarUpdated());
                                }
                            });
                            // Runs after the avatar event is posted.
                            checkTrack();
                        }

                        // Commits user tracking and triggers medal granting only when the tracker
                        // reports pending work.
                        private void checkTrack() {
                            UserTrack track = (UserTrack) ProxyRegistry.getDefault().getProxy("user_track");

                            if (track.isNeedCommit()) {
                                track.triggerCommit();
                                ((MedalManager) ProxyRegistry.getDefault().getProxy("medal_manager")).triggerNewGrantedMedals();
                            }
                        }
                    };
                    ValueHolder<AbstractResultCallback<UserDetail>> callback =
                            new ValueHolder<AbstractResultCallback<UserDetail>>(o);
                    // The holder carries the success handler through postUserInfo into
                    // refreshUserDetail.
                    postUserInfo(fields, callback);
                }

                // An upload failure does nothing, leaving the staged file and the unsynced mark
                // for a later retry.
                @Override
                public void onFailure(int status, String message) {

                }
            });
        }
    }

    /**
     * On success the detail is refreshed with refresh set to true, so the callback receives the
     * fresh server detail and UserInfoRefreshed is posted.
     */
    public void postUserInfo(Map<String, String> fields, final ValueHolder<AbstractResultCallback<UserDetail>> callback) {
        UserApi2.updateUserInfo(fields, new API.ResponseCallback<String>() {

            @Override
            public void onSuccess(String data) {
                refreshUserDetail(callback, true);
            }

            @Override
            public void onFailure(int status, final String message) {
                // Failures reach the callback on the handler, like the other callback deliveries
                // in this class.
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            AbstractResultCallback<UserDetail> resaultCallback = callback != null ? callback.take() : null;
                            if (resaultCallback != null) {
                                resaultCallback.onFailure(status, message);
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Called with a head URL and the avatar file path; builds a TextDownloadRequest from the two
     * and adds it to the application request queue.
     */
    private void loginRequest(final String loginName, String password) {
        // The flag is set before queuing and cleared in both callbacks; if neither ever runs,
        // later calls are skipped.
        if (!avatarUploading) {
            avatarUploading = true;
            TextDownloadRequest request = new TextDownloadRequest(
                    loginName, password, new AbstractResultCallback<String>() {
                @Override
                public void onSuccess(String resultObj) {
                    avatarUploading = false;
                    EventBus.getDefault().post(new UserDataChanged());
                }

                @Override
                public void onMessage(String error) {
                    avatarUploading = false;
                }

            });
            // Added to the application request queue; the callbacks run when that queue delivers
            // the outcome.
            KaDaApplication.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Expects a birthday of three dash-separated numbers; anything else with three parts that are
     * not numbers makes Integer.parseInt throw NumberFormatException.
     */
    public int getAge() {
        int age = 0;
        UserManager userMgr = UserManager.getInstance();
        String birthdate = userMgr.getUserBirthday();
        if (birthdate != null && birthdate.length() > 0) {
            // A missing or empty birthday, or one that does not split into exactly three parts,
            // gives 0.
            String[] items = birthdate.split("-");
            if (items.length != 3) {
                return age;
            }
            Calendar cal = Calendar.getInstance();
            int year = Integer.parseInt(items[0]);
            int month = Integer.parseInt(items[1]);
            int day = Integer.parseInt(items[2]);

            int nowYear = cal.get(Calendar.YEAR);
            // Calendar months start at 0, so one is added to compare with the 1-based month from
            // the birthday string.
            int nowMonth = cal.get(Calendar.MONTH) + 1;
            int nowDay = cal.get(Calendar.DAY_OF_MONTH);

            // Starts one year short and adds it back once this year's birthday has been reached.
            // Example: a birth year nine years ago with the birthday one day after today, in the
            // same month, gives 9 - 1 = 8; on the birthday itself day <= nowDay holds and the age
            // is 9.
            age = nowYear - year - 1;
            if (month < nowMonth) {
                age += 1;
            } else if (month == nowMonth && day <= nowDay) {
                age += 1;
            }
            // A birthday in the future would give a negative age, so it is clamped to 0.
            if (age < 0) {
                age = 0;
            }
        }
        return age;
    }

    /**
     * Writes nothing while no detail is loaded, so an existing cache file is kept.
     */
    public void saveUser() {
        if (userDetail != null) {
            saveUserDetail(userDetail);
        }
    }

    /**
     * Changes only the in-memory info; nothing is written until saveUser or another save runs.
     */
    public void setUserFlags(boolean subscribePlan, String planDate) {
        if (userDetail != null) {
            UserDetail.UserInfo uinfo = userDetail.getUserInfo();
            if (uinfo != null) {
                uinfo.setSubscribePlan(subscribePlan);
                uinfo.setPlanDate(planDate);
            }
        }
    }

}
