/*
 * Keeps, per current user, a file-backed queue of newly granted medal ids and the full medal list,
 * and turns server replies into events. On login or authorization the queue is reloaded from the
 * user's cache file and new ids are fetched; saveNewMedalsGranted merges ids without duplicates,
 * rewrites the file and fires MedalGrantedEvent on the main looper. The queue head is shown either
 * through requestAndDisplayMedal, which fires ShowMedalDialogEvent, or through checkNewMedals and
 * getPendingMedal. loadMedals chains two requests, categories then their medals, through one
 * StrongReference, and saveMedals rebuilds the gained-first list.
 */
package com.caldevio.kada.medal;

import com.google.gson.reflect.TypeToken;
import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.AuthService;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.api.API;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.LoginEvent;
import com.caldevio.kada.main.event.ShowMedalDialogEvent;
import com.caldevio.kada.main.utils.FileUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.medal.MedalCategoryExtendVO;
import com.caldevio.kada.module.medal.MedalCategoryVO;
import com.caldevio.kada.module.medal.MedalDetailVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 奖章服务类
 * <p/>
 * 自动从服务端拉取新颁发的奖章 如果有了新的奖章，根据 场景 弹出提示框，让用户决定 什么时候观看新获得的奖章
 */
public class MedalManager {
    // 当前用户的新数据等待列表
    private List<Integer> newGrantedList = new ArrayList<Integer>();
    /**
     * Time in ms of the last fetch reply or save; 0 means none yet, and while it is 0
     * triggerNewGrantedMedals does nothing.
     */
    private long lastFetchTimestamp = 0;

    /**
     * Registers for the login and authorization events handled below, then loads the queue stored
     * under the current user's cache path.
     */
    public void initialize() {
        EventCenter.register(this);
        // 初始化
        getLocalNewGrantedList();
    }

    /**
     * Each holder is cleared before being dropped, because requests still in flight keep their own
     * reference to it and read the callback from it when they reply.
     */
    public void cleanup() {
        EventCenter.unregister(this);

        if (medalDetailStrongReference != null) {
            medalDetailStrongReference.clear();
            medalDetailStrongReference = null;
        }
        if (medalListStrongReference != null) {
            medalListStrongReference.clear();
            medalListStrongReference = null;
        }
        if (pendingMedalStrongReference != null) {
            pendingMedalStrongReference.clear();
            pendingMedalStrongReference = null;
        }
    }

    /**
     * Reloads the queue from the current user's file, then asks the server for new ids.
     */
    public void onEvent(AuthService.AuthorizedSuccessEvent evt) {
        getLocalNewGrantedList();
        fetchNewGrantedMedalIds();
    }

    /**
     * The queue is reloaded on every login, but new ids are fetched only when the auth service
     * reports the user authorized.
     */
    public void onEvent(LoginEvent evt) {
        getLocalNewGrantedList();
        AuthService authService = (AuthService) ServiceProxyFactory.getProxy().getService(
                "auth_service");
        if (authService.isAuthorized()) {
            fetchNewGrantedMedalIds();
        }
    }

    // 读取本地数据
    private void getLocalNewGrantedList() {
        // The type token is passed so FileUtils can restore a List of Integer from the file.
        newGrantedList = FileUtils.loadFromFile(curUserMedalNewGrantedFilePath(),
                new TypeToken<List<Integer>>() {
                });

        // A null result is replaced by an empty list, so newGrantedList is non-null after this.
        if (newGrantedList == null) {
            newGrantedList = new ArrayList<Integer>();
        }
    }

