/*
 * Opens an HttpsURLConnection whose TLS socket factory wraps the connection and sends the given
 * domain as the Host header. The server certificate is checked against that domain rather than
 * against the host in the URL. This lets the URL point at an address other than the domain itself.
 */
package com.tencent.ysdk.shell;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class SecureHttpsConnection extends HttpConnection {

    public HttpsURLConnection connection = null;

    /**
     * @param httpsUrl https请求地址
     * @param domain 域名(host)
     */
    public SecureHttpsConnection(final String httpsUrl, final String domain) {
        try {
            // A TlsSetup.init failure is only printed, and the connection is still opened.
            TlsSetup.init();
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            final URL url = new URL(httpsUrl);
            connection = (HttpsURLConnection) url.openConnection();
            TlsSocketFactory socketFactory = new TlsSocketFactory(connection);
            connection.setSSLSocketFactory(socketFactory);
            connection.setRequestProperty("Host", domain);

            // 校验服务端证书中的 cn 与发送请求中的 host 是否一致
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    // The hostname argument is ignored; the certificate must match domain.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(domain, sslSession);
                }
            };
            connection.setHostnameVerifier(hostnameVerifier);
        }
        catch (final Exception e) {
            // Any failure here is only printed, so getConnection can return null or a connection
            // configured only up to the failing step.
            e.printStackTrace();
        }
    }

    @Override
    public HttpURLConnection getConnection() {
        return connection;
    }

}
