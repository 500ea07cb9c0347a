package com.google.android.gms.internal.identity_credentials;

public abstract class zzf {
    // Reading this field from elsewhere makes sure the static initializer below has run.
    public static final int $r8$clinit;

    static {
        $r8$clinit = 0;
        // Runs once, the first time any code reads $r8$clinit.
        new zzg();
    }
}
