package com.torvolia.app.nonblocking;

import java.util.concurrent.Executor;

/**
 * The pending result of a task from {@link NonBlockingExecutor}. Its handler is called exactly
 * once, on the worker thread, even when it is set after the task has finished.
 */
public class NonBlockingFuture<V> {

    private final Executor executor;
    private FutureHandler<V> handler;
    private boolean done;
    private V result;
    private Throwable failure;

    NonBlockingFuture(Executor executor) {
        this.executor = executor;
    }

    public void setHandler(final FutureHandler<V> handler) {
        synchronized (this) {
            this.handler = handler;
            if (!done) {
                return;
            }
        }
        // The task has finished: the worker thread runs the handler.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                notifyHandler(handler);
            }
        });
    }

    void complete(V value, Throwable error) {
        FutureHandler<V> current;
        synchronized (this) {
            result = value;
            failure = error;
            done = true;
            current = handler;
        }
        if (current != null) {
            notifyHandler(current);
        }
    }

    private void notifyHandler(FutureHandler<V> target) {
        if (failure != null) {
            target.onFailure(failure);
        } else {
            target.onSuccess(result);
        }
    }
}
