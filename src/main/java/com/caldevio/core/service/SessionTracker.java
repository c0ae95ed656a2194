package com.caldevio.core.service;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.coin.event.DailyTaskLoadedEvent;
import com.caldevio.kada.coin.event.GetDailyTaskListEvent;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.model.DailyTaskInfo;
import com.caldevio.kada.main.event.DailyTaskLoadingEvent;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.utils.NetworkUtils;
import com.caldevio.kada.medal.UserTrack;

import java.util.List;

/**
 * Follows the app's session in the foreground for the older screens. Each time the session starts
 * the coin balance and daily tasks of {@link CoinService} are loaded again, and the load is told
 * with DailyTaskLoadingEvent and DailyTaskLoadedEvent; when it stops, the counted user track is
 * written to its file.
 */
public class SessionTracker {

    private static SessionTracker sInstance;

    private boolean tracking;

    public static synchronized SessionTracker getInstance() {
        if (sInstance == null) {
            sInstance = new SessionTracker();
            EventCenter.register(sInstance);
        }
        return sInstance;
    }

    private static CoinService coinService() {
        return (CoinService) ServiceProxyFactory.getProxy().getService("coin_service");
    }

    /**
     * The signed-in user's coins, or null before they are loaded or after a logout.
     */
    public CoinAmountInfo getAccount() {
        return coinService().getCoinAmountInfo();
    }

    public List<DailyTaskInfo> getDailyTaskList() {
        return coinService().getDaliyTaskList();
    }

    /**
     * Starts the session unless it runs already.
     */
    public void startTracking() {
        if (tracking) {
            return;
        }
        tracking = true;
        if (NetworkUtils.isReachable()) {
            EventCenter.fireEvent(new DailyTaskLoadingEvent());
            CoinService coinService = coinService();
            coinService.setSyncedWithServerDone(false);
            coinService.doSyncWithServer();
        }
    }

    /**
     * Ends the session unless it has ended already.
     */
    public void stopTracking() {
        if (!tracking) {
            return;
        }
        tracking = false;
        UserTrack.saveToFileInMainThread();
    }

    public void onEvent(GetDailyTaskListEvent event) {
        EventCenter.fireEvent(new DailyTaskLoadedEvent());
    }
}
