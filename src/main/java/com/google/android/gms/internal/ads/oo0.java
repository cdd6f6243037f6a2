/*
 * Task that holds everything needed to create a web view. a() initializes SdkServices, builds a
 * bo0 through qo0.a with the stored settings, and wraps it in a cj0 future. It then attaches an
 * no0 listener holding that future, loads the URL, and returns the future right away without
 * waiting for the load.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import sdk.SdkServices;

public final class oo0 implements am3 {
    public final Context context;
    public final lk networkInfo;
    public final client.ClientInfo clientInfo;
    public final sdk.SdkConfig sdkConfig;
    public final n52 request;
    public final uy2 options;
    public final String url;

    public oo0(Context context, lk networkInfo, client.ClientInfo clientInfo, sdk.SdkConfig sdkConfig, n52 request, uy2 options, String url) {
        this.context = context;
        this.networkInfo = networkInfo;
        this.clientInfo = clientInfo;
        this.sdkConfig = sdkConfig;
        this.request = request;
        this.options = options;
        this.url = url;
    }

    @Override
    public final async.PendingResult a() throws po0 {
        // Runs on every call to a(), before the view is built.
        SdkServices.initialize();
        bo0 view = qo0.a(this.context, zp0.a(), "", false, false, this.networkInfo, null, this.clientInfo, null, null, this.sdkConfig, dr.a(), null, null, this.request, this.options);
        cj0 future = cj0.f(view);
        // The listener is attached before loadUrl, so it is already in place when loading starts.
        view.O().k0(new no0(future));
        view.loadUrl(this.url);
        return future;
    }
}
