/*
 * Shows a dialog that asks for a swipe in one randomly chosen direction, as a check that a parent
 * rather than a child is using the device. The dialog dismisses itself only when a long enough
 * swipe that way is made. randomizeGesture stores the direction in gestureIndex and shapes the
 * container and prompt to match. The touch listener set up in initView reads gestureIndex when the
 * finger lifts. Back needs two presses within one second: onKeyDown counts presses in
 * backPressCount, and a runnable posted to the dialog's handler resets the count.
 */
package com.caldevio.kada.main.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ScreenUtils;

import java.util.Random;

/**
 * 对话框，区分家长操作和小朋友操作的对话框，通过向某个方向滑动的手势来判断
 */
public class GestureDialog extends BaseDialog implements DialogInterface.OnKeyListener {

    private TextView gestureText;

    private FrameLayout container;

    /**
     * Screen width in pixels, read once at construction. It sizes the container and sets the swipe
     * threshold for both axes.
     */
    private int screenWidth;

    /**
     * Index into gestureNames, from 0 to 3 for left, right, up and down. randomizeGesture sets it,
     * and the touch handler checks it case by case when a touch ends.
     */
    private int gestureIndex;

    private String[] gestureNames = {"左", "右", "上", "下"};

    public GestureDialog(Context context) {
        super(context, R.style.popup_dialog);
        screenWidth = ScreenUtils.getScreenSize(context).x;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gesture_layout);
        initView();
    }

    @Override
    protected void initView() {
        container = (FrameLayout) findViewById(R.id.container);
        gestureText = (TextView) findViewById(R.id.gesture_text);
        // This runs after both views are found, so one call both chooses the direction and sizes
        // the layout. A call made before the views exist only sets gestureIndex.
        randomizeGesture();

        gestureText.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY, deltaX, deltaY; // touch-down position and drag delta
            // Set on ACTION_UP when the drag matched the direction and cleared right after, so
            // each gesture is judged on its own.
            boolean swiped;

            // The same distance applies to horizontal and vertical swipes. On a 1080 px wide
            // screen it is 486 px.
            float threshold = (float) (screenWidth * 0.45);

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Deltas are measured in raw screen coordinates from the down position, so
                        // the last MOVE before lifting decides the outcome.
                        deltaY = event.getRawY() - downY;
                        deltaX = event.getRawX() - downX;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getRawY();
                        downX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        switch (gestureIndex) {
                            case 0:
                                // A left swipe needs a negative deltaX beyond the threshold. For
                                // example, down at x=900 and a last move at x=300 gives -600,
                                // which passes 486.
                                if (deltaX < 0 && Math.abs(deltaX) > threshold) {
                                    swiped = true;
                                }
                                break;
                            case 1:
                                if (deltaX > 0 && Math.abs(deltaX) > threshold) {
                                    swiped = true;
                                }
                                break;
                            case 2:
                                // Screen y grows downward, so up needs a negative deltaY and down
                                // (case 3) a positive one.
                                if (deltaY < 0 && Math.abs(deltaY) > threshold) {
                                    swiped = true;
                                }
                                break;
                            case 3:
                                if (deltaY > 0 && Math.abs(deltaY) > threshold) {
                                    swiped = true;
                                }
                                break;
                            default:
                                break;
                        }
                        if (swiped) {
                            dismiss();
                        }
                        swiped = false;
                        break;
                    default:
                        break;
                }

                // Returning false leaves every event to the view's own handling as well.
                return false;
            }
        });

    }

    @Override
    public void setEffect(Effectstype niftyModalEffect) {

    }

    public void randomizeGesture() {
        Random random = new Random();
        // nextInt(4) yields 0 to 3, one value per entry in gestureNames.
        gestureIndex = random.nextInt(4);

        if (container != null && gestureText != null) {
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) gestureText.getLayoutParams();
            // Horizontal directions get a wide, short container, 972 x 216 px on a 1080 px wide
            // screen. Vertical ones swap the two sizes and print the prompt one character per
            // line.
            if (gestureIndex == 0 || gestureIndex == 1) {
                containerParams.width = (int) (screenWidth * 0.9);
                containerParams.height = (int) (screenWidth * 0.2);

                gestureText.setText("为了确保您是家长请向" + gestureNames[gestureIndex] + "滑");
            } else {
                containerParams.height = (int) (screenWidth * 0.9);
                containerParams.width = (int) (screenWidth * 0.2);

                gestureText.setText("为\n了\n确\n保\n您\n是\n家\n长\n请\n向\n" + gestureNames[gestureIndex] + "\n滑");
            }
        }
    }

    /**
     * Counts back key-down events. resetBackPressCount resets the count to 0 one second after the
     * first back press.
     */
    int backPressCount = 0;

    Runnable resetBackPressCount = new Runnable() {
        @Override
        public void run() {
            backPressCount = 0;
        }

    };

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Toasts only on the first event of a back key hold, since auto-repeat events have a
        // repeat count above zero. Returning false leaves the key unhandled here.
        if (KeyEvent.KEYCODE_BACK == keyCode
                && 0 == event.getRepeatCount()) {
            Toast.makeText(getContext(), "再按一次退出" + getContext().getString(R.string.app_name),
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Every back key-down counts, repeats included. Other keys leave the count alone and
            // return false.
            backPressCount++;
        }
        // Toasts and restarts the one-second reset only while the count is below 2. A further
        // back press inside that second gets the default back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && backPressCount < 2) {
            Toast.makeText(getContext(), "再按一次退出" + getContext().getString(R.string.app_name),
                    Toast.LENGTH_SHORT).show();
            // Removing before posting keeps only one pending reset, timed from the latest press
            // that toasted. Example: a press at 0 ms counts 1 and schedules the reset for 1000 ms.
            // A press at 600 ms counts 2 and gets the default handling. A press at 1200 ms finds
            // the count reset and toasts again.
            getHandler().removeCallbacks(resetBackPressCount);
            getHandler().postDelayed(resetBackPressCount, 1000);
            Log.d("keyrepeatcount", event.getRepeatCount() + "");
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

}
