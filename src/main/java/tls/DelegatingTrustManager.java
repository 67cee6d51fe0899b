/*
 * Builds a TLS socket factory whose certificate checks are all handed to a platform
 * X509TrustManager. The constructor picks that delegate from a TrustManagerFactory initialised
 * with the given key store. getSocketFactory lazily wraps one instance built with a null key store
 * in a TLS SSLContext and caches the resulting factory in a static field. When that setup fails,
 * it falls back to the platform default factory.
 */
package tls;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DelegatingTrustManager
implements X509TrustManager {
    /**
     * Shared by every caller once created, and null until the first getSocketFactory call.
     */
    private static SSLSocketFactory socketFactory;
    private X509TrustManager delegate = null;

    public DelegatingTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the platform's default trust store, which
        // createSocketFactory relies on.
        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagerArray = trustManagerFactory.getTrustManagers();
        int count = trustManagerArray.length;
        for (int index = 0; index < count; ++index) {
            TrustManager trustManager = trustManagerArray[index];
            // Only the first X509TrustManager is kept. If none is offered, the constructor throws,
            // so any built instance has a non-null delegate.
            if (!(trustManager instanceof X509TrustManager)) continue;
            this.delegate = (X509TrustManager)trustManager;
            break;
        }
        if (this.delegate == null) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
    }

    private static SSLSocketFactory createSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new DelegatingTrustManager(null)}, null);
            return sslContext.getSocketFactory();
        }
        catch (Exception exception) {
            // Any failure, including the constructor's exceptions, is printed and turned into null
            // for getSocketFactory to replace.
            exception.printStackTrace();
            return null;
        }
    }

    public static SSLSocketFactory getSocketFactory() {
        if (socketFactory == null) {
            socketFactory = DelegatingTrustManager.createSocketFactory();
            if (socketFactory == null) {
                socketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
            }
        }
        return socketFactory;
    }

    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        this.delegate.checkClientTrusted(certificates, authType);
    }

    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        this.delegate.checkServerTrusted(certificates, authType);
    }

    public X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }
}
