// Stand-in for the ads SDK's task that hands back a pending result.
package com.google.android.gms.internal.ads;

public interface am3 {
    async.PendingResult a() throws po0;
}
