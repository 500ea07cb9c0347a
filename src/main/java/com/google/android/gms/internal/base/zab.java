/*
 * Serves as one Binder stub base for several remote interfaces, where each instance answers for
 * exactly one of them, chosen by $r8$classId at construction. onTransact is the single entry
 * point: transaction codes above 0x00ffffff go to Binder's own handling first, while lower codes
 * must carry the right interface token before anything is read. After that check the call is
 * routed by classId, either to an abstract hook the subclass implements or, for classIds 4 and 8,
 * to inline unmarshalling that casts this object to a callback type and invokes it. Two static
 * helpers end argument reading by rejecting any parcel with unread bytes left.
 */
package com.google.android.gms.internal.base;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt$$ExternalSyntheticLambda0;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.identitycredentials.ClearCreationOptionsResponse;
import com.google.android.gms.identitycredentials.ClearCredentialStateResponse;
import com.google.android.gms.identitycredentials.ClearExportResponse;
import com.google.android.gms.identitycredentials.ClearRegistryResponse;
import com.google.android.gms.identitycredentials.CreateCredentialHandle;
import com.google.android.gms.identitycredentials.CreateCredentialResponse;
import com.google.android.gms.identitycredentials.CredentialTransferCapabilities;
import com.google.android.gms.identitycredentials.ExportCredentialsToDeviceSetupResponse;
import com.google.android.gms.identitycredentials.ImportCredentialsForDeviceSetupResponse;
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle;
import com.google.android.gms.identitycredentials.PendingImportCredentialsHandle;
import com.google.android.gms.identitycredentials.RegisterCreationOptionsResponse;
import com.google.android.gms.identitycredentials.RegisterExportResponse;
import com.google.android.gms.identitycredentials.RegistrationResponse;
import com.google.android.gms.identitycredentials.SignalCredentialStateResponse;
import com.google.android.gms.identitycredentials.internal.IIdentityCredentialCallbacks$Stub;
import com.google.android.gms.internal.auth_blockstore.zzc;
import com.google.android.gms.internal.measurement.zzak;
import com.google.android.play.core.review.internal.zzg;

/**
 * Abstract base that is both the Binder receiving transactions and the IInterface handed to
 * callers; a subclass picks its role through the classId passed to a constructor and fills in the
 * matching hook.
 */
