package com.elneren.lib.applock.helper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The class sending Get and Post request by Http net protocol
 */
public class HttpRequest {

	/**
	 * The enum of request type
	 */
	public enum METHOD {
		GET, POST
	}

	/**
	 * the url of request
	 */
	private String mUrl;
	/**
	 * the type of request
	 */
	private METHOD mMethod;
	/**
	 * the header of request
	 */
	private Map<String, String> mHeaders;
	/**
	 * the parameters of request
	 */
	private Map<String, String> mParams;
	/**
	 * the timeout of connect
	 */
	private int mConnectTimeout;
	/**
	 * the timeout of read
	 */
	private int mReadTimeout;

	/**
	 * Constructor
	 * 
	 * @param url
	 *            {@link String}
	 * @param method
	 *            {@link METHOD}
	 */
	public HttpRequest(String url, METHOD method) {
		mMethod = method;
		mUrl = url;

		mParams = null;
		mHeaders = null;

		// Defaults are in milliseconds: 1 s to connect, 30 s to read.
		mConnectTimeout = 1000;
		mReadTimeout = 30 * 1000;
	}

	/**
	 * the method setting paramters
	 * 
	 * @param params
	 *            {@link Map}
	 */
	public void setParam(Map<String, String> params) {
		// Null or empty maps leave the URL and any earlier params unchanged.
		if (params == null || params.isEmpty()) {
			return;
		}

		mParams = params;

		// For GET the query is appended to mUrl at once, so calling this twice appends a second
		// "?" query.
		if (mMethod == METHOD.GET) {
			StringBuilder urlStringBuilder = new StringBuilder(mUrl);
			urlStringBuilder.append("?");
			Set<Entry<String, String>> entrySet = params.entrySet();

			for (Entry<String, String> entry : entrySet) {
				try {
					// Only values are URL-encoded; keys are appended as given. An entry that
					// throws is skipped.
					urlStringBuilder.append(entry.getKey()).append("=")
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"))
							.append("&");
				} catch (Exception e) {

				}

			}
			// Removes the trailing "&" after the last pair, e.g. "u?a=1&b=2&" becomes "u?a=1&b=2".
			urlStringBuilder.deleteCharAt(urlStringBuilder.length() - 1);

			mUrl = urlStringBuilder.toString();
		}
	}

	/**
	 * the method setting headers
	 * 
	 * @param headers
	 *            {@link Map}
	 */
	public void setHeaders(Map<String, String> headers) {
		mHeaders = headers;
	}

	/**
	 * the method setting connecttimeout
	 * 
	 * @param timeout : The particular time of timeout
	 */
	public void setConnectTimeout(int timeout) {
		mConnectTimeout = timeout;
	}

	/**
	 * the method setting readtimeout
	 * 
	 * @param timeout : The particular time of timeout
	 */
	public void setReadTimeout(int timeout) {
		mReadTimeout = timeout;
	}

	/**
	 * the method sending get request
	 * 
	 * @return {@code InputStream}, or null if the response code is not 200
	 * @throws Exception
	 */
	public InputStream sendGetRequest() throws Exception {
		// Always issues GET regardless of mMethod; mParams is only sent through the URL built in
		// setParam.
		URL url = new URL(mUrl);

		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();

		urlConnection.setRequestMethod("GET");

		if (mHeaders != null && !mHeaders.isEmpty()) {
			Set<Entry<String, String>> headerSet = mHeaders.entrySet();

			for (Entry<String, String> entry : headerSet) {
				urlConnection.setRequestProperty(entry.getKey(),
						entry.getValue());
			}
		}

		// Timeouts must be set before getResponseCode opens the connection.
		urlConnection.setConnectTimeout(mConnectTimeout);
		urlConnection.setReadTimeout(mReadTimeout);

		int code = urlConnection.getResponseCode();
		if (code == HttpURLConnection.HTTP_OK) {
			return urlConnection.getInputStream();
		}

		// Any status other than 200, including redirects not followed, gives null rather than an
		// exception.
		return null;
	}
}
