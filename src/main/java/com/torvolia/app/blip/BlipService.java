package com.torvolia.app.blip;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.torvolia.app.webservices.PuzzliClient;
import com.torvolia.app.webservices.PuzzliClientFactory;

import java.util.Timer;

/**
 * Service sending a 'blip' to the server every 30 seconds
 */
public class BlipService extends Service {

    // duration of timer instance (30 seconds)
    private static final long BLIP_INTERVAL = 30 * 1000;

    /**
     * Handed to every binding client; getService on it returns this service instance.
     */
    private final Binder mBinder = new BlipBinder();
    private PuzzliClient mClient;
    private long mSessionStart;
    /**
     * Refreshed on each rebind, so the next timer reports idle time from that moment.
     */
    private long mLastTimeActive = System.currentTimeMillis();
    private Timer mTimer;


    @Override
    public void onCreate() {
        super.onCreate();

        mClient = PuzzliClientFactory.obtainInstance(getApplicationContext());
        mSessionStart = System.currentTimeMillis();
        // Blips start as soon as the service is created, before any client has bound.
        startTimer();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopTimer();
        // Returning true makes the system call onRebind, not onBind, when a client binds again.
        return true;

    }

    @Override
    public void onRebind(Intent intent) {
        mLastTimeActive = System.currentTimeMillis();
        startTimer();
    }

    /**
     * how long is the session?
     *
     * @return number of milliseconds the service has been active
     */
    public long getSessionLength() {
        return Math.abs(System.currentTimeMillis() - mSessionStart);
    }

    /**
     * start sending a 'blip' to the server every 30 seconds
     */
    private void startTimer() {
        // Keeps at most one timer alive; calling this while a timer runs does nothing.
        if (mTimer == null) {
            BlipTask task = new BlipTask(mClient, System.currentTimeMillis(),
                    BLIP_INTERVAL, mLastTimeActive);
            mTimer = new Timer();
            // First blip fires at once (delay 0), then every 30 000 ms at a fixed rate.
            mTimer.scheduleAtFixedRate(task, 0, BLIP_INTERVAL);
        }
    }

    /**
     * stop sending a 'blip' to the server
     */
    private void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is cleared and startTimer
            // builds a new one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * binder to this service
     */
    public class BlipBinder extends Binder {
        public BlipService getService() {
            return BlipService.this;
        }
    }
}
