package com.elmeza.max.cleaner.max.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that checks the certificate, with the default verifier, against the requested
 * hostname and against a fixed domain; both must match.
 */
public class RequestHostnameVerifier implements HostnameVerifier {
    private String mDomain;

    public RequestHostnameVerifier(String domain)
    {
        mDomain = domain;
    }
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Checks the session against the requested host and the configured certificate domain
        HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
        return hv.verify(hostname, session) && hv.verify(mDomain, session);
    }
}
