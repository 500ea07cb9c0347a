/*
 * Links a source Task to a Continuation: zza submits a zzc to the executor in zza, using case 0
 * when $r8$classId is 0 and case 3 for any other id. The listener methods forward each outcome of
 * a Task returned by the continuation to the zzw in zzc: success to zza, failure to zzc, cancel to
 * zze.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public final class zzd implements zzq, OnSuccessListener, OnFailureListener, OnCanceledListener {
    public final int $r8$classId;
    public final Executor zza;
    public final Continuation zzb;
    public final zzw zzc;

    public zzd(Executor executor, Continuation continuation, zzw taskSetter, int classId) {
        this.$r8$classId = classId;
        this.zza = executor;
        this.zzb = continuation;
        this.zzc = taskSetter;
    }

    @Override
    public void onCanceled() {
        this.zzc.zze();
    }

    @Override
    public void onFailure(Exception exc) {
        this.zzc.zzc(exc);
    }

    @Override
    public void onSuccess(Object obj) {
        this.zzc.zza(obj);
    }

    @Override
    public final void zza(Task task) {
        if (this.$r8$classId == 0) {
            this.zza.execute(new zzc(this, task, 0, false));
        } else {
            this.zza.execute(new zzc(this, task, 3, false));
        }
    }
}
