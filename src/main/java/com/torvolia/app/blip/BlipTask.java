package com.torvolia.app.blip;

import com.torvolia.app.webservices.PuzzliClient;

import java.util.TimerTask;

/**
 * A timer task that keeps track of when last activity was recorded and sends that to the server
 */
public final class BlipTask extends TimerTask {

    private final PuzzliClient mClient;
    private final long mStartTime;
    private final long mLastActive;
    private final long mPeriod;

    /**
     * Construct a Blip task with the Puzzli remote client
     * Does not take ownership of client!
     *
     * @param client a non-null client
     */
    protected BlipTask(final PuzzliClient client, final long starttime, final long period, long lastActive) {
        // The client is shared with the owner and is never closed here.
        mClient = client;
        mPeriod = period;
        mStartTime = starttime;
        mLastActive = lastActive;
    }

    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // With start 1000, last active 500 and now 31000, this sends period, 30000 and 30500 ms.
        mClient.sendBlip(mPeriod, now - mStartTime, now - mLastActive);
    }
}
