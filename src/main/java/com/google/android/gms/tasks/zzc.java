/*
 * A Runnable whose behaviour is chosen by the integer $r8$classId fixed at construction, with two
 * untyped slots zza and zzb that each case casts to the types it needs. The cases cover Task
 * continuations and listener callbacks, measurement dispatch, two sequential-executor workers,
 * reference cleanup, callable and model-release completion, task-queue runs, a transform failure,
 * a coroutine resume and, for any other id, a limited-dispatcher worker loop. run, toString and
 * workOnQueue each switch on the same id, so an instance must be built with objects matching its
 * case. Any throwable escaping run is rethrown unchanged through sneakyThrow.
 */
package com.google.android.gms.tasks;

import android.app.job.JobParameters;
import android.util.Log;

import com.renvinia.android.add.ScaleToFitWidthHeightTransform;
import com.google.android.gms.internal.mlkit_common.zzrq;
import com.google.android.gms.internal.mlkit_common.zzsu;
import com.google.android.gms.measurement.internal.zznp;
import com.google.android.gms.measurement.internal.zznt;
import com.google.android.gms.measurement.internal.zzpg;
import com.google.common.util.concurrent.SequentialExecutor;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.sdkinternal.ModelResource;
import com.google.mlkit.common.sdkinternal.TaskQueue;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.ExecutorCoroutineDispatcherImpl;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.internal.InlineList;
import kotlinx.coroutines.internal.LimitedDispatcher;

public final class zzc implements Runnable {
    /**
     * Selects the case in run, toString and workOnQueue; only ids 9 and 10 get their own toString
     * text.
     */
    public final int $r8$classId;
    /**
     * First slot; not final because the sequential-executor workers store the task running now
     * here, and the limited-dispatcher loop replaces it with each next task.
     */
    public Object zza;
    /**
     * Second slot, fixed for the life of the instance; in most cases it is the owner, listener or
     * completion target the case reports to.
     */
    public final Object zzb;

    /**
     * Builds a case 1 instance, with the zzpg in zza and the runnable to queue in zzb.
     */
    public zzc(zznt outer, zzpg platformMeasurementDispatcher, Runnable runnable) {
        $r8$classId = 1;
        zza = platformMeasurementDispatcher;
        this.zzb = runnable;
    }

    /**
     * Case 4: reads the listener from the holder's zzc while holding the lock object in its zzb,
     * so the read and the callback happen under one lock; a null listener is skipped, otherwise it
     * gets the task in zza.
     */
    private final void run$com$google$android$gms$tasks$zzi() {
        zzh listenerHolder = (zzh) this.zzb;
        synchronized (listenerHolder.zzb) {
            OnCompleteListener onCompleteListener = (OnCompleteListener) listenerHolder.zzc;
            if (onCompleteListener != null) {
                onCompleteListener.onComplete((Task) zza);
            }
        }
    }

    /**
     * Case 5: the same locking as case 4; the task's exception goes through checkNotNull before
     * the listener receives it.
     */
    private final void run$com$google$android$gms$tasks$zzk() {
        zzh listenerHolder = (zzh) this.zzb;
        synchronized (listenerHolder.zzb) {
            OnFailureListener onFailureListener = (OnFailureListener) listenerHolder.zzc;
            if (onFailureListener != null) {
                Exception exception = ((Task) zza).getException();
                com.google.android.gms.common.internal.zzae.checkNotNull(exception);
                onFailureListener.onFailure(exception);
            }
        }
    }

    /**
     * Case 6: the same locking as case 4, handing the task's getResult to the success listener.
     */
    private final void run$com$google$android$gms$tasks$zzm() {
        zzh listenerHolder = (zzh) this.zzb;
        synchronized (listenerHolder.zzb) {
            OnSuccessListener onSuccessListener = (OnSuccessListener) listenerHolder.zzc;
            if (onSuccessListener != null) {
                onSuccessListener.onSuccess(((Task) zza).getResult());
            }
        }
    }

