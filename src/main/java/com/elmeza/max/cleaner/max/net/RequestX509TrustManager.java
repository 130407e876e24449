/*
 * Trust manager that accepts a server chain only if it links to one pinned certificate, read from
 * a stream at construction. checkServerTrusted first checks each certificate's validity period. It
 * then walks the chain from the leaf and accepts as soon as one certificate verifies against the
 * pinned public key through isSignedByPinned.
 */
package com.elmeza.max.cleaner.max.net;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class RequestX509TrustManager implements X509TrustManager {
    /**
     * Stays null if the stream does not parse; isSignedByPinned then fails for every certificate,
     * so every chain is rejected.
     */
    private X509Certificate mX509Certificate;

    public RequestX509TrustManager(InputStream inputStream) {
        try {
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            mX509Certificate = (X509Certificate) cf.generateCertificate(bis);
        } catch (Exception ex) {

        }
    }
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String s) throws CertificateException {
        // Null and empty chains throw IllegalArgumentException rather than CertificateException.
        if (chain == null) {
            throw new IllegalArgumentException("x509 is null");
        }

        if (chain.length > 0) {
            // The chain must link from the leaf up to a certificate signed by the pinned certificate
            for (X509Certificate x509 : chain) {
                x509.checkValidity();
            }
            boolean verified = false;
            // Example: for [leaf, intermediate] the leaf is tried against the pinned key, then
            // must verify under the intermediate's key, and then the intermediate is tried. A
            // broken link or the end of the chain ends the walk unverified.
            for (int i = 0; i < chain.length; i++) {
                if (isSignedByPinned(chain[i])) {
                    verified = true;
                    break;
                }
                if (i + 1 >= chain.length) {
                    break;
                }
                try {
                    chain[i].verify(chain[i + 1].getPublicKey());
                } catch (Exception ex) {
                    break;
                }
            }
            if (!verified) {
                throw new CertificateException("certificate chain not signed by pinned certificate");
            }
        }
        else {
            throw new IllegalArgumentException("x509 is empty");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    private boolean isSignedByPinned(X509Certificate x509) {
        try {
            x509.verify(mX509Certificate.getPublicKey());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
