/*
 * init builds a TLS SSLContext once, with null managers so the provider's default keys, trust and
 * randomness apply. getContext returns that context, or null before a successful init; both
 * methods are synchronized so readers see the finished context.
 */
package com.tencent.ysdk.shell;

import javax.net.ssl.SSLContext;

/**
 * The TLS context the SDK's https connections use, made once.
 */
public class TlsSetup {

    private static SSLContext context;

    public static synchronized void init() throws Exception {
        if (context == null) {
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, null, null);
            context = tls;
        }
    }

    public static synchronized SSLContext getContext() {
        return context;
    }
}
