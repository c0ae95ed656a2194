package com.caldevio.kada.main.ui.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.kada.AppConstants;
import com.caldevio.kada.R;
import com.caldevio.kada.main.settings.AppSettings;
import com.caldevio.kada.main.utils.PrefsManager;
import com.caldevio.kada.main.utils.RestStateUtils;

import java.util.Calendar;

/**
 * Bedtime: the app stays closed from the sleep hour to the wake-up hour of the settings.
 */
public class SleepActivity extends BaseRestActivity {

    @BindView(R.id.moonBoyImageView)
    ImageView moonBoyImageView;
    @BindView(R.id.sleepLayout)
    LinearLayout sleepLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sleep;
    }

    @Override
    protected int getRestState() {
        return RestStateUtils.STATE_SLEEP;
    }

    @Override
    protected long getRemainingMillis() {
        Calendar wakeUp = Calendar.getInstance();
        wakeUp.set(Calendar.HOUR_OF_DAY, AppSettings.getInstance().getSleepEndHour());
        wakeUp.set(Calendar.MINUTE, 0);
        wakeUp.set(Calendar.SECOND, 0);
        wakeUp.set(Calendar.MILLISECOND, 0);
        if (wakeUp.getTimeInMillis() <= System.currentTimeMillis()) {
            wakeUp.add(Calendar.DAY_OF_MONTH, 1);
        }
        return wakeUp.getTimeInMillis() - System.currentTimeMillis();
    }

    /**
     * A parent switches the sleep time off; it can be switched on again in the settings.
     */
    @Override
    protected void unlock() {
        ((PrefsManager) ServiceProxyFactory.getProxy().getService("pres_manager")).putBoolean(AppConstants.SLEEP_TIME_UNENABLED_KEY, true);
        finish();
    }
}
