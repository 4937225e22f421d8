package com.google.android.datatransport.cct.a;

import java.util.List;

/**
 * Stand-in for a parent of the transport value classes: the served transport library names its classes otherwise.
 * A batched log request: its list of log requests.
 */
public abstract class zzo {
    public abstract List<zzr> zza();
}
