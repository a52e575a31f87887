package com.torvolia.app.broadcast;

import android.os.Message;

/**
 * Interface to which we can receive the pending completions of tasks from.
 */
public interface IPendingTask {

    /**
     * The task has finished with the status message
     *
     * @param msg the status message
     */
    void onPendingTaskStatus(Message msg);

}