public abstract class zab extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        // Returning the same object means local callers and the Binder framework see one identity,
        // so queryLocalInterface can hand this instance back without a proxy.
        return this;
    }

    // Selects which of the merged binder implementations this instance handles.
    public final int $r8$classId;

    /**
     * Every branch of the switch, default included, makes the same attachInterface call, so the
     * descriptor is registered for any classId; onTransact later compares incoming tokens against
     * what getInterfaceDescriptor reports for this registration.
     */
    public zab(final String descriptor, final int classId) {
        this.$r8$classId = classId;
        switch (classId) {
            case 1 -> this.attachInterface(this, descriptor);
            case 2 -> this.attachInterface(this, descriptor);
            case 3 -> this.attachInterface(this, descriptor);
            case 7 -> this.attachInterface(this, descriptor);
            default -> this.attachInterface(this, descriptor);
        }
    }

    /**
     * Unlike the other constructor this one never calls attachInterface, so the interface token
     * that onTransact enforces comes only from whatever the subclass sets up.
     */
    public zab(final int classId) {
        this.$r8$classId = classId;
    }

    /**
     * Hook for classId 2; note the argument order is (data, code) and no reply parcel is passed,
     * so an implementation cannot write a reply through this route.
     */
    public abstract boolean dispatchTransaction(Parcel data, int code);

    /**
     * Hook for classId 3; this default reports every code as unhandled unless a subclass overrides
     * it.
     */
    public boolean zza(int code, Parcel data, Parcel reply) throws RemoteException {
        return false;
    }

    /**
     * Hook for classId 0, reached only after the token check or after Binder declined a system
     * code.
     */
    public abstract boolean zaa(int code, Parcel data, Parcel reply);

    /**
     * Hook for classId 1, called under the same conditions as zaa.
     */
    public abstract boolean zba(int code, Parcel data, Parcel reply);

    /**
     * Hook for classId 7, called under the same conditions as zaa.
     */
    public abstract boolean zzb(int code, Parcel data, Parcel reply);

    /**
     * dataAvail is the byte count between the read position and the end of the parcel, so calling
     * this after all arguments are read fails if the sender wrote more than the reader took; for
     * example 8 leftover bytes produce a BadParcelableException whose message is built from the
     * prefix and 8.
     */
    public static void enforceNoDataAvail(Parcel parcel) {
        int i = zzc.$r8$clinit;
        int size = parcel.dataAvail();
        if (size > 0) {
            throw new BadParcelableException(CoroutineAdapterKt$$ExternalSyntheticLambda0.m(size, "Parcel data not fully consumed, unread size: "));
        }
    }

    @Override
    public boolean onTransact(final int code, Parcel data, final Parcel reply, final int flags) throws RemoteException {
        // Codes above 16777215 are system transactions handled by Binder itself.
        switch (this.$r8$classId) {
            // Codes above 16777215 (0x00ffffff, Binder's last user call code) are offered to
            // Binder.onTransact first; if it declines, the code still reaches zaa without a token
            // check. Lower codes go through enforceInterface, which throws SecurityException on a
            // token mismatch before any argument is read.
            case 0:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                return this.zaa(code, data, reply);
            // Same split as classId 0, but routed to zba.
            case 1:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                return this.zba(code, data, reply);
            // Same outcome as the other branches written with a flag: a system code handled by
            // Binder returns true, and anything else falls to dispatchTransaction.
            case 2:
                boolean handled;
                if (code > 16777215) {
                    handled = super.onTransact(code, data, reply, flags);
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                    handled = false;
                }
                if (handled) {
                    return true;
                }
                return this.dispatchTransaction(data, code);
            // Routed to zza, which answers false for every code unless the subclass overrides it.
            case 3:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                return this.zza(code, data, reply);
            // The subclass must be an IIdentityCredentialCallbacks$Stub or the casts below throw
            // ClassCastException. Each code reads a Status and then one more parcelable, in that
            // order, so the sender must write them in the same order.
            case 4:
                boolean callbackHandled;
                if (code > 16777215) {
                    callbackHandled = super.onTransact(code, data, reply, flags);
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                    callbackHandled = false;
                }
                if (!callbackHandled) {
                    switch (code) {
                        // Example: a parcel holding a Status followed by a
                        // PendingGetCredentialHandle is read, checked for leftovers, passed to
                        // onGetCredential, and the switch then exits to the return true below.
                        case 1 -> {
                            final Status status = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final PendingGetCredentialHandle pendingHandle = (PendingGetCredentialHandle) com.google.android.gms.internal.identity_credentials.zzc.zza(data, PendingGetCredentialHandle.CREATOR);
                            // The leftover check runs before the callback, so a malformed parcel
                            // never reaches onGetCredential.
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onGetCredential(status, pendingHandle);
                        }
                        case 2 -> {
                            final Status status2 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final RegistrationResponse response = (RegistrationResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, RegistrationResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onRegisterCredentials(status2);
                            throw null;
                        }
                        case 3 -> {
                            final Status status3 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final ClearRegistryResponse response2 = (ClearRegistryResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, ClearRegistryResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onClearRegistry(status3);
                            throw null;
                        }
                        case 4 -> {
                            final Status status4 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final PendingImportCredentialsHandle pendingHandle2 = (PendingImportCredentialsHandle) com.google.android.gms.internal.identity_credentials.zzc.zza(data, PendingImportCredentialsHandle.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onImportCredentials(status4);
                            throw null;
                        }
                        case 5 -> {
                            final Status status5 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final RegisterExportResponse response3 = (RegisterExportResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, RegisterExportResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onRegisterExport(status5);
                            throw null;
                        }
                        case 6 -> {
                            final Status status6 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final CreateCredentialResponse response4 = (CreateCredentialResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, CreateCredentialResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onCreateCredential(status6);
                            throw null;
                        }
                        // Like code 1, this delivers both values read, here to
                        // onCreateCredentialV2, and then leaves the switch normally.
                        case 7 -> {
                            final Status status7 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final CreateCredentialHandle handle = (CreateCredentialHandle) com.google.android.gms.internal.identity_credentials.zzc.zza(data, CreateCredentialHandle.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onCreateCredentialV2(status7, handle);
                        }
                        case 8 -> {
                            final Status status8 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final RegisterCreationOptionsResponse response5 = (RegisterCreationOptionsResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, RegisterCreationOptionsResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onRegisterCreationOptions(status8);
                            throw null;
                        }
                        // Both the Status and the ClearCredentialStateResponse are passed on,
                        // unlike the single-argument callbacks around it.
                        case 9 -> {
                            final Status status9 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final ClearCredentialStateResponse response6 = (ClearCredentialStateResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, ClearCredentialStateResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onClearCredentialState(status9, response6);
                        }
                        // Passes both the Status and the SignalCredentialStateResponse, then
                        // leaves the switch normally.
                        case 10 -> {
                            final Status status10 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final SignalCredentialStateResponse response7 = (SignalCredentialStateResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, SignalCredentialStateResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onSignalCredentialState(status10, response7);
                        }
                        case 11 -> {
                            final Status status11 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final ClearExportResponse response8 = (ClearExportResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, ClearExportResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onClearExport(status11);
                            throw null;
                        }
                        case 12 -> {
                            final Status status12 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final ImportCredentialsForDeviceSetupResponse response9 = (ImportCredentialsForDeviceSetupResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, ImportCredentialsForDeviceSetupResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onImportCredentialsForDeviceSetup(status12);
                            throw null;
                        }
                        case 13 -> {
                            final Status status13 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final ExportCredentialsToDeviceSetupResponse response10 = (ExportCredentialsToDeviceSetupResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, ExportCredentialsToDeviceSetupResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onExportCredentialsToDeviceSetup(status13);
                            throw null;
                        }
                        case 14 -> {
                            final Status status14 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final CredentialTransferCapabilities capabilities = (CredentialTransferCapabilities) com.google.android.gms.internal.identity_credentials.zzc.zza(data, CredentialTransferCapabilities.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onGetCredentialTransferCapabilities(status14);
                            throw null;
                        }
                        case 15 -> {
                            final Status status15 = (Status) com.google.android.gms.internal.identity_credentials.zzc.zza(data, Status.CREATOR);
                            final ClearCreationOptionsResponse response11 = (ClearCreationOptionsResponse) com.google.android.gms.internal.identity_credentials.zzc.zza(data, ClearCreationOptionsResponse.CREATOR);
                            zab.enforceNoDataAvail$1(data);
                            ((IIdentityCredentialCallbacks$Stub) this).onClearCreationOptions(status15);
                            throw null;
                        }
                        // An unknown code reports the transaction as unhandled to Binder.
                        default -> {
                            return false;
                        }
                    }
                }
                // Reached when Binder handled a system code, or when a case finished its callback
                // without leaving by another path.
                return true;
            // Same split as classId 0, routed to zzb.
            case 7:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                return this.zzb(code, data, reply);
            // Accepts only code 2, whose payload is one optional Bundle delivered to a zzg
            // callback.
            case 8:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                // The cast comes before the code test, so this object must be a zzg even when the
                // code is then rejected.
                final zzg callback = (zzg) this;
                if (code != 2) {
                    return false;
                }
                final Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
                int i = com.google.android.play.core.review.internal.zzc.$r8$clinit;
                // The leading int is a presence marker: 0 yields a null Bundle with nothing more
                // to read, and any non-zero value makes Bundle.CREATOR read the bundle from the
                // bytes that follow.
                final Bundle bundle = data.readInt() != 0 ? creator.createFromParcel(data) : null;
                // Same leftover check as enforceNoDataAvail, written inline: bytes remaining after
                // the optional Bundle make the call fail before the callback runs.
                final int size = data.dataAvail();
                if (size > 0) {
                    throw new BadParcelableException(CoroutineAdapterKt$$ExternalSyntheticLambda0.m(size, "Parcel data not fully consumed, unread size: "));
                }
                // The callback may receive null when the marker was 0; the transaction is then
                // reported handled.
                callback.zzb(bundle);
                return true;
            // ClassIds 5 and 6, and any value not listed, are passed straight to Binder.onTransact
            // with no token check and no hook.
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Variant of the leftover check used by classId 4, building the message with a StringBuilder
     * sized ahead of time.
     */
    public static void enforceNoDataAvail$1(Parcel parcel) {
        int i = com.google.android.gms.internal.identity_credentials.zzc.$r8$clinit;
        int size = parcel.dataAvail();
        if (size > 0) {
            // The prefix "Parcel data not fully consumed, unread size: " is 45 characters, so the
            // capacity fits it plus the digits exactly; for example size 12 gives 2 + 45 = 47.
            int capacity = String.valueOf(size).length() + 45;
            String message = zzak.m(size, "Parcel data not fully consumed, unread size: ", new StringBuilder(capacity));
            throw new BadParcelableException(message);
        }
    }
}
