package com.google.android.gms.internal.ads;

import android.content.Context;

import sdk.SdkServices;

public final class oo0 implements am3 {
    public final Context a;
    public final lk b;
    public final client.ClientInfo c;
    public final sdk.SdkConfig d;
    public final n52 e;
    public final uy2 f;
    public final String g;

    public oo0(Context context, lk networkInfo, client.ClientInfo clientInfo, sdk.SdkConfig sdkConfig, n52 request, uy2 options, String url) {
        this.a = context;
        this.b = networkInfo;
        this.c = clientInfo;
        this.d = sdkConfig;
        this.e = request;
        this.f = options;
        this.g = url;
    }

    @Override
    public final async.PendingResult a() throws po0 {
        SdkServices.initialize();
        Context con = this.a;
        bo0 view = qo0.a(con, zp0.a(), "", false, false, this.b, null, this.c, null, null, this.d, dr.a(), null, null, this.e, this.f);
        cj0 future = cj0.f(view);
        // The listener is attached before loadUrl, so events from this load reach it.
        view.O().k0(new no0(future));
        view.loadUrl(this.g);
        // The future is returned before loading finishes, and callers wait on it.
        return future;
    }
}
