/*
 * Reports the local hour (0 to 23), minute and second to its callback. The constructor registers
 * for time and time zone changes, then runs the tick once directly, so the first call happens on
 * the constructing thread. After that, mTick reposts itself on the main-looper handler. teardown
 * stops both sources; it needs a context the receiver can be unregistered from.
 */
package com.pelderen.livewallpaper.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

/**
 * Tells its callback the local time at once, then every second on the main thread, and again
 * whenever the system's time or time zone is changed, until teardown.
 */
public class TheTick {
    private static final long TICK_MILLIS = 1000;

    private final TheTickCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
            // Reposted after the callback returns, so ticks come about a second apart rather than
            // on second boundaries.
            mHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tick();
        }
    };

    public TheTick(Context context, TheTickCallback callback) {
        mCallback = callback;
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(mTimeChangedReceiver, filter);
        mTick.run();
    }

    private void tick() {
        Calendar now = Calendar.getInstance();
        mCallback.onTick(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public void teardown(Context context) {
        mHandler.removeCallbacks(mTick);
        context.unregisterReceiver(mTimeChangedReceiver);
    }
}
