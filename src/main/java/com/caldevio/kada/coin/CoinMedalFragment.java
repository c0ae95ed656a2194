/*
 * Shows the user's coin medals as a list: on setup it styles the screen, binds medal rows to
 * CoinMedalViewHolder and loads the medals. Medals come from the list cached in the coin service
 * when that list is non-empty, and otherwise from CoinApi, where each medal is flagged as received
 * if the medal manager lists its id as granted. The fetched result is then written back to that
 * cache. refreshList turns the medals field into one row model per medal and hands them to
 * setData. Name-holder and medal-change events both rerun the load, the latter after emptying the
 * cache.
 */
package com.caldevio.kada.coin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.service.CoinTaskService;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.api.API;
import com.caldevio.kada.api.CoinApi;
import com.caldevio.kada.coin.model.BillInfo;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.model.CoinMedal;
import com.caldevio.kada.coin.viewholder.CoinMedalViewHolder;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.NameHolder;
import com.caldevio.kada.main.events.ReceiverRegistrar;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.viewholders.ViewHolderFactory;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.medal.MedalManager;
import com.caldevio.kada.medal.MedalsChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoinMedalFragment extends RecyclerDataListFragment2 {
    /**
     * Row view types; within this class only TYPE_MEDAL is mapped to a view holder and used for
     * rows.
     */
    static final int TYPE_TITLE = 1;
    static final int TYPE_MEDAL = 2;
    static final int TYPE_EXTRA = 3;
    static final int TYPE_FOOTER = 4;
    static final int TYPE_SPACER = 5;

    List<BillInfo> billInfos;
    CoinAmountInfo amountInfo;
    /**
     * Medals currently shown; refreshList reads it, and each successful load replaces it with
     * either the cached list or a freshly built list.
     */
    private ArrayList<CoinMedal> medals;

    public CoinMedalFragment() {
        super(0, null, null);
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        // Sets up the title, background and adapter before loadMedals, whose cached path calls
        // refreshList and setData right away.
        loadDataIfReady();
        showLoading();
        loadMedals();
        this.setContentPadding(0, DensityUtils.dpToPxRounded(10.0F), 0, 0);
        // Both event types trigger a reload. A medal change empties the service cache first, so
        // its reload asks the server again.
        EventBusHelper.attachTo(this, new ReceiverRegistrar() {
            public void onEvent(NameHolder event) {
                loadMedals();
            }

            public void onEvent(MedalsChangedEvent event) {
                ((CoinTaskService) ProxyRegistry.getDefault().getProxy("coin_service")).setCoinMedals(new ArrayList<CoinMedal>());
                loadMedals();
            }
        }).registerSelf();
    }

    void loadDataIfReady() {
        showTitle("咔哒币勋章");
        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    // Removes the window's own background drawable; the fragment's background
                    // resource is set next.
                    decorView.setBackgroundDrawable(null);
                }
            }
        }
        setBackgroundResource(R.drawable.bg_login);
        Map<Integer, Class<?>> map = new HashMap<Integer, Class<?>>();
        // Only medal rows get a view holder, matching refreshList, which emits TYPE_MEDAL rows
        // only.
        map.put(TYPE_MEDAL, CoinMedalViewHolder.class);
        setAdapter(new ViewHolderFactory(this, map));
    }

    void loadMedals() {
        // A cached list counts only when it is non-null and non-empty, so the empty list set on a
        // medal change falls through to the server request.
        if (((CoinTaskService) ProxyRegistry.getDefault().getProxy("coin_service")).getCoinMedals() != null
                && ((CoinTaskService) ProxyRegistry.getDefault().getProxy("coin_service")).getCoinMedals().size() > 0) {
            medals = ((CoinTaskService) ProxyRegistry.getDefault().getProxy("coin_service")).getCoinMedals();
            ((CoinTaskService) ProxyRegistry.getDefault().getProxy("coin_service")).setCoinMedals(medals);
            refreshList();
        } else {
            CoinApi.getCoinMedals(new API.ResponseCallback() {
                @Override
                public void onSuccess(Object response) {
                    onMedalsLoaded((ArrayList) response);
                }

                @Override
                public void onFailure(int errCode, String errMessage) {
                    // On failure the medals field keeps whatever it held before, so the list is
                    // redrawn with the previous medals or stays empty.
                    onLoadError(true, errCode, errMessage);
                    refreshList();
                }

                public void onMedalsLoaded(ArrayList<CoinMedal> response) {
                    medals = new ArrayList<>();
                    // Example: granted ids [3, 7] and response medal ids 3 and 5 give medal 3
                    // receive=true and medal 5 receive=false, and the response order is kept in
                    // medals.
                    List<Integer> genreIds = ((MedalManager) ProxyRegistry.getDefault().getProxy("medal_manager")).getGrantedIds();
                    if (response != null && response.size() > 0) {
                        for (int i = 0; i < response.size(); i++) {
                            if (genreIds.contains(response.get(i).getMedalId())) {
                                response.get(i).setReceive(true);
                            } else {
                                response.get(i).setReceive(false);
                            }
                            medals.add(response.get(i));
                        }
                        // The refresh and the cache write are posted to the fragment's handler,
                        // and the cache is set only after the list has been rebuilt from the new
                        // medals.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                refreshList();
                                ((CoinTaskService) ProxyRegistry.getDefault().getProxy("coin_service")).setCoinMedals(medals);
                            }
                        });
                    } else {
                        // A null or empty response is reported as a load error with code 0 and an
                        // empty message; medals is already an empty list here, so the refresh
                        // clears the rows.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onLoadError(true, 0, "");
                                refreshList();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds one row model per medal in list order, each tagged TYPE_MEDAL; a null or empty medals
     * field gives an empty data list.
     */
    void refreshList() {
        List<BaseModel> data = new ArrayList<BaseModel>();
        if (medals != null && medals.size() > 0) {
            for (int i = 0; i < medals.size(); i++) {
                data.add(new BaseModelVO(medals.get(i), TYPE_MEDAL));
            }
        }
        setData(data);
    }


    @Override
    protected void getProgressDialog() {
        showLoading();
        loadMedals();
    }
}
