/*
 * An X509TrustManager that passes every call on to the platform's default X509 trust manager. That
 * manager is looked up once per instance, when the field is initialized. Server and client chains
 * are accepted or rejected exactly as the default manager decides, and its list of accepted
 * issuers is returned unchanged.
 */
package com.soltevel.app.car.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements TrustManager, X509TrustManager {

    /**
     * Built in the field initializer, so constructing this class throws IllegalStateException when
     * the factory fails or offers no X509 manager.
     */
    private final X509TrustManager defaultTrustManager = findDefaultTrustManager();

    // Validates against the platform's default trust store
    private static X509TrustManager findDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // Uses the first X509TrustManager the factory returns. If it returns none, the loop
            // falls through to the exception below.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType)
            throws CertificateException {
        // A CertificateException from the default manager propagates to the caller, which rejects
        // the chain.
        defaultTrustManager.checkServerTrusted(certs, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType)
            throws CertificateException {
        defaultTrustManager.checkClientTrusted(certs, authType);
    }
}
