/*
 * Turns the system's screen on and screen off broadcasts into calls on a listener.
 * requestScreenStateUpdate stores the listener and registers a receiver, and stopScreenStateUpdate
 * unregisters that same receiver. Call them as a pair, starting with the request.
 */
package com.ms.iportal.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * 屏幕亮/灭监听
 */
public class ScreenObserver {

    private final Context context;
    /**
     * Created once, so the instance given to unregister is the one that was registered.
     */
    private final BroadcastReceiver screenReceiver;
    /**
     * Set when updates are requested. Each later request replaces it.
     */
    private ScreenStateListener screenStateListener;

    public ScreenObserver(Context context) {
        this.context = context;
        this.screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other action is ignored.
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    screenStateListener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    screenStateListener.onScreenOff();
                }
            }
        };
    }

    /**
     * 开始监听屏幕状态
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        this.screenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered as not exported, yet system broadcasts like these still reach it.
        ContextCompat.registerReceiver(context, screenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 停止监听屏幕状态
     */
    public void stopScreenStateUpdate() {
        // Uses the same context that registered the receiver.
        context.unregisterReceiver(screenReceiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
