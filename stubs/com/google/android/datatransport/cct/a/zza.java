package com.google.android.datatransport.cct.a;

/**
 * Stand-in for a parent of the transport value classes: the served transport library names its classes otherwise.
 * Android client information.
 */
public abstract class zza {
}
