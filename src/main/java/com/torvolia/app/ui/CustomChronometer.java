package com.torvolia.app.ui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.util.Locale;

/**
 * A Chronometer that also reports its elapsed time in seconds, frozen while it is stopped.
 */
public class CustomChronometer extends Chronometer {

    private boolean mRunning;
    private long mStoppedAt;

    public CustomChronometer(Context context) {
        super(context);
    }

    public CustomChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        super.start();
        mRunning = true;
    }

    @Override
    public void stop() {
        super.stop();
        if (mRunning) {
            mStoppedAt = SystemClock.elapsedRealtime();
            mRunning = false;
        }
    }

    /**
     * Elapsed seconds since the base, e.g. "12.34"; Double.valueOf parses it.
     */
    public String getFormattedTimeInSeconds() {
        long now = mRunning ? SystemClock.elapsedRealtime() : mStoppedAt;
        long elapsed = Math.max(0, now - getBase());
        return String.format(Locale.US, "%.2f", elapsed / 1000.0);
    }
}
