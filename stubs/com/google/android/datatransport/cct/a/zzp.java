package com.google.android.datatransport.cct.a;

/**
 * Stand-in for a parent of the transport value classes: the served transport library names its classes otherwise.
 * Client information: the client type and the Android client information, with a builder.
 */
public abstract class zzp {

    public abstract zzb zzc();

    public abstract com.google.android.datatransport.cct.a.zza zzb();

    /** The client type. */
    public abstract static class zzb {
    }

    /** Builder of client information. */
    public abstract static class zza {
        public abstract zza zza(com.google.android.datatransport.cct.a.zza androidClientInfo);

        public abstract zza zza(zzb clientType);

        public abstract zzp zza();
    }
}
