/*
 * Builds an ApiMetadata holding a ComplianceOptions made from fixed arguments. zza first reads
 * zzf.$r8$clinit so that class's static setup has run. It then stores the options in a Builder and
 * copies the builder's zza and zzc into the new metadata.
 */
package com.google.android.gms.internal.identity_credentials;

import android.os.Parcelable;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.ComplianceOptions;

public abstract class zzh {
    public static ApiMetadata zza() {
        // Forces the static initialization of zzf.
        int initState = zzf.$r8$clinit;
        Parcelable.Creator<ComplianceOptions> complianceCreator = ComplianceOptions.CREATOR;
        new ComplianceOptions.Builder();
        ComplianceOptions complianceOptions = new ComplianceOptions(-1, -1, 0, true);
        Parcelable.Creator<ApiMetadata> metadataCreator = ApiMetadata.CREATOR;
        ApiMetadata.Builder builder = new ApiMetadata.Builder();
        builder.zza = complianceOptions;
        ApiMetadata apiMetadata = new ApiMetadata(builder.zza, false);
        apiMetadata.zze = builder.zzc;
        return apiMetadata;
    }
}
