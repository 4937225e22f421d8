/*
 * Immutable value that pairs a client type with Android client info, either of which may be null,
 * and prints as ClientInfo. Instances come from the nested builder, whose chained setters fill
 * mutable fields and whose no-argument zza() passes both fields to the constructor. equals and
 * hashCode handle nulls, so two values whose fields match, nulls included, compare equal and hash
 * alike.
 */
package com.google.android.datatransport.cct.a;

public final class zzg extends zzp {
    public final zzp.zzb zza;
    public final com.google.android.datatransport.cct.a.zza zzb;

    /**
     * Both stored arguments may be null, and equals, hashCode and toString allow for that.
     */
    public zzg(zzp.zzb clientType, com.google.android.datatransport.cct.a.zza androidClientInfo, zzf accessTag) {
        this.zza = clientType;
        this.zzb = androidClientInfo;
    }

    @Override
    public zzp.zzb zzc() {
        return this.zza;
    }

    @Override
    public com.google.android.datatransport.cct.a.zza zzb() {
        return this.zzb;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzp) {
            zzg other = (zzg) obj;
            zzp.zzb clientType = this.zza;
            // The fields are compared in order, client type first, and a null field matches only
            // another null. For example, two instances with a null type and equal info are equal.
            if (clientType != null ? clientType.equals(other.zza) : other.zza == null) {
                com.google.android.datatransport.cct.a.zza androidClientInfo = this.zzb;
                com.google.android.datatransport.cct.a.zza otherAndroidClientInfo = other.zzb;
                if (androidClientInfo == null) {
                    if (otherAndroidClientInfo == null) {
                        return true;
                    }
                } else if (androidClientInfo.equals(otherAndroidClientInfo)) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        zzp.zzb clientType = this.zza;
        int androidClientInfoHash = 0;
        int clientTypeHash = clientType == null ? 0 : clientType.hashCode();
        com.google.android.datatransport.cct.a.zza androidClientInfo = this.zzb;
        if (androidClientInfo != null) {
            androidClientInfoHash = androidClientInfo.hashCode();
        }
        // The two fields are mixed by starting from the type hash, xoring and multiplying by
        // 1000003, then xoring in the info hash, with a null field counting as 0. With both fields
        // null, 1000003*1000003 wraps in int arithmetic to -721379959.
        return ((clientTypeHash ^ 1000003) * 1000003) ^ androidClientInfoHash;
    }

    @Override
    public String toString() {
        return "ClientInfo{clientType=" + this.zza + ", androidClientInfo=" + this.zzb + "}";
    }

    /**
     * Mutable builder: the two zza setter overloads are told apart by argument type and return
     * this for chaining, and any field left unset stays null.
     */
    public static final class zza extends zzp.zza {
        public zzp.zzb zza;
        public com.google.android.datatransport.cct.a.zza zzb;

        @Override
        public zzp.zza zza(com.google.android.datatransport.cct.a.zza androidClientInfo) {
            this.zzb = androidClientInfo;
            return this;
        }

        @Override
        public zzp.zza zza(zzp.zzb clientType) {
            this.zza = clientType;
            return this;
        }

        /**
         * Each call builds a new immutable instance from the current field values, so the builder
         * can be reused.
         */
        @Override
        public zzp zza() {
            return new zzg(this.zza, this.zzb, null);
        }
    }
}
