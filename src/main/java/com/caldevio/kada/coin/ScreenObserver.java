/*
 * Reports screen-on and screen-off to a single listener. requestScreenStateUpdate stores the
 * listener and registers a receiver for the screen broadcasts through KdBroadcastManager. It then
 * reports the current state at once, because broadcasts arrive only on later changes. The current
 * state comes from PowerManager's isScreenOn, looked up by reflection in the constructor.
 * stopScreenStateUpdate drops the context and listener and unregisters the receiver; after that,
 * firstGetScreenState does nothing because the context is null.
 */
package com.caldevio.kada.coin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.caldevio.android.broadcast.KdBroadcastManager;

import java.lang.reflect.Method;

/**
 * 
 * 监听锁屏和解锁
 * 
 * 
 */
public class ScreenObserver {
    /**
     * Set in the constructor and nulled by stopScreenStateUpdate; firstGetScreenState returns
     * early while it is null.
     */
    private Context mContext;

    private ScreenBroadcastReceiver mScreenReceiver;

    /**
     * Holds a single listener, so a new request replaces the old one; each callback is
     * null-checked because stopping clears it.
     */
    private ScreenStateListener mScreenStateListener;

    /**
     * Stays null if the reflective lookup in the constructor failed.
     */
    private Method mReflectScreenState;

    /**
     * 
     * screen状态广播接收者 
     *
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        /**
         * Holds the action of the most recent broadcast; any action other than screen on or off is
         * ignored.
         */
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                if (mScreenStateListener != null) {
                    mScreenStateListener.onScreenOn();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                if (mScreenStateListener != null) {
                    mScreenStateListener.onScreenOff();
                }
            }
        }

    }

    /**
     * 
     * 锁屏和解锁
     *
     */
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    /**
     * 请求Screen状态更新
     * 
     * @param listener 锁屏和解锁
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        // The listener is stored first so that the receiver and the initial report both reach it.
        mScreenStateListener = listener;
        startScreenBroadcastReceiver();
        firstGetScreenState();
    }

    /**
     * 第一次请求Screen状态（因为之后只有变化时才会收到通知）获取初始状态和之前的状态变化没有关系的
     */
    public void firstGetScreenState() {
        if(mContext == null){
            return;
        }
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // If isScreenOn cannot read the state it returns false, so the listener is told the screen
        // is off.
        if (isScreenOn(manager)) {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOn();
            }
        } else {
            if (mScreenStateListener != null) {
                mScreenStateListener.onScreenOff();
            }
        }
    }

    /**
     * 停止Screen状态更新
     */
    public void stopScreenStateUpdate() {
        mContext = null;
        mScreenStateListener = null;
        KdBroadcastManager.unregisterReceiver(mScreenReceiver);
    }

    /**
     * 构造一个Receiver
     * 
     * @param context 上下文
     */
    public ScreenObserver(Context context) {
        mContext = context;
        mScreenReceiver = new ScreenBroadcastReceiver();
        try {
            // A failed lookup is swallowed and leaves the field null.
            mReflectScreenState = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException nsme) {
        }
    }

    /**
     * 注册screen状态广播接收者
     */
    public void startScreenBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        KdBroadcastManager.registerReceiver(mScreenReceiver , filter);
    }

    /**
     * 判断是否开屏
     * 
     * @param powerManager 电源管理
     * @return 是否开屏
     */
    public boolean isScreenOn(PowerManager powerManager) {
        boolean screenState = false;
        try {
            // Any failure of the call is caught, including one from a null method, and the result
            // stays false.
            screenState = (Boolean) mReflectScreenState.invoke(powerManager);
        } catch (Exception e) {
        }
        return screenState;
    }

}
