/*
 * Wraps the shared TLS socket factory for one HttpsURLConnection. Only the layered createSocket
 * swaps the target name for the connection's Host header and sets it as the SNI server name. The
 * other overloads and the cipher-suite queries go straight to the wrapped factory.
 */
package com.tencent.ysdk.shell;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Makes the TLS sockets of one https connection and names the connection's Host header as the
 * server (SNI), so a URL that addresses the server by another name or address still reaches
 * the right certificate.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * The connection whose Host header names the server; one factory serves only that connection.
     */
    private final HttpsURLConnection connection;

    public TlsSocketFactory(HttpsURLConnection connection) {
        this.connection = connection;
    }

    private SSLSocketFactory delegate() {
        // This is looked up on every call, so a TlsSetup.init made after construction takes
        // effect; before it, the platform's default factory is used.
        return TlsSetup.getContext() != null ? TlsSetup.getContext().getSocketFactory()
                : (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
        String peer = null;
        try {
            peer = connection.getRequestProperty("Host");
        } catch (IllegalStateException connected) {
            // the headers can no longer be read once the connection is made
        }
        // A missing or unreadable Host header falls back to the host the caller passed.
        if (StringUtils.isEmpty(peer)) {
            peer = host;
        }
        // The chosen peer name, not the caller's host, goes to the wrapped factory along with the
        // caller's port and plain socket.
        SSLSocket socket = (SSLSocket) delegate().createSocket(plain, peer, port, autoClose);
        SSLParameters params = socket.getSSLParameters();
        // setServerNames replaces the whole list rather than adding to it, and the parameters take
        // effect only once they are set back on the socket.
        params.setServerNames(Collections.singletonList(new SNIHostName(peer)));
        socket.setSSLParameters(params);
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate().getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // The overloads without a plain socket set no server name from the Host header.
        return delegate().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate().createSocket(address, port, localAddress, localPort);
    }
}
