/*
 * Sends a form-encoded GET or POST over a plain HttpURLConnection, so both http and https URLs
 * work, and returns the response body stream. The caller uses the constructor, then setParam,
 * setHeader and the timeout setters, then send, which chooses get or post. Each opens a connection
 * in getConnect, applies headers in setPropertyEx and returns the body only on HTTP 200. GET
 * parameters go into the URL when setParam runs; POST parameters are written as the body inside
 * send. No hostname or certificate check is added, so the platform defaults apply.
 */
package com.elmeza.max.cleaner.max.net;

import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class UrlRequest {
    public enum REQUEST_METHOD {
        METHOD_GET,
        METHOD_POST
    };

    protected REQUEST_METHOD mRequestMethod;
    protected String mUrl;
    protected String mScheme;
    protected Map<String, String> mParams;
    protected Map<String, String> mHeader;
    protected String mCertDomain;
    /**
     * Milliseconds, read in getConnect when send runs.
     */
    protected int mConnectTimeout = 5000;
    protected int mReadTimeout = 30000;

    public UrlRequest(String url, REQUEST_METHOD method) throws Exception {
        mUrl = url;
        mRequestMethod = method;

        Uri uri = Uri.parse(mUrl);
        mScheme = uri.getScheme();
    }

    public void setParam(Map<String, String> map) {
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

    public void setHeader(Map<String, String> map) {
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
        HttpURLConnection httpURLConnection = getConnect();
        InputStream inputStream = null;
        httpURLConnection.setRequestMethod("GET");
        setPropertyEx(httpURLConnection);

        // Returns null for any status but 200; errors and timeouts are thrown to the caller.
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            inputStream = httpURLConnection.getInputStream();

        return inputStream;
    }

    private InputStream post() throws Exception {
        HttpURLConnection httpURLConnection = getConnect();
        InputStream inputStream = null;
        httpURLConnection.setRequestMethod("POST");
        setPropertyEx(httpURLConnection);

        // The body is the same k=v&k=v string a GET would use, sent as bytes in the platform
        // default charset.
        if (mParams != null) {
            String paramString = map2UriString(mParams);
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(paramString.getBytes());
        }

        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            inputStream = httpURLConnection.getInputStream();

        return inputStream;
    }

    private void setPropertyEx(HttpURLConnection httpURLConnection) {
        // Applied after getConnect's defaults, so an entry here can replace Content-Type.
        if (mHeader != null && !mHeader.isEmpty()) {
            for (Map.Entry<String, String> map : mHeader.entrySet()) {
                httpURLConnection.setRequestProperty(map.getKey(), map.getValue());
            }
        }
    }

    private HttpURLConnection getConnect() throws Exception {
        URL url = new URL(mUrl);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Output is enabled only for POST, because HttpURLConnection switches a GET to POST once
        // output is enabled.
        httpURLConnection.setDoOutput(mRequestMethod == REQUEST_METHOD.METHOD_POST);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpURLConnection.setConnectTimeout(mConnectTimeout);
        httpURLConnection.setReadTimeout(mReadTimeout);
        return httpURLConnection;
    }

    /**
     * Joins entries in map iteration order as key=encoded value separated by '&', leaving keys as
     * they are. Returns null for a null or empty map.
     */
    private String map2UriString(Map<String, String> map) {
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
