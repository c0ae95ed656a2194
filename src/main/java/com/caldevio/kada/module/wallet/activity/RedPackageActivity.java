/*
 * Screen showing the user's red packet balance and list. doInitView styles the title bar and links
 * and attaches the grid adapter. doInitData shows the loading state and requests the red packet
 * info through WalletAPI; its callback then fills in the balance, count and list, or shows the
 * empty or error state. The data reloads on UpdateWalletAccountEvent and on a retry click. The
 * activity registers with EventCenter in onCreate and unregisters in onDestroy, where the callback
 * reference is also cleared and dropped.
 */
package com.caldevio.kada.module.wallet.activity;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.ref.StrongReference;
import com.caldevio.core.service.DefaultCallback;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.common.DataLoadingView;
import com.caldevio.kada.main.common.TitleBar;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.UpdateWalletAccountEvent;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.MyGridView;
import com.caldevio.kada.module.wallet.WalletAPI;
import com.caldevio.kada.module.wallet.WalletDataConvertUtils;
import com.caldevio.kada.module.wallet.model.RedPacketItemDTO;
import com.caldevio.kada.module.wallet.model.RedPacketItemVO;
import com.caldevio.kada.module.wallet.model.UserRedPacketsInfoDTO;
import com.caldevio.kada.widget.RedPackageView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

public class RedPackageActivity extends BaseActivity {


    @BindView(R.id.titleBarView)
    TitleBar titleBarView;
    @BindView(R.id.redPackageAccount)
    TextView redPackageAccount;
    @BindView(R.id.tvRule)
    TextView tvRule;
    @BindView(R.id.tvHistory)
    TextView tvHistory;
    @BindView(R.id.tvRedPackageCount)
    TextView tvRedPackageCount;
    @BindView(R.id.redPackageListView)
    MyGridView redPackageListView;
    @BindView(R.id.loadingView)
    DataLoadingView loadingView;
    @BindView(R.id.iv_empty)
    ImageView ivEmpty;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    private StrongReference<DefaultCallback> redPackageStrongReference;

    private RedPackageListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onEvent receives updates only while this registration is in place; it is undone in
        // onDestroy.
        EventCenter.register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_red_package;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        // Only KitKat and newer get the status-bar-height top padding; older versions keep the
        // title bar flush.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            titleBarView.setPadding(0,LocalDisplay.getStatusBarHeight(),0,0);
        }
        titleBarView.setTitle("我的红包");
        // setFlags replaces every paint flag with just the underline flag, which is why
        // anti-aliasing is switched back on right after it.
        tvRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRule.getPaint().setAntiAlias(true);
        tvHistory.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvHistory.getPaint().setAntiAlias(true);

        adapter = new RedPackageListAdapter(this);
        redPackageListView.setAdapter(adapter);
    }

    @Override
    public void doInitData() {
        super.doInitData();
        loadingView.showLoading();

        // One reference is made and reused across reloads; each reload puts a new callback into it
        // before sending the request.
        if (redPackageStrongReference == null) {
            redPackageStrongReference = new StrongReference<>();
        }
        DefaultCallback defaultCallback = new DefaultCallback<UserRedPacketsInfoDTO>() {
            @Override
            public void onDataReceived(final UserRedPacketsInfoDTO data) {
                // A non-null result is applied inside a Runnable posted to the activity's handler,
                // so the views are updated there. A null result, like an exception, changes the
                // loading view directly in the callback.
                if (data != null) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.hide();
                            redPackageAccount.setText(PriceUtil.format2(data.redPacketsBalance));

                            List<RedPacketItemDTO> redPacketItemDTOList = data.redPacketsList;
                            // A missing or empty list hides the count and clears the adapter, so
                            // rows from an earlier load disappear, and shows the empty image and
                            // text.
                            if (redPacketItemDTOList == null || redPacketItemDTOList.size() == 0) {
                                tvRedPackageCount.setVisibility(View.GONE);
                                adapter.clear();
                                ivEmpty.setVisibility(View.VISIBLE);
                                tvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                tvRedPackageCount.setVisibility(View.VISIBLE);
                                ivEmpty.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.GONE);
                                // The count string is formatted with the list size; for example,
                                // three packets fill R.string.red_package_count with 3.
                                tvRedPackageCount.setText(AppUtils.getString(R.string.red_package_count, data.redPacketsList.size()));
                                adapter.replaceAll(data.redPacketsList);
                            }


                        }
                    });
                } else {
                    loadingView.showEmpty();
                }
            }

            @Override
            public void onException(int what, String message) {
                super.onException(what, message);
                loadingView.showError();
            }
        };
        // The callback must be in the reference before the request, because WalletAPI's handler
        // reads it from there when the response arrives.
        redPackageStrongReference.set(defaultCallback);
        WalletAPI.getUserRedPacketsInfo(redPackageStrongReference);
    }


    @Override
    public void doInitListener() {
        super.doInitListener();
        titleBarView.setLeftOnClickListener(onClickListener);
        tvRule.setOnClickListener(onClickListener);
        tvHistory.setOnClickListener(onClickListener);
        loadingView.setOnRetryClickListener(onClickListener);
    }

    /**
     * Any wallet account update reloads the whole screen, starting again from the loading state.
     */
    public void onEvent(UpdateWalletAccountEvent event) {
        doInitData();
    }


    /**
     * One listener serves the back button, both links and the retry area. As a field it already
     * exists when doInitListener attaches it.
     */
    private KaDaApplication.OnClickWithAnimListener onClickListener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View view) {
            switch (view.getId()) {
                case R.id.rl_title_bar_left:
                    finish();
                    break;
                case R.id.tvRule:
                    ActivityUtil.next(RedPackageActivity.this, RedPackageRuleActivity.class);
                    // Each link click also records a habit event with an empty first argument, its
                    // own event name and the current time.
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_red_packet_rule_click", TimeUtil.currentTime()));
                    break;
                case R.id.tvHistory:
                    ActivityUtil.next(RedPackageActivity.this, RedPackageHistoryActivity.class);
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_red_packet_history_click", TimeUtil.currentTime()));
                    break;
                case R.id.error_container://retry
                    // Retry reruns the full load, including a new callback.
                    doInitData();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // The view event is recorded on every resume, not only on the first creation.
        UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "my_red_packet_view", TimeUtil.currentTime()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The anonymous callback holds this activity, so clearing the reference stops it from
        // being reached through WalletAPI's handler. Nulling the field makes any later doInitData
        // create a fresh reference.
        if (redPackageStrongReference != null) {
            redPackageStrongReference.clear();
            redPackageStrongReference = null;
        }
        if (getHandler() != null) {
            getHandler().destroy();
        }
        if (loadingView != null) {
            loadingView.destroy();
        }
        EventCenter.unregister(this);
    }




    /**
     * Adapter over the DTOs themselves. Each row converts its DTO to a VO with NORMAL status when
     * it is bound, so every packet on this screen shows as normal.
     */
    class RedPackageListAdapter extends QuickAdapter<RedPacketItemDTO> {


        public RedPackageListAdapter(Context context) {
            super(context, R.layout.adapter_red_package_view);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, RedPacketItemDTO item) {
            RedPackageView redPackageView = helper.getView(R.id.redPackageItemView);
            // The conversion returns null for a null item or after a logged error, and update then
            // receives that null.
            RedPacketItemVO redPacketItemVO = WalletDataConvertUtils.toRedPacketItemVO(item, RedPacketItemVO.RedPackageStatus.NORMAL);
            redPackageView.update(redPacketItemVO);
        }
    }
}
