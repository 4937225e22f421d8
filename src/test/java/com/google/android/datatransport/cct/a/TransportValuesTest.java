/*
 * Checks the value semantics of zze and zzg: equality by field contents, also against other
 * implementations, hash codes folded with 1000003, and toString naming each field. Anonymous
 * subclasses with fixed toString results keep the printed text predictable.
 */
package com.google.android.datatransport.cct.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The batched log request zze and the client info zzg compare, hash and print as written.
 */
public class TransportValuesTest {

    final zzr request = new zzr() {
        @Override
        public String toString() {
            return "request";
        }
    };

    @Test
    public void batchedLogRequestComparesItsList() {
        List<zzr> requests = Arrays.asList(request);
        zze batch = new zze(requests);
        zzo sameList = new zzo() {
            public List<zzr> zza() {
                return Arrays.asList(request);
            }
        };
        // Equality compares the lists returned by zza, so another zzo whose list holds the same
        // request is equal.
        assertEquals(batch, sameList);
        assertNotEquals(batch, new zze(Collections.emptyList()));
        // With its single field the hash is 1000003 XOR the list's hash.
        assertEquals(1000003 ^ requests.hashCode(), batch.hashCode());
        assertEquals("BatchedLogRequest{logRequests=[request]}", batch.toString());
        assertThrows(NullPointerException.class, () -> new zze(null));
    }

    @Test
    public void clientInfoFromItsBuilderComparesBothFields() {
        zzp.zzb clientType = new zzp.zzb() {
            @Override
            public String toString() {
                return "ANDROID";
            }
        };
        zza androidInfo = new zza() {
            @Override
            public String toString() {
                return "info";
            }
        };
        zzp built = new zzg.zza().zza(clientType).zza(androidInfo).zza();
        assertEquals(new zzg(clientType, androidInfo, null), built);
        assertNotEquals(new zzg(clientType, null, null), built);
        assertEquals(new zzg(null, null, null), new zzg.zza().zza());
        // Fields fold in order, each XOR-ed in and multiplied by 1000003 except the last, which is
        // only XOR-ed; a null field counts as 0, so all-null gives 1000003 * 1000003 in wrapping
        // int arithmetic.
        assertEquals(((clientType.hashCode() ^ 1000003) * 1000003) ^ androidInfo.hashCode(), built.hashCode());
        assertEquals(1000003 * 1000003, new zzg(null, null, null).hashCode());
        assertEquals("ClientInfo{clientType=ANDROID, androidClientInfo=info}", built.toString());
    }
}