    // 外部接口 触发扫描操作
    // 条件：距离上次扫描 20ms
    public void triggerNewGrantedMedals() {
        // Nothing happens until a first fetch or save has set lastFetchTimestamp. Example: last
        // fetch at 1000 ms and a call at 1015 ms gives 15 and is ignored; a call at 1030 ms gives
        // 30 and a fetch runs about one second later on the main looper. Calls made before that
        // fetch replies each schedule another fetch, since the timestamp only moves on reply.
        if (lastFetchTimestamp > 0) {
            long tm = System.currentTimeMillis() - lastFetchTimestamp;
            if (tm > 20) {
                KaDaApplication.mainLooperHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 这里 扫描奖章接口
                        fetchNewGrantedMedalIds();
                    }
                }, 1000);
            }
        }
    }

    // 生成文件路径
    String curUserMedalNewGrantedFilePath() {
        // The file sits under the current user's cache directory, so each user keeps a separate
        // queue file.
        return Dirs.getCurrentUserCachePath() + File.separator
                + "medals_new_granted.data";
    }

    // 获取最新的奖章列表
    void fetchNewGrantedMedalIds() {
        // 拉取最新的奖章列表，完成后：保存到文件。 然后发送通知 依次提示用户查看
        MedalAPI.getNewGrantedMedalIdList(new API.ResponseHandler<List<Integer>>() {

            @Override
            public void onSuccess(List<Integer> data) {
                // 统计奖章埋点
                if (data != null) {
                    // Null ids are removed from the server's list first, so each habit below names
                    // a real id.
                    Iterator<Integer> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next() == null) iterator.remove();
                    }
                    int size = data.size();
                    int i = 0;
                    // One acquiremedal habit per id, keyed by the id's decimal text, e.g. id 7
                    // gives "7".
                    for (; i < size; i++) {
                        UserHabitService.getInstance().trackHabit(
                                UserHabitService.newUserHabit("" + String.valueOf(data.get(i)), "acquiremedal", TimeUtil.currentTime()));
                    }
                }

                // Called even when data is null; saveNewMedalsGranted then only updates
                // lastFetchTimestamp.
                saveNewMedalsGranted(data);
                lastFetchTimestamp = System.currentTimeMillis();
            }

            // Failures are dropped and lastFetchTimestamp stays as it was.
            @Override
            public void onFailure(int errorCode, String msg) {
            }
        });
    }

    /**
     * Also called from UserTrack's commit reply. The file is rewritten only when an id was added,
     * but MedalGrantedEvent fires for any non-empty input, even when every id was already queued.
     * Example: queue [3] and data [3, 7] adds 7, saves [3, 7] and fires; data [3] saves nothing
     * but still fires.
     */
    public void saveNewMedalsGranted(final List<Integer> data) {
        lastFetchTimestamp = System.currentTimeMillis();

        if (data != null && data.size() > 0) {

            boolean hasNewItem = false;
            for (Integer id : data) {
                if (id != null && newGrantedList.contains(id) == false) {
                    newGrantedList.add(id);
                    hasNewItem = true;
                }
            }

            if (hasNewItem) {
                FileUtils.saveToFile(newGrantedList, curUserMedalNewGrantedFilePath());
            }
            // Posted to the main looper, so listeners run there whichever thread delivered the
            // reply.
            KaDaApplication.mainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    EventCenter.fireEvent(new MedalGrantedEvent());
                }
            });

        }
    }

    /**
     * Reads the queue head without removing it; the id stays queued until removeDisplayedMedalId
     * drops it.
     */
    public void fetchOneNewGrantedMealForDisplay(String className) {
        if (newGrantedList == null || newGrantedList.size() <= 0)
            return;

        // 取出一个
        Integer medalId = newGrantedList.get(0);
        if (medalId != null) {
            requestAndDisplayMedal(medalId.intValue(), className, true);
        }
    }

    /**
     * One holder shared by every requestAndDisplayMedal call; setting a new callback replaces one
     * still waiting, so an earlier request's reply reaches the newest callback.
     */
    private StrongReference<DefaultCallback> medalDetailStrongReference;

    public void requestAndDisplayMedal(long medalId, final String className, final boolean isNewGet) {
        // 请求奖章的详细信息

        if (medalDetailStrongReference == null) {
            medalDetailStrongReference = new StrongReference<DefaultCallback>();
        }

        // Both outcomes fire ShowMedalDialogEvent with the caller's class name and isNewGet; on
        // failure the detail is null, so receivers must cope with an event without data.
        DefaultCallback callback = new DefaultCallback<MedalDetailVO>() {
            @Override
            public void onDataReceived(com.caldevio.kada.module.medal.MedalDetailVO result) {
                // 拿到奖章详细信息，发送EVENT通知给当前的Activity
                EventCenter.fireEvent(new ShowMedalDialogEvent(className, result, isNewGet));
            }

            @Override
            public void onException(int exceptionCode, String msg) {
                super.onException(exceptionCode, msg);
                EventCenter.fireEvent(new ShowMedalDialogEvent(className, null, isNewGet));
            }
        };

        medalDetailStrongReference.set(callback);
        MedalAPI.getMedalDetail(medalId, medalDetailStrongReference);
    }

    /**
     * contains and remove receive an Integer object, so remove(Object) deletes the first equal id;
     * an int argument would select remove(int) and delete by index instead.
     */
    public void removeDisplayedMedalId(Integer medalId) {
        if (newGrantedList == null || newGrantedList.size() <= 0)
            return;
        if (newGrantedList.contains(medalId)) {
            newGrantedList.remove(medalId);
            // 替换文件内容
            FileUtils.saveToFile(newGrantedList, curUserMedalNewGrantedFilePath());
        }
    }

    /**
     * The manager registered as "medal_manager".
     */
    public static MedalManager getInstance() {
        // The cast needs the service registered under "medal_manager" to be a MedalManager.
        return (MedalManager) ServiceProxyFactory.getProxy().getService("medal_manager");
    }

    public void release() {
        cleanup();
    }

    // 全部勋章，已获得的在前
    private List<Medal> medals = new ArrayList<Medal>();
    // 待显示的新获得勋章
    private Medal pendingMedal;
    /**
     * Points to the holder of the latest loadMedals call, kept so cleanup can clear it; earlier
     * holders are no longer referenced here and their chains still complete.
     */
    private StrongReference<DefaultCallback> medalListStrongReference;
    private StrongReference<DefaultCallback> pendingMedalStrongReference;

    /**
     * All medals as last loaded, the gained ones first; empty until the first load.
     */
    public List<Medal> getMedals() {
        return medals;
    }

    /**
     * Ids of the medals the user has gained: those the last loaded list marks as gained, and the
     * newly granted ones still waiting to be shown.
     */
    public List<Integer> getGrantedIds() {
        // Iterates a copy, so changes to the shared list during the loop do not disturb it.
        List<Integer> ids = new ArrayList<Integer>();
        for (Medal medal : new ArrayList<Medal>(medals)) {
            if (medal.isReceive()) {
                ids.add(medal.getMedalId());
            }
        }
        if (newGrantedList != null) {
            // Queued ids are added after the gained ones, skipping duplicates; e.g. gained [1, 2]
            // and queue [2, 5] give [1, 2, 5].
            for (Integer id : newGrantedList) {
                if (id != null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * Loads the medal list again and, when a new medal waits to be shown, its details. The list
     * is told with MedalsChangedEvent and a medal ready to show with MedalRefreshEvent.
     */
    public void checkNewMedals() {
        // The list reload has no callback, so its result reaches listeners only through
        // MedalsChangedEvent. A detail request follows only when no medal is already pending and
        // the queue holds an id; the head id stays queued until getPendingMedal hands the medal
        // out.
        loadMedals(null);
        if (pendingMedal != null || newGrantedList == null || newGrantedList.size() <= 0) {
            return;
        }
        final Integer medalId = newGrantedList.get(0);
        if (medalId == null) {
            return;
        }
        if (pendingMedalStrongReference == null) {
            pendingMedalStrongReference = new StrongReference<DefaultCallback>();
        }
        // No onException override here, so a failed or empty detail leaves pendingMedal null and
        // the next checkNewMedals asks again.
        pendingMedalStrongReference.set(new DefaultCallback<MedalDetailVO>() {
            @Override
            public void onDataReceived(MedalDetailVO result) {
                if (result != null) {
                    pendingMedal = toMedal(result);
                    EventCenter.fireEvent(new MedalRefreshEvent());
                }
            }
        });
        MedalAPI.getMedalDetail(medalId.longValue(), pendingMedalStrongReference);
    }

    /**
     * The newly gained medal to show, or null. It is handed out once: it leaves the list of
     * medals waiting to be shown.
     */
    public Medal getPendingMedal() {
        // Reading clears pendingMedal and drops its id from the queue and file, so a second call
        // returns null until checkNewMedals loads the next head.
        Medal medal = pendingMedal;
        if (medal != null) {
            pendingMedal = null;
            removeDisplayedMedalId(Integer.valueOf(medal.getMedalId()));
        }
        return medal;
    }

    /**
     * Loads the medal list again; the callback gets it once it is saved (getMedals), or the error.
     */
    public void refresh(API.ResponseCallback<List<Medal>> callback) {
        loadMedals(callback);
    }

    private void loadMedals(final API.ResponseCallback<List<Medal>> callback) {
        // A fresh holder for each call. It serves both steps: first the category request, then,
        // refilled inside the first callback, the request for those categories' medals.
        final StrongReference<DefaultCallback> reference = new StrongReference<DefaultCallback>();
        medalListStrongReference = reference;
        reference.set(new DefaultCallback<List<MedalCategoryVO>>() {
            @Override
            public void onDataReceived(List<MedalCategoryVO> categories) {
                // With no categories the callback gets the current list unchanged and no second
                // request is made.
                if (categories == null || categories.isEmpty()) {
                    if (callback != null) {
                        callback.onSuccess(medals);
                    }
                    return;
                }
                // Category ids are joined with commas, e.g. ids 1, 2 and 5 give "1,2,5".
                StringBuilder ids = new StringBuilder();
                for (MedalCategoryVO category : categories) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(category.id);
                }
                reference.set(new DefaultCallback<List<MedalCategoryExtendVO>>() {
                    @Override
                    public void onDataReceived(List<MedalCategoryExtendVO> data) {
                        // saveMedals ignores null data, so the callback then receives the previous
                        // list.
                        saveMedals(data);
                        if (callback != null) {
                            callback.onSuccess(medals);
                        }
                    }

                    @Override
                    public void onException(int code, String message) {
                        if (callback != null) {
                            callback.onFailure(code, message);
                        }
                    }
                });
                MedalAPI.getMedalListByCategoryIdList(ids.toString(), reference);
            }

            // A category failure reaches only the callback; no event fires.
            @Override
            public void onException(int code, String message) {
                if (callback != null) {
                    callback.onFailure(code, message);
                }
            }
        });
        MedalAPI.getMedalCategoryList(reference);
    }

    /**
     * Each group keeps the server's order. Example: category one [A gained, B not] and category
     * two [C gained] give A, C, B. A null category or medal list is skipped, and null data keeps
     * the old list.
     */
    private void saveMedals(List<MedalCategoryExtendVO> data) {
        if (data == null) {
            return;
        }
        List<Medal> gained = new ArrayList<Medal>();
        List<Medal> ungained = new ArrayList<Medal>();
        for (MedalCategoryExtendVO category : data) {
            if (category == null || category.medalExtendVOList == null) {
                continue;
            }
            for (MedalDetailVO detail : category.medalExtendVOList) {
                Medal medal = toMedal(detail);
                if (medal.isReceive()) {
                    gained.add(medal);
                } else {
                    ungained.add(medal);
                }
            }
        }
        gained.addAll(ungained);
        // The field is replaced rather than edited, so a list handed out earlier by getMedals
        // keeps its old contents.
        medals = Collections.synchronizedList(gained);
        EventCenter.fireEvent(new MedalsChangedEvent());
    }

    static Medal toMedal(MedalDetailVO detail) {
        // Only isGain equal to 1 counts as gained; the displayed image follows that state, while
        // both images and both sounds are passed on as well.
        boolean gained = detail.isGain == 1;
        return new Medal((int) detail.medalId, detail.name, detail.actionUrl,
                gained ? detail.gainImg : detail.unGainImg, detail.description, detail.soundUrl,
                detail.ungainSoundUrl, detail.gainImg, detail.unGainImg, gained);
    }

    /**
     * An empty cache path yields an empty string; otherwise the id is joined straight to the
     * suffix, e.g. id 12 gives the cache path, a separator and "12sound.mp3".
     */
    public static String getMedalSoundFilePath(long medalId) {
        String honrsCache = Dirs.getHonorsCachePath();
        if (honrsCache.length() > 0) {
            return honrsCache + File.separator + medalId + "sound.mp3";
        } else {
            return "";
        }
    }

    /**
     * Same rule with the "ungainsound.mp3" suffix, e.g. id 12 gives "12ungainsound.mp3".
     */
    public static String getMedalUngainSoundFilePath(long medalId) {
        String honrsCache = Dirs.getHonorsCachePath();
        if (honrsCache.length() > 0) {
            return honrsCache + File.separator + medalId + "ungainsound.mp3";
        } else {
            return "";
        }
    }
}
