/*
 * Forwards each message this Handler receives to an IPendingTask, which it holds only weakly so
 * the handler does not keep the listener reachable.
 */
package com.torvolia.app.broadcast;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * a simple Handler that interfaces with a parent Activity or Fragment
 */
public class BroadcastHandler extends Handler {

    private final WeakReference<IPendingTask> parentRef;

    public BroadcastHandler(final IPendingTask parent) {
        parentRef = new WeakReference<IPendingTask>(parent);
    }

    @Override
    public void handleMessage(final Message msg) {
        IPendingTask parent = parentRef.get();
        // Once the listener has been collected, incoming messages are dropped.
        if (parent != null) {
            parent.onPendingTaskStatus(msg);
        }
    }
}
