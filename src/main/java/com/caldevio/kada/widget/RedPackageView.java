/*
 * Renders one red packet entry in one of three styles chosen by its status, then fills the parts
 * shared by all styles: memo, a balance progress bar, total and used amounts, an expired-flag
 * label and the go-to-use button. update stores the item in packetItemVO before calling the style
 * method and commonUpdate, which both read it, so those helpers must only run after that
 * assignment. The go-to-use click either jumps back to the main tab or follows the item's redirect
 * URI, and records a usage event either way.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.core.helper.ActivityHelper;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.UpdateMainTabEvent;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.views.base.BaseDataRelativeLayout;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.caldevio.kada.module.wallet.model.RedPacketItemVO;

public class RedPackageView extends BaseDataRelativeLayout<RedPacketItemVO> {

    @BindView(R.id.tvCurrentValue)
    TextView tvCurrentValue;
    @BindView(R.id.tvEndTime)
    TextView tvEndTime;
    @BindView(R.id.tvMemo)
    TextView tvMemo;
    @BindView(R.id.pbRedPackage)
    ProgressBar pbRedPackage;
    @BindView(R.id.tvAllValue)
    TextView tvAllValue;
    @BindView(R.id.tvUsedValue)
    TextView tvUsedValue;
    @BindView(R.id.tvExpliredFlag)
    TextView tvExpliredFlag;
    @BindView(R.id.tvGoToUse)
    TextView tvGoToUse;
    @BindView(R.id.rl_red_package)
    RelativeLayout rlRedPackage;

    /**
     * Current item, shared by the style methods, commonUpdate and the click listener; the listener
     * reads it at click time, so it sees the latest bound item.
     */
    RedPacketItemVO packetItemVO;

    @BindView(R.id.ivStatusFlag)
    ImageView ivStatusFlag;


    public RedPackageView(Context context) {
        super(context);
    }

    public RedPackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
    }


    @Override
    public int getLayoutId() {
        return R.layout.red_package_view;
    }

    @Override
    public void update(RedPacketItemVO cellData) {
        // A null item leaves the view showing whatever it last displayed.
        if (cellData == null) return;
        packetItemVO = cellData;
        // A status outside these three cases skips all style-specific changes, so colours,
        // background and badge stay as last set, though commonUpdate still runs.
        switch (cellData.status) {
            case NORMAL:
                updateForNormalStyle();
                break;
            case USED:
                updateForUsedStyle();
                break;
            case EXPIRED:
                updateForExpiredStyle();
                break;
        }
        commonUpdate();
    }

    private void commonUpdate() {
        tvMemo.setText(packetItemVO.memo);


        // The bar's maximum is the face value cast to int, and progress is set on the same scale
        // as the remaining value.
        pbRedPackage.setMax((int) packetItemVO.faceValue);

        // 余额不足 5% 时仍显示 5% 的进度
        if (packetItemVO.currFaceValue == 0) {
            pbRedPackage.setProgress((int) packetItemVO.currFaceValue);
        } else {
            // Ratio of remaining to total: face value 100 with 3 remaining gives 0.03, below 0.05,
            // so progress becomes (int)(100 * 0.05) = 5 instead of 3, while exactly 0 still shows
            // an empty bar.
            double temp = ((double) packetItemVO.currFaceValue) / packetItemVO.faceValue;
            if (temp < 0.05) {
                pbRedPackage.setProgress((int) (packetItemVO.faceValue * 0.05));
            } else {
                pbRedPackage.setProgress((int) packetItemVO.currFaceValue);
            }
        }

        tvAllValue.setText(String.format("总额%s元", String.valueOf(PriceUtil.format(packetItemVO.faceValue))));
        // The used amount is face value minus remaining, so 100 with 30 remaining shows 70.
        tvUsedValue.setText(String.format("已使用%s元", String.valueOf(PriceUtil.format(packetItemVO.faceValue - packetItemVO.currFaceValue))));
        tvExpliredFlag.setVisibility(packetItemVO.expliredFlag == 1 ? VISIBLE : GONE);
        // A new listener is attached on every update, replacing the previous one.
        tvGoToUse.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {
                // With no redirect URI the main tab event is fired with arguments 0, false, 0 and
                // every activity except the main one is finished.
                if (TextUtils.isEmpty(packetItemVO.redirectUri)) {
                    EventCenter.fireEvent(new UpdateMainTabEvent(0, false, 0));
                    ActivityHelper.finishAllActivitiesExtraMainActivity();
                } else {
                    RedirectHelper.redirect(packetItemVO.redirectUri);
                }
                // The habit record carries the expired flag as its value, not the status.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(String.valueOf(packetItemVO.expliredFlag),
                        "my_red_packet_to_use_click", TimeUtil.currentTime()));
            }
        });
    }

    /*
     * 已过期样式加载
     * */
    private void updateForExpiredStyle() {
        tvCurrentValue.setText(String.valueOf(PriceUtil.format(packetItemVO.currFaceValue)));
        // Each dash in the end date becomes a dot before the suffix is added.
        tvEndTime.setText(String.format("%s过期", packetItemVO.endTime.replace("-", ".")));
        rlRedPackage.setBackgroundResource(R.drawable.bg_red_packege_view_expired);

        tvCurrentValue.setTextColor(AppUtils.getColor(R.color.text_color));
        tvEndTime.setTextColor(AppUtils.getColor(R.color.text_color));
        tvMemo.setTextColor(AppUtils.getColor(R.color.text_color));
        tvAllValue.setTextColor(AppUtils.getColor(R.color.text_color));
        tvUsedValue.setTextColor(AppUtils.getColor(R.color.text_color));
        pbRedPackage.setProgressDrawable(KaDaApplication.applicationContext().getResources().getDrawable(R.drawable.pb_red_package_normal));

        tvAllValue.setVisibility(View.VISIBLE);
        tvUsedValue.setVisibility(View.VISIBLE);
        tvGoToUse.setVisibility(View.GONE);

        ivStatusFlag.setVisibility(View.VISIBLE);
        ivStatusFlag.setImageResource(R.drawable.icon_red_package_expired);
    }

    /*
     * 已使用样式加载
     * */
    private void updateForUsedStyle() {
        // A used packet shows its full face value rather than the remaining balance, and the last
        // use time instead of the end time.
        tvCurrentValue.setText(String.valueOf(PriceUtil.format(packetItemVO.faceValue)));
        tvEndTime.setText(String.format("%s使用", packetItemVO.lastUseTime.replace("-", ".")));
        rlRedPackage.setBackgroundResource(R.drawable.bg_red_packege_view_expired);

        tvCurrentValue.setTextColor(AppUtils.getColor(R.color.text_color));
        tvEndTime.setTextColor(AppUtils.getColor(R.color.text_color));
        tvMemo.setTextColor(AppUtils.getColor(R.color.text_color));
        pbRedPackage.setProgressDrawable(KaDaApplication.applicationContext().getResources().getDrawable(R.drawable.pb_red_package_normal));

        // INVISIBLE keeps the space of these labels, unlike GONE used for the button.
        tvAllValue.setVisibility(View.INVISIBLE);
        tvUsedValue.setVisibility(View.INVISIBLE);
        tvGoToUse.setVisibility(View.GONE);

        ivStatusFlag.setVisibility(View.VISIBLE);
        ivStatusFlag.setImageResource(R.drawable.icon_red_package_used);
    }

    /*
     * 可使用样式
     * */
    private void updateForNormalStyle() {
        tvCurrentValue.setText(String.valueOf(PriceUtil.format(packetItemVO.currFaceValue)));
        tvEndTime.setText(String.format("%s前使用有效", packetItemVO.endTime.replace("-", ".")));
        rlRedPackage.setBackgroundResource(R.drawable.bg_red_packege_view_useful);

        // Only the usable style sets these highlight colours and the pb_red_package drawable; the
        // other styles switch their visible texts back to text_color.
        tvCurrentValue.setTextColor(AppUtils.getColor(R.color.color_FF5D5D));
        tvEndTime.setTextColor(AppUtils.getColor(R.color.color_926E16));
        tvMemo.setTextColor(AppUtils.getColor(R.color.color_926E16));
        tvAllValue.setTextColor(AppUtils.getColor(R.color.color_926E16));
        tvUsedValue.setTextColor(AppUtils.getColor(R.color.color_926E16));
        pbRedPackage.setProgressDrawable(KaDaApplication.applicationContext().getResources().getDrawable(R.drawable.pb_red_package));

        tvAllValue.setVisibility(View.VISIBLE);
        tvUsedValue.setVisibility(View.VISIBLE);
        tvGoToUse.setVisibility(View.VISIBLE);
        // The status badge is hidden but keeps its space, and the go-to-use button only shows in
        // this style.
        ivStatusFlag.setVisibility(View.INVISIBLE);
    }
}
