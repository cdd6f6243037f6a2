// Stand-in for the ads SDK's ad web view: O() is its client, which tells the listener attached with
// k0 when a page has finished loading.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class bo0 extends WebView {
    private final a_2 client = new a_2();

    bo0(Context context) {
        super(context);
        setWebViewClient(client);
    }

    public a_2 O() {
        return client;
    }

    public static final class a_2 extends WebViewClient {
        private no0 listener;

        // attaches the page-loaded listener
        public void k0(no0 listener) {
            this.listener = listener;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            listener.a();
        }
    }
}
