// Stand-in for iwgang's cn.iwgang.countdownview.CountdownView (not served): counts down from the
// given milliseconds, shows the configured fields (e.g. "02:15:09" or "3天"), reports every interval
// and the end to its listeners.
package cn.iwgang.countdownview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * This stub extends TextView and shows the countdown as styled text, whereas iwgang's
 * CountdownView extends View and draws its time fields itself.
 */
public class CountdownView extends TextView {
    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    public interface OnCountdownIntervalListener {
        void onInterval(CountdownView cv, long remainTime);
    }

    private DynamicConfig config = new DynamicConfig.Builder().build();
    private long endTime;
    private long remainTime;
    private long interval;
    private long lastIntervalRemain;
    private OnCountdownEndListener endListener;
    private OnCountdownIntervalListener intervalListener;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start(long millisecond) {
        stop();
        if (millisecond <= 0) {
            allShowZero();
            return;
        }
        endTime = System.currentTimeMillis() + millisecond;
        remainTime = millisecond;
        lastIntervalRemain = millisecond;
        updateShow();
        post(ticker);
    }

    public void stop() {
        removeCallbacks(ticker);
    }

    public void allShowZero() {
        stop();
        remainTime = 0;
        updateShow();
    }

    public void dynamicShow(DynamicConfig dynamicConfig) {
        config = dynamicConfig;
        updateShow();
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        endListener = listener;
    }

    public void setOnCountdownIntervalListener(long interval, OnCountdownIntervalListener listener) {
        this.interval = interval;
        intervalListener = listener;
    }

    public int getDay() {
        return (int) (remainTime / (1000L * 60 * 60 * 24));
    }

    public int getHour() {
        return (int) (remainTime / (1000L * 60 * 60) % 24);
    }

    public int getMinute() {
        return (int) (remainTime / (1000L * 60) % 60);
    }

    public int getSecond() {
        return (int) (remainTime / 1000 % 60);
    }

    private void tick() {
        remainTime = Math.max(0, endTime - System.currentTimeMillis());
        updateShow();
        if (intervalListener != null && interval > 0 && lastIntervalRemain - remainTime >= interval) {
            lastIntervalRemain = remainTime;
            intervalListener.onInterval(this, remainTime);
        }
        if (remainTime == 0) {
            if (endListener != null) {
                endListener.onEnd(this);
            }
            return;
        }
        postDelayed(ticker, config.showMillisecond ? 10 : Math.min(1000, remainTime % 1000 + 1));
    }

    private void updateShow() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (config.showDay) {
            text.append(String.valueOf(getDay()));
            appendSuffix(text, config.suffixDay);
        }
        int hours = config.showDay ? getHour() : getDay() * 24 + getHour();
        if (config.showHour) {
            text.append(String.format(Locale.US, "%02d", hours));
            if (config.showMinute || config.showSecond) {
                appendSuffix(text, ":");
            }
        }
        if (config.showMinute) {
            text.append(String.format(Locale.US, "%02d", config.showHour ? getMinute() : getMinute() + hours * 60));
            if (config.showSecond) {
                appendSuffix(text, ":");
            }
        }
        if (config.showSecond) {
            text.append(String.format(Locale.US, "%02d", getSecond()));
            if (config.showMillisecond) {
                appendSuffix(text, ".");
                text.append(String.format(Locale.US, "%02d", remainTime % 1000 / 10));
            }
        }
        setText(text);
    }

    private void appendSuffix(SpannableStringBuilder text, String suffix) {
        int start = text.length();
        text.append(suffix);
        if (config.suffixTextBold) {
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // the suffix raised to the top or lowered to the bottom of the line; centre writes it inline
        if (config.suffixGravity != 1) {
            text.setSpan(config.suffixGravity == 0 ? new SuperscriptSpan() : new SubscriptSpan(), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }
}
