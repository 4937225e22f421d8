/*
 * Immutable value that wraps a list of log requests, encoded under the field name "logRequest"
 * through the encoder annotation on its accessor. Equality accepts any zzo and compares only the
 * lists.
 */
package com.google.android.datatransport.cct.a;

import com.google.firebase.encoders.annotations.Encodable;

import java.util.List;

public final class zze extends zzo {
    public final List<zzr> zza;

    public zze(List<zzr> logRequests) {
        // Null is rejected here so that equals, hashCode and toString can use the list without
        // null checks.
        if (logRequests == null) {
            throw new NullPointerException("Null logRequests");
        }
        this.zza = logRequests;
    }

    @Override
    @Encodable.Field(name = "logRequest")
    public List<zzr> zza() {
        return this.zza;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzo) {
            return this.zza.equals(((zzo) obj).zza());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 1000003 ^ this.zza.hashCode();
    }

    @Override
    public String toString() {
        return "BatchedLogRequest{logRequests=" + this.zza + "}";
    }
}
