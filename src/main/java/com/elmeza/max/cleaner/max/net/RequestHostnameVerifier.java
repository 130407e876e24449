package com.elmeza.max.cleaner.max.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that ignores the requested hostname and checks the certificate against a fixed
 * domain with the default verifier.
 */
public class RequestHostnameVerifier implements HostnameVerifier {
    private String mDomain;

    public RequestHostnameVerifier(String domain)
    {
        mDomain = domain;
    }
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Checks the session against the configured certificate domain instead of the requested host
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        return hv.verify(mDomain, session);
    }
}
