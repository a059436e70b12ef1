/*
 * Builds the TLS pieces for an HTTP client from platform defaults. getSslContextHolder makes a TLS
 * SSLContext whose only trust manager is the default factory's first one, and returns it with the
 * context's socket factory. HOSTNAME_VERIFIER is HttpsURLConnection's default verifier.
 */
package com.ss.union.gamecommon.network;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS set-up of the HTTP client: the platform's trust store and host name check.
 */
public class SecurityConfig {

    public static final HostnameVerifier HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static class SslContextHolder {
        public SSLSocketFactory sslSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SslContextHolder getSslContextHolder() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            factory.init((KeyStore) null);
            SslContextHolder holder = new SslContextHolder();
            holder.trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{holder.trustManager}, null);
            holder.sslSocketFactory = context.getSocketFactory();
            return holder;
        } catch (Exception e) {
            // Any failure, such as a missing algorithm or a first trust manager that is not X509,
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
