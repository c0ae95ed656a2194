/*
 * Shows one wallet balance from a WalletDTO. The isRedPackage flag decides whether the title,
 * color and amount come from the red-packet fields or from the wallet field. The flag must be set
 * before update, because changing it does not redraw the view.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.coin.view.AutoFitTextView;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.PriceUtil;
import com.caldevio.kada.main.views.base.BaseDataLinearLayout;
import com.caldevio.kada.module.wallet.model.WalletDTO;

public class WalletAccountView extends BaseDataLinearLayout<WalletDTO> {
    @BindView(R.id.tv_account)
    AutoFitTextView tvAccount;
    @BindView(R.id.tv_detail)
    TextView tvDetail;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Read only inside update; the default false selects the wallet balance.
     */
    boolean isRedPackage = false;

    public void setRedPackage(boolean redPackage) {
        isRedPackage = redPackage;
    }

    public WalletAccountView(Context context) {
        super(context);
    }

    public WalletAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(WalletDTO param) {
        tvTitle.setText(isRedPackage ? "红包" : "金豆");
        // The amount color follows the same flag as the title.
        tvAccount.setTextColor(AppUtils.getColor(isRedPackage ? R.color.color_FFBD54 : R.color.color_29ACF7));
        // PriceUtil.format2 formats redPacket or wallet depending on the flag.
        tvAccount.setText(PriceUtil.format2(isRedPackage ? param.redPacket : param.wallet));
        // The note appears only in red-packet mode with a positive expiringRedPacket. Otherwise it
        // is cleared, so a reused view does not keep an old note.
        tvDetail.setText(isRedPackage && param.expiringRedPacket > 0 ? "部分即将过期" : "");
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_wallet_account;
    }

}
