/*
 * Implements X509TrustManager by passing every check to the platform's default trust manager,
 * which is built with the default algorithm and the system key store. Certificate failures are
 * rethrown unchanged without being declared, because the overriding methods declare no checked
 * exceptions.
 */
package app.ui;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllManager implements X509TrustManager {
    /**
     * Resolved for each new instance; construction throws IllegalStateException when no X509
     * manager can be obtained.
     */
    private final X509TrustManager platform = platformTrustManager();

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void propagate(Throwable t) throws T {
        throw (T) t;
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] x509CertificateArr, String str) {
        try {
            this.platform.checkClientTrusted(x509CertificateArr, str);
        } catch (CertificateException e) {
            // Callers therefore receive the original CertificateException rather than a wrapper.
            TrustAllManager.<RuntimeException>propagate(e);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] x509CertificateArr, String str) {
        try {
            this.platform.checkServerTrusted(x509CertificateArr, str);
        } catch (CertificateException e) {
            TrustAllManager.<RuntimeException>propagate(e);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        return this.platform.getAcceptedIssuers();
    }
}
