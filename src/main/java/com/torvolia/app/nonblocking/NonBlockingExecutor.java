package com.torvolia.app.nonblocking;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

/**
 * Runs tasks on the given executor and reports each result to a handler instead of a blocking get.
 */
public class NonBlockingExecutor {

    private final ExecutorService executor;

    public NonBlockingExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public <V> NonBlockingFuture<V> submitNonBlocking(final Callable<V> callable) {
        final NonBlockingFuture<V> future = new NonBlockingFuture<V>(executor);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.complete(callable.call(), null);
                } catch (Throwable e) {
                    future.complete(null, e);
                }
            }
        });
        return future;
    }

    /**
     * Lets queued tasks finish and returns at once, so a handler may call it.
     */
    public void shutdown() {
        executor.shutdown();
    }
}
