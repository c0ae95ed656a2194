package com.caldevio.kada.main.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.base.BaseActivity;
import com.caldevio.kada.main.ui.dialog.ChildrenLockDialog;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.RestStateUtils;
import com.caldevio.kada.record.callback.ChildrenDialogCallback;

/**
 * A screen that keeps the child out of the app while a rest or the sleep time lasts: it shows the
 * time left, closes by itself when the time is over, and can't be left with back. A parent, after
 * the lock question, may unlock it or change the times in the settings.
 */
public abstract class BaseRestActivity extends BaseActivity {

    @BindView(R.id.layout)
    View layout;
    @BindView(R.id.timeTextView)
    TextView timeTextView;
    @BindView(R.id.motherUnlockImageView)
    ImageView motherUnlockImageView;
    @BindView(R.id.modifyTimeLayout)
    View modifyTimeLayout;

    private ChildrenLockDialog lockDialog;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (RestStateUtils.getCurrentRestState() != getRestState()) {
                finish();
                return;
            }
            long seconds = Math.max(0, getRemainingMillis() / 1000);
            timeTextView.setText(seconds >= 3600
                    ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                    : String.format("%02d:%02d", seconds / 60, seconds % 60));
            getHandler().postDelayed(this, 1000);
        }
    };

    /**
     * The RestStateUtils state this screen stands for.
     */
    protected abstract int getRestState();

    protected abstract long getRemainingMillis();

    /**
     * Ends the lock after the parent's answer.
     */
    protected abstract void unlock();

    @Override
    public void doInitListener() {
        super.doInitListener();
        motherUnlockImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askParent(new Runnable() {
                    @Override
                    public void run() {
                        unlock();
                    }
                });
            }
        });
        modifyTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askParent(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        ActivityUtil.next(getApplicationContext(), SettingActivity.class);
                    }
                });
            }
        });
    }

    private void askParent(final Runnable onAnswerRight) {
        lockDialog = new ChildrenLockDialog(this, true);
        lockDialog.setCallback(new ChildrenDialogCallback() {
            @Override
            public void onAnswerRight() {
                onAnswerRight.run();
            }

            @Override
            public void onDirectDismiss() {
            }
        });
        lockDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        getHandler().removeCallbacks(tick);
        getHandler().post(tick);
    }

    @Override
    public void onPause() {
        super.onPause();
        getHandler().removeCallbacks(tick);
    }

    @Override
    public void onBackPressed() {
        // The lock can only be lifted by a parent or by the time running out.
    }

    @Override
    protected void onDestroy() {
        if (lockDialog != null) {
            lockDialog.clearCallback();
            lockDialog.dismiss();
            lockDialog = null;
        }
        super.onDestroy();
    }
}
