/*
 * Shows, for one order, the red packets that were deducted from it, fetched by order id through
 * PayAPI. startActivity puts the id in an Intent extra. doInitData reads it and, when it is not
 * empty, shows the loading view and starts the request. On success the callback posts through the
 * activity handler to hide the loading view, fill the header and hand the packet list to the inner
 * adapter. The header and footer stay hidden until non-null data arrives. The callback lives in a
 * StrongReference field that onDestroy clears.
 */
package com.caldevio.kada.module.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.api.PayAPI;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.module.order.model.RedPacketDeductionInfo;
import com.caldevio.kada.module.order.model.RedPacketDeductionItemInfo;
import com.caldevio.kada.module.order.view.RedPacketDeductionDetailFooterView;
import com.caldevio.kada.module.order.view.RedPacketDeductionDetailHeaderView;
import com.caldevio.kada.module.order.view.RedPacketDetailItemView;
import com.caldevio.logger.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class RedPacketDeductionDetailActivity extends BaseActivity {

    /**
     * Any exception from building or starting the intent is only logged, so a failed launch gives
     * no visible result.
     */
    public static void startActivity(Activity activity, String orderId) {
        try {
            Intent intent = new Intent(activity, RedPacketDeductionDetailActivity.class);
            intent.putExtra(KEY_ORDER_ID, orderId);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
    }

    /**
     * These are filled by RedPacketDeductionDetailActivity_ViewBinding from the layout ids, and
     * are set back to null by its unbind.
     */
    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.loadingView)
    DataLoadingView loadingView;

    private RedPacketDeductionDetailHeaderView headerView;
    private RedPacketDeductionDetailFooterView footerView;

    private RedPacketDeductionDetailAdapter adapter;

    private static final String KEY_ORDER_ID = "KEY_ORDER_ID";

    private String mOrderId;

    /**
     * PayAPI is given this holder rather than the callback itself; each request replaces its
     * content, and onDestroy clears it.
     */
    private StrongReference<DefaultCallback> mRedPacketDetailReference;

    @Override
    public int getLayoutId() {
        return R.layout.activity_deduction_detail;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        titleBarView.setTitle(getResources().getString(R.string.red_packet_deduction_detail));
        // The title bar is padded by the status bar height only on KITKAT (API 19) and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBarView.setPadding(0, LocalDisplay.getStatusBarHeight(), 0, 0);
        }
        titleBarView.setLeftOnClickListener(new KaDaApplication.NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });

        // The header and footer are added before setAdapter, which ListView requires on releases
        // before KITKAT.
        headerView = new RedPacketDeductionDetailHeaderView(this);
        footerView = new RedPacketDeductionDetailFooterView(this);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        // They stay hidden until update gets non-null data, so a failed or empty response shows
        // neither of them.
        headerView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        adapter = new RedPacketDeductionDetailAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void doInitData() {
        super.doInitData();
        Intent intent = getIntent();
        if (intent != null) {
            mOrderId = intent.getStringExtra(KEY_ORDER_ID);
            // With a missing or empty id, no request is made and the loading view is never shown.
            if (!TextUtils.isEmpty(mOrderId)) {
                loadingView.showLoading();
                // Retry resets the loading view to loading, then waits 500 ms before it requests
                // again.
                loadingView.setOnRetryClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.showNone();
                        loadingView.showLoading();
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getRedPacketDeductionDetailInfo();
                            }
                        }, 500);
                    }
                });
                getRedPacketDeductionDetailInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume with an order id records a "deduction_info_view" habit keyed by that id;
        // without an id nothing is tracked.
        if (!TextUtils.isEmpty(mOrderId)) {
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(mOrderId, "deduction_info_view",
                    TimeUtil.currentTime()));
        }
    }

    /**
     * Every call builds a new callback and stores it in the shared holder, replacing the previous
     * one, so only the latest request's callback is kept there.
     */
    private void getRedPacketDeductionDetailInfo() {
        if (mRedPacketDetailReference == null) {
            mRedPacketDetailReference = new StrongReference<>();
        }
        DefaultCallback<RedPacketDeductionInfo> redPacketDetailStrongReference = new DefaultCallback<RedPacketDeductionInfo>() {
            @Override
            public void onDataReceived(final RedPacketDeductionInfo data) {
                // The result is posted through the activity handler before any view is touched.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.hide();
                        update(data);
                    }
                });
            }

            @Override
            public void onException(int code, String msg) {
                // Code 6000 selects the network-error state; any other code shows the generic
                // error.
                if (code == 6000) {
                    loadingView.showNetError();
                } else {
                    loadingView.showError();
                }
            }
        };
        mRedPacketDetailReference.set(redPacketDetailStrongReference);
        PayAPI.getRedPacketDeductionDetail(mOrderId, mRedPacketDetailReference);
    }

    private void update(RedPacketDeductionInfo info) {
        // A null result leaves the header, footer and list as they were, with the loading view
        // already hidden.
        if (info == null) {
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        headerView.update(info);
        adapter.setList(info.getRedPacketsList());
    }

    private void clearReference(StrongReference<DefaultCallback> redPacketReference) {
        if (redPacketReference != null) {
            redPacketReference.clear();
        }
    }

    @Override
    protected void onDestroy() {
        loadingView.showNone();
        super.onDestroy();
        // This runs after super.onDestroy and drops the holder's callback.
        clearReference(mRedPacketDetailReference);
    }

    /**
     * The adapter keeps its own list. setList replaces the whole list and refreshes the view.
     */
    class RedPacketDeductionDetailAdapter extends BaseAdapter {

        private Context context;
        private List<RedPacketDeductionItemInfo> itemInfoList = new ArrayList<>();

        public RedPacketDeductionDetailAdapter(Context context) {
            this.context = context;
        }

        /**
         * Items are copied into the internal list, so later changes to the caller's list are not
         * seen. A null list leaves the adapter empty; for example, null gives getCount 0.
         */
        public void setList(List<RedPacketDeductionItemInfo> list) {
            itemInfoList.clear();
            if (list != null) {
                itemInfoList.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return itemInfoList != null ? itemInfoList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return itemInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the row position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RedPacketDeductionDetailViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_deduction_detail, null);
                holder = new RedPacketDeductionDetailViewHolder();
                holder.itemView = (RedPacketDetailItemView) convertView.findViewById(R.id.itemView);
                convertView.setTag(holder);
            } else {
                holder = (RedPacketDeductionDetailViewHolder) convertView.getTag();
            }
            holder.itemView.update(itemInfoList.get(position));
            return convertView;
        }
    }

    class RedPacketDeductionDetailViewHolder {
        public RedPacketDetailItemView itemView;
    }
}
