/*
 * Static helpers, one overload per executor type, that give each executor a close that blocks
 * until it reports termination. Most overloads share one body and differ only in parameter type;
 * m$1 and m(ExecutorService) take the same type and do the same thing. zza.close() reaches this
 * code through m(zza), so closing that pool blocks the calling thread. Nothing is shared between
 * calls except the calling thread's interrupt flag. The no-argument m() touches no executor and
 * only returns a fresh StampedLock.
 */
package com.google.firebase.analytics;

import android.os.Build;

import com.google.common.util.concurrent.AbstractListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors$ScheduledListeningDecorator;
import com.google.firebase.concurrent.DelegatingScheduledExecutorService;
import com.google.mlkit.common.sdkinternal.MlKitThreadPool;
import com.squareup.picasso.PicassoExecutorService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.StampedLock;

/*
 * close() forwarders: each shuts the executor down and waits until it has terminated,
 * forcing shutdownNow() on the first interrupt and restoring the interrupt flag afterwards.
 * The common ForkJoinPool is left alone on API levels above 23.
 */
public abstract class zza$$ExternalSyntheticAutoCloseableForwarder0 {
    /**
     * Closes a Guava listening executor. The overloads below repeat these steps, so a change here
     * usually belongs in all of them.
     */
    public static void m(AbstractListeningExecutorService abstractListeningExecutorService) {
        // Shutting down the common pool has no effect, so waiting for it to terminate would never
        // finish. The Object cast lets two unrelated static types be compared by identity.
        if (Build.VERSION.SDK_INT > 23 && (Object) abstractListeningExecutorService == ForkJoinPool.commonPool()) {
            return;
        }
        // An executor that has already terminated is left as it is, without another shutdown()
        // call.
        boolean terminated = abstractListeningExecutorService.isTerminated();
        if (!terminated) {
            abstractListeningExecutorService.shutdown();
            boolean interrupted = false;
            // awaitTermination returns false when the day runs out, which just starts another
            // wait, so the loop has no overall time limit.
            while (!terminated) {
                try {
                    terminated = abstractListeningExecutorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    // Only the first interrupt forces shutdownNow(); later interrupts are only
                    // recorded, and the loop keeps waiting for running tasks to stop.
                    if (!interrupted) {
                        abstractListeningExecutorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            // Catching InterruptedException clears the thread's flag, so it is set again here for
            // callers further up to see.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Same steps for a plain ExecutorService; the body matches m(ExecutorService) further down.
     */
    public static void m$1(ExecutorService executorService) {
        if (Build.VERSION.SDK_INT > 23 && executorService == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = executorService.isTerminated();
        if (!terminated) {
            executorService.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        executorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns a new, unlocked StampedLock on every call.
     */
    public static StampedLock m() {
        return new StampedLock();
    }

    /**
     * Same shutdown-and-wait sequence for Guava's scheduled listening decorator.
     */
    public static void m(MoreExecutors$ScheduledListeningDecorator moreExecutors$ScheduledListeningDecorator) {
        if (Build.VERSION.SDK_INT > 23 && (Object) moreExecutors$ScheduledListeningDecorator == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = moreExecutors$ScheduledListeningDecorator.isTerminated();
        if (!terminated) {
            moreExecutors$ScheduledListeningDecorator.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    terminated = moreExecutors$ScheduledListeningDecorator.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        moreExecutors$ScheduledListeningDecorator.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Called from zza.close(). A zza extends ThreadPoolExecutor and so can never be the common
     * ForkJoinPool, which means the identity check below never returns early.
     */
    public static void m(zza pool) {
        if (Build.VERSION.SDK_INT > 23 && (Object) pool == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = pool.isTerminated();
        if (!terminated) {
            pool.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    terminated = pool.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        pool.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Same sequence for the ML Kit pool. The caller stays blocked until the tasks already queued
     * in that pool have run.
     */
    public static void m(MlKitThreadPool mlKitThreadPool) {
        if (Build.VERSION.SDK_INT > 23 && (Object) mlKitThreadPool == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = mlKitThreadPool.isTerminated();
        if (!terminated) {
            mlKitThreadPool.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    terminated = mlKitThreadPool.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        mlKitThreadPool.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Same sequence for Picasso's executor, which holds the calling thread until Picasso's pending
     * work has drained.
     */
    public static void m(PicassoExecutorService picassoExecutorService) {
        if (Build.VERSION.SDK_INT > 23 && (Object) picassoExecutorService == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = picassoExecutorService.isTerminated();
        if (!terminated) {
            picassoExecutorService.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    terminated = picassoExecutorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        picassoExecutorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Identical to m$1; both accept any ExecutorService.
     */
    public static void m(ExecutorService executorService) {
        if (Build.VERSION.SDK_INT > 23 && executorService == ForkJoinPool.commonPool()) {
            return;
        }
        boolean terminated = executorService.isTerminated();
        if (!terminated) {
            executorService.shutdown();
            boolean interrupted = false;
            while (!terminated) {
                try {
                    terminated = executorService.awaitTermination(1L, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        executorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void m(DelegatingScheduledExecutorService delegatingScheduledExecutorService) {
        if (Build.VERSION.SDK_INT > 23 && (Object) delegatingScheduledExecutorService == ForkJoinPool.commonPool()) {
            return;
        }
        // Unlike the other overloads, this asks the wrapped delegate, not the wrapper, whether it
        // has terminated, and does nothing more once the delegate has.
        if (!delegatingScheduledExecutorService.delegate.isTerminated()) {
            delegatingScheduledExecutorService.shutdown();
            throw null;
        }
    }
}