    /**
     * Case 9 entry: only Errors are caught because workOnQueue logs RuntimeExceptions from tasks
     * itself; since workOnQueue returns at once while the state reads RUNNING, leaving it set
     * would stop any later worker from draining the queue, so it is reset to IDLE under the queue
     * lock before the Error is rethrown.
     */
    private final void run$com$google$common$util$concurrent$SequentialExecutor$QueueWorker() {
        try {
            workOnQueue();
        } catch (Error e) {
            synchronized (((SequentialExecutor) this.zzb).queue) {
                ((SequentialExecutor) this.zzb).workerRunningState = SequentialExecutor.WorkerRunningState.IDLE;
            }
            throw e;
        }
    }

    /**
     * Case 10 entry: the same Error handling as case 9, for the other SequentialExecutor class.
     */
    private final void run$com$google$firebase$concurrent$SequentialExecutor$QueueWorker() {
        try {
            workOnQueue();
        } catch (Error e) {
            synchronized (((com.google.firebase.concurrent.SequentialExecutor) this.zzb).queue) {
                ((com.google.firebase.concurrent.SequentialExecutor) this.zzb).workerRunningState = com.google.firebase.concurrent.SequentialExecutor.WorkerRunningState.IDLE;
            }
            throw e;
        }
    }

    /**
     * Drains the queue one task at a time. The first pass under the lock claims the executor by
     * moving it to RUNNING and counting the run; later passes only poll. Each task runs outside
     * the lock, and an empty poll sets IDLE in the same lock hold as the poll, so the state never
     * reads RUNNING after this loop has stopped draining.
     */
    private final void workOnQueue$com$google$common$util$concurrent$SequentialExecutor$QueueWorker() {
        SequentialExecutor sequentialExecutor = (SequentialExecutor) this.zzb;
        // Set once this worker has claimed the executor, so the RUNNING check and the count happen
        // only on the first pass.
        boolean hasSetRunning = false;
        // Collects any interrupt seen between tasks so it can be restored once the loop ends.
        boolean interruptedDuringTask = false;
        try {
            while (true) {
                synchronized (sequentialExecutor.queue) {
                    if (!hasSetRunning) {
                        if (sequentialExecutor.workerRunningState == SequentialExecutor.WorkerRunningState.RUNNING) {
                            // Another worker is already draining the queue.
                            return;
                        }
                        sequentialExecutor.workerRunCount += 1L;
                        sequentialExecutor.workerRunningState = SequentialExecutor.WorkerRunningState.RUNNING;
                        hasSetRunning = true;
                    }
                    // The task is kept in zza while it runs so toString can report it.
                    zza = sequentialExecutor.queue.poll();
                    if (zza == null) {
                        sequentialExecutor.workerRunningState = SequentialExecutor.WorkerRunningState.IDLE;
                        return;
                    }
                }
                // Clearing the flag before each task keeps an interrupt left by one task from
                // reaching the next; the |= keeps the fact for the finally block.
                interruptedDuringTask |= Thread.interrupted();
                try {
                    ((Runnable) zza).run();
                } catch (RuntimeException e) {
                    // A RuntimeException from one task is logged and the loop moves on to the next
                    // task; Errors leave the loop and reach the run wrapper.
                    SequentialExecutor.log.log(Level.SEVERE, "Exception while executing runnable " + zza, e);
                } finally {
                    // Cleared in finally so toString falls back to the state once the task is
                    // done, even if it threw.
                    zza = null;
                }
            }
        } finally {
            // Restore the interrupt flag that was cleared between tasks.
            if (interruptedDuringTask) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The outer try catches whatever any case throws and passes it to sneakyThrow, so it leaves
     * run as the same object, unwrapped.
     */
    @Override
    public final void run() {
        try {
            switch ($r8$classId) {
                // Case 0, scheduled by zzd for a plain Continuation: zza is the finished source
                // task and zzb the zzd; a canceled source goes straight to zze on the zzd's zzc
                // without calling the continuation.
                case 0:
                    {
                        Task task = (Task) zza;
                        boolean canceled = task.isCanceled();
                        zzd continuationListener = (zzd) this.zzb;
                        if (canceled) {
                            continuationListener.zzc.zze();
                        } else {
                            Object result;
                            try {
                                result = continuationListener.zzb.then(task);
                            } catch (RuntimeExecutionException e) {
                                // Unwraps a RuntimeExecutionException: an Exception cause is
                                // reported in its place, while a non-Exception cause leaves the
                                // wrapper itself to be reported through zzc.
                                if (e.getCause() instanceof Exception) {
                                    continuationListener.zzc.zzc((Exception) e.getCause());
                                    return;
                                }
                                continuationListener.zzc.zzc(e);
                                return;
                            } catch (Exception e) {
                                continuationListener.zzc.zzc(e);
                                return;
                            }
                            // Only reached when then returned normally; its value, null included,
                            // goes to zza on the zzd's zzc.
                            continuationListener.zzc.zza(result);
                        }
                        return;
                    }
                // Case 1: zzaa$1 and zzaX().zzg() are called on the zzpg in zza before its zzq
                // list is touched; the list is created on first use, the runnable from zzb
                // appended, and zzM called last.
                case 1:
                    {
                        zzpg platformMeasurementDispatcher = (zzpg) zza;
                        platformMeasurementDispatcher.zzaa$1();
                        Runnable runnable = (Runnable) this.zzb;
                        platformMeasurementDispatcher.zzaX().zzg();
                        if (platformMeasurementDispatcher.zzq == null) {
                            platformMeasurementDispatcher.zzq = new ArrayList<>();
                        }
                        platformMeasurementDispatcher.zzq.add(runnable);
                        platformMeasurementDispatcher.zzM();
                        return;
                    }
                // Case 2: logs at verbose level, then hands the JobParameters in zzb to zzb on the
                // zznp held in the zznt's zza.
                case 2:
                    {
                        zznt dispatchMeasurementSender = (zznt) zza;
                        JobParameters jobParameters = (JobParameters) this.zzb;
                        Log.v("FA", "[sgtm] AppMeasurementJobService processed last Scion upload request.");
                        ((zznp) dispatchMeasurementSender.zza).zzb(jobParameters);
                        return;
                    }
                // Case 3, scheduled by zzd for a continuation that returns a Task; unlike case 0,
                // the source task's cancel state is not checked before the continuation runs.
                case 3:
                    {
                        zzd continuationListener = (zzd) this.zzb;
                        Task then;
                        try {
                            then = (Task) continuationListener.zzb.then((Task) zza);
                        } catch (RuntimeExecutionException e) {
                            if (e.getCause() instanceof Exception) {
                                continuationListener.zzc.zzc((Exception) e.getCause());
                                return;
                            }
                            continuationListener.zzc.zzc(e);
                            return;
                        } catch (Exception e) {
                            continuationListener.zzc.zzc(e);
                            return;
                        }
                        // A null Task goes to the zzd's onFailure as a NullPointerException, which
                        // zzd forwards to zzc on its zzw.
                        if (then == null) {
                            continuationListener.onFailure(new NullPointerException("Continuation returned null"));
                        } else {
                            // Otherwise the zzd is registered for success, failure and cancel on
                            // the returned Task through TaskExecutors.zza, so that task's outcome
                            // is forwarded by zzd's callbacks.
                            zzt executor = TaskExecutors.zza;
                            then.addOnSuccessListener(executor, continuationListener);
                            then.addOnFailureListener(executor, continuationListener);
                            then.addOnCanceledListener(executor, continuationListener);
                        }
                        return;
                    }
                case 4:
                    run$com$google$android$gms$tasks$zzi();
                    return;
                case 5:
                    run$com$google$android$gms$tasks$zzk();
                    return;
                case 6:
                    run$com$google$android$gms$tasks$zzm();
                    return;
                // Case 7: like case 3, but the SuccessContinuation in the holder's zzb receives
                // the source task's result rather than the task, and the holder's zzc is cast to
                // zzw for reporting.
                case 7:
                    {
                        zzh continuationHolder = (zzh) this.zzb;
                        Task then;
                        try {
                            // getResult sits inside the try, so a failure thrown while reading the
                            // result takes the same catch paths as one thrown by the continuation.
                            then = ((SuccessContinuation) continuationHolder.zzb).then(((Task) zza).getResult());
                        } catch (RuntimeExecutionException e) {
                            if (e.getCause() instanceof Exception) {
                                continuationHolder.onFailure((Exception) e.getCause());
                                return;
                            }
                            ((zzw) continuationHolder.zzc).zzc(e);
                            return;
                        } catch (CancellationException e) {
                            // A CancellationException is routed to the holder's onCanceled instead
                            // of being reported as a failure.
                            continuationHolder.onCanceled();
                            return;
                        } catch (Exception e) {
                            ((zzw) continuationHolder.zzc).zzc(e);
                            return;
                        }
                        if (then == null) {
                            ((zzw) continuationHolder.zzc).zzc(new NullPointerException("Continuation returned null"));
                        } else {
                            // The holder is registered for all three outcomes of the returned
                            // Task, so it must implement the three listener interfaces.
                            zzt executor = TaskExecutors.zza;
                            then.addOnSuccessListener(executor, continuationHolder);
                            then.addOnFailureListener(executor, continuationHolder);
                            then.addOnCanceledListener(executor, continuationHolder);
                        }
                        return;
                    }
                // Case 8: runs the Callable in zzb and reports to the zzw in zza; the value goes
                // to zza and an Exception goes to zzc as is.
                case 8:
                    {
                        zzw taskSetter = (zzw) zza;
                        try {
                            taskSetter.zza(((Callable) this.zzb).call());
                        } catch (Exception e) {
                            taskSetter.zzc(e);
                        } catch (Throwable e) {
                            // Any other Throwable, such as an Error, is wrapped in a
                            // RuntimeException so only Exceptions are passed to zzc.
                            taskSetter.zzc(new RuntimeException(e));
                        }
                        return;
                    }
                case 9:
                    run$com$google$common$util$concurrent$SequentialExecutor$QueueWorker();
                    return;
                case 10:
                    run$com$google$firebase$concurrent$SequentialExecutor$QueueWorker();
                    return;
                // Case 11: zza is a ReferenceQueue and zzb a Set; the loop keeps waiting as long
                // as the set is non-empty, blocking in remove until a reference is enqueued, and
                // an interrupt only restarts the wait.
                case 11:
                    {
                        ReferenceQueue referenceQueue = (ReferenceQueue) zza;
                        while (!((Set) this.zzb).isEmpty()) {
                            try {
                                com.google.mlkit.common.sdkinternal.zzd reference = (com.google.mlkit.common.sdkinternal.zzd) referenceQueue.remove();
                                // The cleanup runs only when removing the reference from its zza
                                // reports a change, so a reference already removed there is
                                // skipped and its runnable runs at most once through this loop.
                                if (!reference.zza.remove(reference)) {
                                    continue;
                                }
                                // The reference is cleared before its runnable from zzb runs.
                                reference.clear();
                                ((Runnable) reference.zzb).run();
                            } catch (InterruptedException e) {
                                // Keep waiting while references are still registered.
                            }
                        }
                        return;
                    }
                // Case 12: an MlKitException is passed to the source as is, any other Exception is
                // wrapped in an MlKitException with a generic message; only Exceptions are caught,
                // so an Error from the Callable leaves run without completing the source.
                case 12:
                    {
                        Callable callable = (Callable) zza;
                        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.zzb;
                        Object result;
                        try {
                            result = callable.call();
                        } catch (MlKitException e) {
                            taskCompletionSource.setException(e);
                            return;
                        } catch (Exception e) {
                            taskCompletionSource.setException(new MlKitException(e,
                                    "Internal error has occurred when executing ML Kit tasks"));
                            return;
                        }
                        taskCompletionSource.setResult(result);
                        return;
                    }
                // Case 13: drops one use of the ModelResource in zza; checkState fails if the
                // count from decrementAndGet goes below zero.
                case 13:
                    {
                        ModelResource modelResource = (ModelResource) zza;
                        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.zzb;
                        int remaining = modelResource.zza.decrementAndGet();
                        com.google.android.gms.common.internal.zzae.checkState(remaining >= 0);
                        // Only the drop to zero releases the resource and sets zzb_2 to false: a
                        // count of 2 goes to 1 and nothing is released, and the next call takes it
                        // from 1 to 0 and releases.
                        if (remaining == 0) {
                            modelResource.release();
                            modelResource.zzb_2.set(false);
                        }
                        // zzrq.zza and zzsu.zza are cleared and the source completed with null on
                        // every call, whether or not the count reached zero.
                        zzrq.zza.clear();
                        zzsu.zza.clear();
                        taskCompletionSource.setResult(null);
                        return;
                    }
                // Case 14: getAndSet records this thread in the TaskQueue's zzd and checkState
                // requires that no thread was recorded before, so starting one of the queue's
                // runnables while another is recorded fails the check.
                case 14:
                    {
                        TaskQueue taskQueue = (TaskQueue) zza;
                        AtomicReference runningThread = taskQueue.zzd;
                        com.google.android.gms.common.internal.zzae.checkState(
                                runningThread.getAndSet(Thread.currentThread()) == null);
                        Runnable runnable = (Runnable) this.zzb;
                        try {
                            runnable.run();
                        } catch (Throwable e) {
                            // On failure the thread slot is cleared and zzc still called before
                            // rethrowing; a throwable from that cleanup is attached as suppressed
                            // so the task's own throwable is the one that propagates.
                            try {
                                runningThread.set(null);
                                taskQueue.zzc();
                            } catch (Throwable cleanupError) {
                                e.addSuppressed(cleanupError);
                            }
                            throw e;
                        }
                        // On success the same order holds: the slot is cleared before zzc runs.
                        runningThread.set(null);
                        taskQueue.zzc();
                        return;
                    }
                // Case 15 throws in every case, naming the transformation's key and carrying the
                // RuntimeException in zzb as the cause.
                case 15:
                    throw new RuntimeException("Transformation " + ((ScaleToFitWidthHeightTransform) zza).key()
                            + " crashed with exception.", (RuntimeException) this.zzb);
                // Case 16: resumes the continuation in zzb without redispatching, passing the
                // dispatcher in zza as the resume value.
                case 16:
                    ((CancellableContinuationImpl) this.zzb).resumeUndispatched((ExecutorCoroutineDispatcherImpl) zza);
                    return;
                // Any other id: a worker for the LimitedDispatcher in zzb that runs the task in
                // zza, then keeps taking tasks from obtainTaskOrDeallocateWorker until it returns
                // null.
                default:
                    {
                        LimitedDispatcher limitedDispatcher = (LimitedDispatcher) this.zzb;
                        // Counts follow-up tasks and is never reset: the first 15 are taken
                        // without a check, on the 16th ++fairnessCounter reaches 16 and the check
                        // runs, and every later task is checked too.
                        int fairnessCounter = 0;
                        try {
                            while (true) {
                                try {
                                    ((Runnable) zza).run();
                                } catch (Throwable e) {
                                    // A task's throwable is reported to handleCoroutineException
                                    // with an empty context and the loop goes on, so one failing
                                    // task does not stop the worker.
                                    JobKt.handleCoroutineException(e, EmptyCoroutineContext.INSTANCE);
                                }
                                // A null task ends the loop normally, without the running-worker
                                // decrement in the catch below.
                                Runnable next = limitedDispatcher.obtainTaskOrDeallocateWorker();
                                if (next == null) {
                                    return;
                                }
                                zza = next;
                                if (++fairnessCounter < 16) {
                                    continue;
                                }
                                // After a batch of tasks, give other work on the dispatcher a chance to run.
                                CoroutineDispatcher dispatcher = limitedDispatcher.dispatcher;
                                boolean dispatchNeeded;
                                try {
                                    // A failure in isDispatchNeeded is wrapped in
                                    // DispatchException together with both dispatchers.
                                    dispatchNeeded = dispatcher.isDispatchNeeded(limitedDispatcher);
                                } catch (Throwable e) {
                                    throw new DispatchException(e, dispatcher, limitedDispatcher);
                                }
                                if (!dispatchNeeded) {
                                    continue;
                                }
                                // Otherwise this same worker, already holding the next task in
                                // zza, is handed back to the underlying dispatcher and the thread
                                // is released; that task runs when the worker is next run.
                                InlineList.safeDispatch(limitedDispatcher.dispatcher, limitedDispatcher, this);
                                return;
                            }
                        } catch (Throwable e) {
                            // A throwable from obtaining a task, checking or dispatching lowers
                            // the running-worker count under the allocation lock before it is
                            // rethrown.
                            synchronized (limitedDispatcher.workerAllocationLock) {
                                LimitedDispatcher.runningWorkers$volatile$FU.decrementAndGet(limitedDispatcher);
                            }
                            throw e;
                        }
                    }
            }
        } catch (Throwable thrown) {
            // sneakyThrow throws the same object itself, so this throw statement is never reached
            // and the thrown value is not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Cases 9 and 10 show the task running now when zza is set, otherwise the executor's state;
     * every other id uses Object's default text.
     */
    @Override
    public String toString() {
        switch ($r8$classId) {
            case 9:
                {
                    Runnable runnable = (Runnable) zza;
                    return runnable != null ? "SequentialExecutorWorker{running=" + runnable + "}"
                            : "SequentialExecutorWorker{state="
                            + ((SequentialExecutor) this.zzb).workerRunningState + "}";
                }
            case 10:
                {
                    Runnable runnable = (Runnable) zza;
                    return runnable != null ? "SequentialExecutorWorker{running=" + runnable + "}"
                            : "SequentialExecutorWorker{state="
                            + ((com.google.firebase.concurrent.SequentialExecutor) this.zzb).workerRunningState + "}";
                }
            default:
                return super.toString();
        }
    }

    /**
     * Called from run only for ids 9 and 10; id 9 takes the loop over the guava
     * SequentialExecutor, and every other id falls to the default, which serves case 10.
     */
    public void workOnQueue() {
        switch ($r8$classId) {
            case 9:
                workOnQueue$com$google$common$util$concurrent$SequentialExecutor$QueueWorker();
                return;
            // The same loop as the case 9 version, against the firebase SequentialExecutor's
            // queue, state and log.
            default:
                {
                    com.google.firebase.concurrent.SequentialExecutor sequentialExecutor = (com.google.firebase.concurrent.SequentialExecutor) this.zzb;
                    boolean hasSetRunning = false;
                    boolean interruptedDuringTask = false;
                    try {
                        while (true) {
                            synchronized (sequentialExecutor.queue) {
                                if (!hasSetRunning) {
                                    if (sequentialExecutor.workerRunningState == com.google.firebase.concurrent.SequentialExecutor.WorkerRunningState.RUNNING) {
                                        // Another worker is already draining the queue.
                                        return;
                                    }
                                    sequentialExecutor.workerRunCount += 1L;
                                    sequentialExecutor.workerRunningState = com.google.firebase.concurrent.SequentialExecutor.WorkerRunningState.RUNNING;
                                    hasSetRunning = true;
                                }
                                zza = sequentialExecutor.queue.poll();
                                if (zza == null) {
                                    sequentialExecutor.workerRunningState = com.google.firebase.concurrent.SequentialExecutor.WorkerRunningState.IDLE;
                                    return;
                                }
                            }
                            interruptedDuringTask |= Thread.interrupted();
                            try {
                                ((Runnable) zza).run();
                            } catch (RuntimeException e) {
                                com.google.firebase.concurrent.SequentialExecutor.log.log(Level.SEVERE,
                                        "Exception while executing runnable " + zza, e);
                            } finally {
                                zza = null;
                            }
                        }
                    } finally {
                        // Restore the interrupt flag that was cleared between tasks.
                        if (interruptedDuringTask) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
        }
    }

    /**
     * The first parameter is stored in zzb and the second in zza, so zzd's new zzc(this, task, 0,
     * false) puts the task in zza and the zzd in zzb; the boolean is not stored.
     */
    public zzc(Object second, Object first, int classId, boolean unused) {
        $r8$classId = classId;
        zza = first;
        zzb = second;
    }

    /**
     * With this constructor zza starts null and zzb holds the executor.
     */
    public zzc(Executor executor, int classId) {
        $r8$classId = classId;
        zzb = executor;
    }

    /**
     * Stores the arguments in the order given: first in zza, second in zzb.
     */
    public zzc(int classId, Object first, Object second) {
        $r8$classId = classId;
        zza = first;
        zzb = second;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable pass as T, so it is thrown as is without
        // being wrapped.
        throw (T) thrown;
    }
}
