/*
 * Renders the payment-status block of an unpaid order with a countdown to the end of its payment
 * window. createView inflates the block and sets a 12-hour window. When a host is present, it also
 * registers for visibility events that drop the timer when the screen is partly hidden and rebuild
 * it from the wall clock when the screen is shown again. bindData takes the order's creation time
 * as the start, restarts or hides the countdown, shows a status line and forwards pay taps to the
 * callback as PAY_ACTION_CODE. When the countdown runs out, the text reads 00:00 and an
 * IntValueHolder is posted on the event bus.
 */
package com.caldevio.kada.store.ui.virtual.ui.viewholder;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.ReceiverRegistrar;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.VirtualOrderListInfo.OrderItemInfo;
import com.caldevio.kada.store.pay.IntValueHolder;

public class WaitPayHolder extends DataViewHolder<BaseModelVO> {

    /**
     * Event code passed to callback.onItemEvent when the pay button is tapped.
     */
    public static final int PAY_ACTION_CODE = 600;

    TextView stateText;
    TextView remainingTimeText;

    View payButton;
    OrderItemInfo orderItem;

    /**
     * The order's creation time, set in bindData and compared with System.currentTimeMillis, so
     * both values must be epoch milliseconds.
     */
    long startTime;
    private PayCountdownTimer countdownTimer;

    /**
     * Built in this class with one-second ticks; each tick writes the remaining time, with its
     * digits coloured, into the enclosing holder's remainingTimeText.
     */
    public class PayCountdownTimer extends CountDownTimer {
        public PayCountdownTimer(long millisInFuture, long
                countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            remainingTimeText.setText("00:00");
            EventBusHelper.post(new IntValueHolder());
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingTimeText.setText(highlightText("剩余时间：" + formatCountdown(millisUntilFinished)));
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_wait_pay,
                null);
        // 12 hours is 43,200,000 ms, well within int range, so the int product is exact before it
        // is widened to long.
        timeoutMillis = 12 * 60 * 60 * 1000;
        stateText = (TextView) convertView.findViewById(R.id.order_state);
        remainingTimeText = (TextView) convertView.findViewById(R.id.remaining_time);
        convertView.setLayoutParams(new ViewGroup.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        payButton = convertView.findViewById(R.id.pay);
        // Without a host no visibility hooks are registered, and the timer is then started and
        // cancelled only by bindData and the pause and resume methods.
        if (host != null) {
            EventBusHelper.attachTo(host, new ReceiverRegistrar() {
                @Override
                public void onVisibleFromInvisible() {
                    super.onVisibleFromInvisible();
                }

                @Override
                public void onPartiallyInvisible() {
                    super.onPartiallyInvisible();
                    // The timer is dropped as well as cancelled. onVisible then builds a new one
                    // from the wall clock instead of restarting the old, full duration.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                }

                @Override
                public void onVisible() {
                    super.onVisible();
                    long currentTime = System.currentTimeMillis();
                    if (countdownTimer == null) {
                        // The remaining time is the window minus the time since creation: an order
                        // created 2 hours ago gets 43,200,000 − 7,200,000 = 36,000,000 ms, shown
                        // as 10:00:00. Once the window has passed the value is negative, and the
                        // timer finishes as soon as it starts.
                        countdownTimer = new PayCountdownTimer(timeoutMillis - (currentTime - startTime), 1000);
                    }
                    countdownTimer.start();
                }
            }).registerSelf();
        }
        return convertView;
    }

    /**
     * Set in createView, so bindData and the visibility callbacks depend on createView having run
     * first.
     */
    private long timeoutMillis;

    @Override
    public void bindData(int position, BaseModelVO object) {
        if(object.getModel() == null){
            return;
        }
        if (object.getModel() instanceof OrderItemInfo) {
            orderItem = (OrderItemInfo) object.getModel();
            startTime = orderItem.getCreateTime();
            long currentTime = System.currentTimeMillis();
            // Any timer from a previous binding is cancelled first, so a recycled holder does not
            // keep counting for the old order.
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            // Past the window the countdown text is hidden and no timer runs; for example, an
            // order created 13 hours ago gives 46,800,000 > 43,200,000.
            if (currentTime - startTime > timeoutMillis) {
                remainingTimeText.setVisibility(View.GONE);
            } else {
                remainingTimeText.setVisibility(View.VISIBLE);
                countdownTimer = new PayCountdownTimer(timeoutMillis - (currentTime - startTime), 1000);
                countdownTimer.start();
            }
            // Statuses other than 0, 1 and 2 leave the status text as it was.
            switch (orderItem.getStatus()) {
                case 0:
                    stateText.setText(highlightTextHex("订单状态：待支付"));
                break;
                case 1:
                    stateText.setText(highlightTextHex("订单状态：已付款"));
                    break;
                case 2:
                    stateText.setText(highlightTextHex("订单状态：已关闭"));
                    break;
            }
            payButton.setOnClickListener(new KaDaApplication.DebouncedViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (callback != null) {
                        callback.onItemEvent(PAY_ACTION_CODE);
                    }
                }
            });
        }
    }

    /**
     * Both methods act on the timer currently held; resumeCountdown calls start on that same timer
     * and does not compute a new remaining time the way onVisible does.
     */
    public void pauseCountdown() {
        countdownTimer.cancel();
    }

    public void resumeCountdown() {
        countdownTimer.start();
    }

    /**
     * Colours the text from index 5 to the end, which skips the five-character prefix "剩余时间：" and
     * colours the time digits. Both helpers are called only with prefixed strings longer than five
     * characters.
     */
    private SpannableString highlightText(String str) {
        SpannableString spannableString = new SpannableString(str);
        int length=  str.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(255,100,84)),5,length,Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Applies the same span as highlightText, with the colour given as a hex string equal to
     * rgb(255,100,84); here index 5 skips the prefix "订单状态：".
     */
    private SpannableString highlightTextHex(String str) {
        SpannableString spannableString = new SpannableString(str);
        int length=  str.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6454")),5,length,Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Splits the milliseconds into hours, minutes and seconds by integer division. Hours are shown
     * unpadded and only when non-zero, while minutes and seconds always have two digits. For
     * 3,723,500 ms: hour 1, minute 2, seconds 3, giving "1:02:03"; 59,000 ms gives "00:59".
     */
    public String formatCountdown(Long millisUntilFinished) {
        Integer SECOND = 1000;
        Integer MINUTE = SECOND * 60;
        Integer HOUR = MINUTE * 60;
        Long hour = millisUntilFinished / HOUR;
        Long minute = (millisUntilFinished - hour * HOUR) / MINUTE;
        Long seconds = (millisUntilFinished - hour * HOUR - minute * MINUTE) / SECOND;
        StringBuffer sb = new StringBuffer();
        if (hour > 0) {
            sb.append(hour);
            sb.append(":");
        }
        if (minute >= 10) {
            sb.append(minute);
        } else {
            sb.append("0"+minute);
        }
        if(seconds>=10){
            sb.append(":" + seconds);
        } else {
            sb.append(":0" + seconds);
        }
        return sb.toString();
    }
}
