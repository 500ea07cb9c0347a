/*
 * A ThreadPoolExecutor that works in try-with-resources: close() shuts the pool down and blocks
 * until it terminates.
 */
package com.google.firebase.analytics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class zza extends ThreadPoolExecutor implements AutoCloseable {
    @Override
    public final void close() {
        // The helper also restores the thread's interrupt flag if the wait is interrupted.
        zza$$ExternalSyntheticAutoCloseableForwarder0.m(this);
    }

    public zza(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }
}
