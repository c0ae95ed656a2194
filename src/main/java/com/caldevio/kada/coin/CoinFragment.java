/*
 * Shows the user's coin balance as a single list row. loadCoinInfo fetches the balance on init, on
 * reload and whenever EventCenter delivers a CoinRefreshEvent. A non-null result is shown,
 * announced with a CoinUpdateEvent on the default EventBus and stored in the "coin_service"
 * CoinService. A failure or a null result goes to onLoadError.
 */
package com.caldevio.kada.coin;

import android.os.Bundle;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.CoinService;
import com.caldevio.kada.api.ApiRequests;
import com.caldevio.kada.api.CoinRequests;
import com.caldevio.kada.coin.state.CoinRefreshEvent;
import com.caldevio.kada.coin.event.CoinUpdateEvent;
import com.caldevio.kada.coin.model.CoinAmountInfo;
import com.caldevio.kada.coin.viewholder.CoinAmountViewHolder;
import com.caldevio.kada.main.adapter.MultiTypeAdapter;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.vo.BaseModelVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoinFragment extends RecyclerDataListFragment2 {
    static final int TYPE_COIN = 100;

    MultiTypeAdapter adapter;

    public CoinFragment() {
        super(0, "", null);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);

        initAdapter();

        loadCoinInfo();

        // Each CoinRefreshEvent received by this subscription triggers a fresh balance request.
        EventCenter.subscribe(this, new EventListener() {
            public void onEvent(CoinRefreshEvent event) {
                loadCoinInfo();
            }
        }).start();
    }

    void initAdapter() {
        setTitleBarHidden(true);
        Map clazzes = new HashMap<>();
        clazzes.put(TYPE_COIN, CoinAmountViewHolder.class);
        this.adapter = new MultiTypeAdapter(this, clazzes);
        bindAdapter(adapter);
        // Pull-to-refresh and load-more are turned off because the list holds one row; new data
        // comes through onReload or refresh events.
        getRecyclerView().setPullRefreshEnabled(false);
        getRecyclerView().setLoadingMoreEnabled(false);
    }

    @Override
    protected void onReload() {
        loadCoinInfo();
    }

    private void loadCoinInfo() {
        CoinRequests.getAmount(new ApiRequests.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                CoinAmountInfo info = (CoinAmountInfo) result;
                handleInfo(info);
            }

            @Override
            public void onFailure(final int code, final String error) {
                onLoadError(true,code,error);
            }

            public void handleInfo(CoinAmountInfo info) {
                // A null result counts as a load error with code 0 and an empty message. On
                // success, the row is set before the CoinUpdateEvent is posted and before the
                // service's copy is updated.
                if (null != info) {
                    List<BaseModel> infos = new ArrayList<>();
                    infos.add(new BaseModelVO(info, TYPE_COIN));
                    setData(infos);
                    EventBus.getDefault().post(new CoinUpdateEvent());
                    ((CoinService) ServiceProxyFactory.getProxy().getService("coin_service")).setCoinAmountInfo(info);
                } else {
                    onLoadError(true,0,"");
                }
            }

        });
    }

}
