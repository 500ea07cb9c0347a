/*
 * Adapts a zzez instance to the zzlk interface by turning each call into a task handed to
 * zzez.zzV. Calls that return nothing only post the task. Calls that need an answer create a fresh
 * zzcm receiver, pass it inside the task, then read the answer back from the receiver using a
 * number fixed per call. The map, list and int reads replace a missing answer with an empty map,
 * an empty list or 25. zzl alone calls zzez directly. The only field is the wrapped zzez, set once
 * in the constructor.
 */
package com.google.firebase.analytics;

import android.os.BaseBundle;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzcm;
import com.google.android.gms.internal.measurement.zzdg;
import com.google.android.gms.internal.measurement.zzdh;
import com.google.android.gms.internal.measurement.zzdj;
import com.google.android.gms.internal.measurement.zzdp;
import com.google.android.gms.internal.measurement.zzdu;
import com.google.android.gms.internal.measurement.zzdz;
import com.google.android.gms.internal.measurement.zzez;
import com.google.android.gms.measurement.internal.zzlk;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class zzd implements zzlk {
    public final zzez zza;

    public zzd(zzez measurement) {
        this.zza = measurement;
    }

    @Override
    public final void zza(String origin, String name, Bundle bundle) {
        // The bundle goes into the task and nothing is read back.
        zzez measurement = this.zza;
        measurement.zzV(new zzdz(measurement, origin, name, bundle, true));
    }

    @Override
    public final Map zzd(String origin, String name, boolean flag) {
        // A fresh receiver per call means each request reads only the answer sent to its own
        // receiver.
        zzcm receiver = new zzcm();
        zzez measurement = this.zza;
        measurement.zzV(new zzdz(measurement, origin, name, flag, receiver));
        BaseBundle bundle = receiver.zze(5000);
        // A missing or empty bundle yields the shared immutable empty map, so callers must not
        // write to the result.
        if (bundle == null || bundle.size() == 0) {
            return Collections.EMPTY_MAP;
        }
        // The copy is a mutable HashMap sized to the bundle and can end up smaller: a bundle
        // holding a Long, a String and a Boolean gives a two-entry map.
        HashMap map = new HashMap(bundle.size());
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only Double, Long and String values are passed on
            if ((value instanceof Double) || (value instanceof Long) || (value instanceof String)) {
                map.put(key, value);
            }
        }
        return map;
    }

    @Override
    public final String zzh() {
        zzcm receiver = new zzcm();
        zzez measurement = this.zza;
        // zzh and zzi build the same task and differ only in the integer passed to zzdu, 3 here
        // and 4 in zzi.
        measurement.zzV(new zzdu(measurement, receiver, 3, false));
        return receiver.zzc(500);
    }

    @Override
    public final String zzi() {
        zzcm receiver = new zzcm();
        zzez measurement = this.zza;
        measurement.zzV(new zzdu(measurement, receiver, 4, false));
        return receiver.zzc(500);
    }

    @Override
    public final String zzj() {
        zzcm receiver = new zzcm();
        zzez measurement = this.zza;
        // Unlike its neighbours, this uses the three-argument zzdu and reads back with 50 instead
        // of 500.
        measurement.zzV(new zzdu(measurement, receiver, 1));
        return receiver.zzc(50);
    }

    @Override
    public final String zzk() {
        zzcm receiver = new zzcm();
        zzez measurement = this.zza;
        measurement.zzV(new zzdu(measurement, receiver, 0));
        return receiver.zzc(500);
    }

    @Override
    public final long zzl() {
        // Answers synchronously from zzez, without posting a task or using a receiver.
        return this.zza.zzz();
    }

    @Override
    public final void zzm(String id) {
        zzez measurement = this.zza;
        // zzm and zzn differ only in the integer passed to zzdj, 1 here and 2 in zzn.
        measurement.zzV(new zzdj(measurement, id, 1));
    }

    @Override
    public final void zzn(String id) {
        zzez measurement = this.zza;
        measurement.zzV(new zzdj(measurement, id, 2));
    }

    @Override
    public final void zzo(Bundle bundle) {
        zzez measurement = this.zza;
        measurement.zzV(new zzdg(measurement, bundle, 0));
    }

    @Override
    public final void zzp(String origin, String name, Bundle bundle) {
        zzez measurement = this.zza;
        // zzdh with 0 carries a bundle to post; zzq below uses it with 1 and a receiver to read.
        measurement.zzV(new zzdh(measurement, origin, name, bundle, 0));
    }

    @Override
    public final List zzq(String origin, String name) {
        zzcm receiver = new zzcm();
        zzez measurement = this.zza;
        measurement.zzV(new zzdh(measurement, origin, name, receiver, 1));
        // zzf is given the expected class, and a null result becomes the shared immutable empty
        // list.
        List list = (List) zzcm.zzf(receiver.zze(5000), List.class);
        return list == null ? Collections.EMPTY_LIST : list;
    }

    @Override
    public final int zzr(String name) {
        zzcm receiver = new zzcm();
        zzez measurement = this.zza;
        measurement.zzV(new zzdp(measurement, name, receiver, 1));
        // This read passes 10000, the largest figure used in the class, and the answer is taken as
        // an Integer.
        Integer max = (Integer) zzcm.zzf(receiver.zze(10000), Integer.class);
        // Falls back to 25 when no value arrives in time
        if (max == null) {
            return 25;
        }
        return max.intValue();
    }
}
