/*
 * Builds an X509TrustManager that first asks the platform's default trust store about a
 * certificate chain. When that store rejects the chain, it retries against a key store holding
 * only the CA certificate read from the raw resource cacert. The constructor builds both delegates
 * from separate TrustManagerFactory instances, and both check methods use them in that order.
 */
package de.zenvebex.billigste_tankstellen_sparfuchs.network;

import android.content.Context;

import de.zenvebex.billigste_tankstellen_sparfuchs.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class CustomTrustManager implements X509TrustManager {

    private X509TrustManager localTrustManager;
    private X509TrustManager defaultTrustManager;

    /**
     * Checked exceptions from reading the certificate or setting up the key store are only
     * printed, which leaves one or both delegates null. The IllegalStateException for a missing
     * delegate is not caught here and propagates to the caller.
     */
    public CustomTrustManager(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            {
                InputStream caInput =
                        new BufferedInputStream(context.getResources().openRawResource(R.raw.cacert));
                try {
                    ca = cf.generateCertificate(caInput);
                } finally {
                    caInput.close();
                }
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty in-memory key store, which must happen before
            // setCertificateEntry can add the bundled CA.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.
                    getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            localTrustManager = findX509TrustManager(tmf);

            TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust anchors.
            defaultFactory.init((KeyStore) null);

            defaultTrustManager = findX509TrustManager(defaultFactory);

            if (defaultTrustManager == null) {
                throw new IllegalStateException("Couldn't find default X509TrustManager");
            }
            if (localTrustManager == null) {
                throw new IllegalStateException("Could't find local X509TrustManager");
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the first X509TrustManager the factory offers, or null when it offers none.
     */
    private X509TrustManager findX509TrustManager(TrustManagerFactory factory) {
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        return null;
    }

    // Falls back to the bundled CA when the system trust store rejects the chain
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        System.out.println("trust1");
        try {
            defaultTrustManager.checkServerTrusted(certificates, authType);
        } catch (CertificateException e) {
            localTrustManager.checkServerTrusted(certificates, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
        System.out.println("trust2");
        try {
            defaultTrustManager.checkServerTrusted(certificates, authType);
        } catch (CertificateException e) {
            localTrustManager.checkServerTrusted(certificates, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty issuer list rather than the issuers of either delegate.
        return new X509Certificate[0];
    }
}
