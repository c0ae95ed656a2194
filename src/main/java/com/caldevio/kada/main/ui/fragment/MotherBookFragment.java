/*
 * Shows the rows of one server config list as a pull-to-refresh list, using the app's shared view
 * types. doRefresh starts the request and keeps its callback in a holder that is reused across
 * refreshes. The answer, cached or fresh, is posted through the handler and replaces every row. A
 * subclass can override getTitle and requestConfig to show another titled list with the same
 * loading.
 */
package com.caldevio.kada.main.ui.fragment;

import android.os.Bundle;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.kada.api.ExcellentAPI;
import com.caldevio.kada.main.common.RecyclerDataListFragment2;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.viewholders.BaseViewHolderCreator;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.ViewTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mum's picks of book collections: the rows of the server's config list.
 */
public class MotherBookFragment extends RecyclerDataListFragment2 {

    /**
     * Created on the first refresh and reused afterwards; each refresh sets a new callback into
     * it. It is cleared in onDestroy.
     */
    private StrongReference<DefaultCallback> configReference;

    public MotherBookFragment() {
        super(LIST_MODE_PULL_DOWN_TO_REFRESH, "", null);
    }

    protected String getTitle() {
        return "妈妈精选绘本";
    }

    protected void requestConfig(StrongReference<DefaultCallback> reference) {
        ExcellentAPI.getMotherBookConfig(reference);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        showTitle(getTitle());
        // The shared map is used as it is, with no page-only view types added.
        setViewHolderCreator(new BaseViewHolderCreator(this, (Map) ViewTypes.viewTypeMapsData));
        showLoadingView();
        doRefresh();
    }

    @Override
    protected void doRefresh() {
        if (configReference == null) {
            configReference = new StrongReference<DefaultCallback>();
        }
        configReference.set(new DefaultCallback<List<BaseModelListVO>>() {
            @Override
            public void onLoadFromCache(List<BaseModelListVO> cachedData) {
                // A cached list takes the same path as a fresh one, so whichever arrives last
                // fills the rows.
                onDataReceived(cachedData);
            }

            @Override
            public void onDataReceived(final List<BaseModelListVO> data) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps only rows that have at least one item. For example, [A with 3
                        // items, null, B with 0] leaves A alone, and a null answer gives an empty
                        // list.
                        List<BaseModel> rows = new ArrayList<BaseModel>();
                        if (data != null) {
                            for (BaseModelListVO item : data) {
                                if (item != null && item.getItemList() != null && item.getItemList().size() > 0) {
                                    rows.add(item);
                                }
                            }
                        }
                        reloadData(rows);
                        handleLoadComplete(false);
                    }
                });
            }

            @Override
            public void onException(final int code, final String message) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure goes to handleErrorOccurred, whether or not rows are
                        // already shown.
                        handleErrorOccurred(true, code, message);
                    }
                });
            }
        });
        requestConfig(configReference);
    }

    @Override
    public void onDestroy() {
        if (configReference != null) {
            configReference.clear();
        }
        super.onDestroy();
    }
}
