/*
 * Tests NonBlockingExecutor and NonBlockingFuture on a single-thread pool. Because that pool runs
 * tasks in order, submitting an empty task and waiting on it ensures that every earlier task on
 * the pool has finished.
 */
package com.torvolia.app.nonblocking;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;

public class NonBlockingFutureTest {

    private final ExecutorService pool = Executors.newSingleThreadExecutor();
    private final List<Object> calls = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        pool.shutdown();
    }

    @Test
    public void aHandlerSetAfterTheTaskFinishedIsCalledOnce() throws Exception {
        NonBlockingFuture<Integer> future = new NonBlockingExecutor(pool).submitNonBlocking(() -> 42);
        // The task has finished before a handler is set, so this tests registering late.
        pool.submit(() -> { }).get();
        future.setHandler(recorder());
        // Lets any handler call queued on the pool run; a list holding a single 42 shows the
        // handler ran exactly once.
        pool.submit(() -> { }).get();
        assertEquals(List.of(42), calls);
    }

    @Test
    public void aFailureReachesOnFailure() throws Exception {
        IllegalStateException boom = new IllegalStateException("boom");
        new NonBlockingExecutor(pool).<Integer>submitNonBlocking(() -> { throw boom; }).setHandler(recorder());
        pool.submit(() -> { }).get();
        // onFailure receives the thrown instance itself, recorded after the marker string.
        assertEquals(List.of("failure", boom), calls);
    }

    private FutureHandler<Integer> recorder() {
        return new FutureHandler<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                calls.add(data);
            }

            @Override
            public void onFailure(Throwable error) {
                calls.add("failure");
                calls.add(error);
            }
        };
    }
}
