/*
 * Sends a form-encoded GET or POST over an HTTPS connection and returns the response body stream.
 * The caller creates it with a URL and method, then calls setParam, setHeader, setCertDomain and
 * the timeout setters, and finally send, which picks get or post. Both open the connection through
 * getConnect, apply headers and the optional certificate-domain check in setPropertyEx, and return
 * the body only on HTTP 200. GET parameters are folded into the URL when setParam runs; POST
 * parameters are written as the body at send time.
 */
package com.elmeza.max.cleaner.max.net;

import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public abstract class Request {
    public enum REQUEST_METHOD {
        METHOD_GET,
        METHOD_POST
    };

    protected REQUEST_METHOD mRequestMethod;
    protected String mUrl;
    protected String mScheme;
    protected HashMap<String, String> mParams;
    protected HashMap<String, String> mHeader;
    protected String mCertDomain;
    /**
     * Timeouts in milliseconds, read in getConnect, so their setters must run before send.
     */
    protected int mConnectTimeout = 5000;
    protected int mReadTimeout = 30000;

    public Request(String url, REQUEST_METHOD method) throws Exception {
        mUrl = url;
        mRequestMethod = method;

        Uri uri = Uri.parse(mUrl);
        mScheme = uri.getScheme();
    }

    public void setParam(HashMap<String, String> map) {
        mParams = map;

        if (mParams == null || mParams.isEmpty())
            return;

        mParams = map;

        if (mRequestMethod == REQUEST_METHOD.METHOD_GET) {
            StringBuffer urlStringBuffer = new StringBuffer(mUrl);
            String paramString = map2UriString(map);
            if (paramString != null) {
                urlStringBuffer.append("?");
                urlStringBuffer.append(paramString);
            }
            mUrl = urlStringBuffer.toString();
        }
    }

    public void setCertDomain(String domain) {
        mCertDomain = domain;
    }

    public void setConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        mReadTimeout = timeout;
    }

    public void setHeader(HashMap<String, String> map) {
        mHeader = map;
    }

    public InputStream send() throws Exception {
        InputStream inputStream;

        if (mRequestMethod == REQUEST_METHOD.METHOD_POST) {
            inputStream = post();
        } else {
            inputStream = get();
        }
        return inputStream;
    }

    private InputStream get() throws Exception {
        HttpsURLConnection httpsURLConnection = getConnect();
        InputStream inputStream = null;
        httpsURLConnection.setRequestMethod("GET");
        setPropertyEx(httpsURLConnection);

        // getResponseCode performs the request. Any status other than 200 returns null, so callers
        // of send must handle null as well as thrown timeouts or I/O errors.
        if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK)
            inputStream = httpsURLConnection.getInputStream();

        return inputStream;
    }

    private InputStream post() throws Exception {
        HttpsURLConnection httpsURLConnection = getConnect();
        InputStream inputStream = null;
        httpsURLConnection.setRequestMethod("POST");
        setPropertyEx(httpsURLConnection);

        if (mParams != null) {
            String paramString = map2UriString(mParams);
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            // Keys are sent unencoded and values URL-encoded; the string becomes bytes in the
            // platform default charset.
            outputStream.write(paramString.getBytes());
        }

        if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK)
            inputStream = httpsURLConnection.getInputStream();

        return inputStream;
    }

    private void setPropertyEx(HttpsURLConnection httpsURLConnection) {
        if (mScheme.equals("https")) {
            // When a cert domain is set, the certificate must match that domain as well as the URL
            // host.
            if (mCertDomain != null) {
                RequestHostnameVerifier hnv = new RequestHostnameVerifier(mCertDomain);
                httpsURLConnection.setHostnameVerifier(hnv);
            }
        }

        // Runs after getConnect, so a Content-Type entry here replaces the form-encoded default.
        if (mHeader != null && !mHeader.isEmpty()) {
            for (Map.Entry<String, String> map : mHeader.entrySet()) {
                httpsURLConnection.setRequestProperty(map.getKey(), map.getValue());
            }
        }
    }

    private HttpsURLConnection getConnect() throws Exception {
        URL url = new URL(mUrl);
        // The cast only succeeds for https URLs; an http URL makes send throw ClassCastException.
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
        // Output is enabled only for POST; on Android an output-enabled connection sends a GET as
        // POST.
        httpsURLConnection.setDoOutput(mRequestMethod == REQUEST_METHOD.METHOD_POST);
        httpsURLConnection.setDoInput(true);
        httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpsURLConnection.setConnectTimeout(mConnectTimeout);
        httpsURLConnection.setReadTimeout(mReadTimeout);
        return httpsURLConnection;
    }

    /**
     * Joins entries as k=v separated by '&', in HashMap iteration order; e.g. {a: "1", b: "x&y"}
     * gives "a=1&b=x%26y" or the reverse order. Returns null for a null or empty map, and uses the
     * raw value if encoding fails.
     */
    private String map2UriString(HashMap<String, String> map) {
        if (map != null) {
            StringBuffer sb = null;
            for (Map.Entry<String, String> m : map.entrySet()) {
                String k = m.getKey();
                String v = m.getValue();
                try {
                    v = URLEncoder.encode(v, "UTF-8");
                } catch (Exception ex) {}

                if (sb == null) {
                    sb = new StringBuffer();
                } else {
                    sb.append("&");
                }
                sb.append(k);
                sb.append("=");
                sb.append(v);
            }

            if (sb != null) {
                return sb.toString();
            }
        }
        return null;
    }
}
