/*
 * Supplies the rest-state values that BaseRestActivity uses: the state code, the time left and
 * what to do at the end.
 */
package com.caldevio.kada.main.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.AppConstants;
import com.caldevio.kada.R;
import com.caldevio.kada.main.settings.AppSettings;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.RestStateUtils;

/**
 * The rest break TimeOutManager opens when the use time is up; it lasts the rest duration of the
 * settings from the start TimeOutManager stored.
 */
public class RestActivity extends BaseRestActivity {

    @BindView(R.id.clockLayout)
    View clockLayout;
    @BindView(R.id.clockImageView)
    ImageView clockImageView;
    @BindView(R.id.crabImageView)
    ImageView crabImageView;
    @BindView(R.id.restLayout)
    LinearLayout restLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rest;
    }

    @Override
    protected int getRestState() {
        return RestStateUtils.STATE_REST;
    }

    /**
     * Looks up the preferences service by name on each call.
     */
    private PrefsManager prefs() {
        return (PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager");
    }

    @Override
    protected long getRemainingMillis() {
        long restStart = prefs().getLong(AppConstants.REST_TIME_START);
        // getRestDuration is treated as seconds: with a stored start S ms and 300 s, the result is
        // S + 300000 - now, which goes negative once the rest is over. The 1000L keeps the product
        // in long.
        return restStart + AppSettings.getInstance().getRestDuration() * 1000L - System.currentTimeMillis();
    }

    @Override
    protected void unlock() {
        // Zeroing the stored start before finishing clears the rest start.
        prefs().putLong(AppConstants.REST_TIME_START, 0);
        finish();
    }
}
