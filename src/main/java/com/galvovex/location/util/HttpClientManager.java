/*
 * Sends one form-encoded POST per call through a new Apache HttpClient and returns the response
 * body as a string. Each call builds its own parameters and client, then shuts the client's
 * connection manager down, so no connection outlives the call. A non-200 status gives null, and
 * network and protocol failures reach the caller as exceptions.
 */
package com.galvovex.location.util;

import com.galvovex.location.ServerConfig;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求
 */
@SuppressWarnings("deprecation")
public class HttpClientManager {

	/**
	 * Posts the params form-encoded in charset, with ServerConfig.timeoutMillis as connect and read
	 * time-out. Returns the body of an HTTP 200 answer and null for any other status.
	 */
	public static String postData(String url, String charset, List<NameValuePair> params)
			throws ClientProtocolException, IOException {
		// The connect and socket-read time-outs both use ServerConfig.timeoutMillis, so a stalled
		// server is dropped after that long in either phase.
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, ServerConfig.timeoutMillis);
		HttpConnectionParams.setSoTimeout(httpParams, ServerConfig.timeoutMillis);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, charset));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), charset);
		} finally {
			// This runs on every path, including the null return and a thrown exception.
			client.getConnectionManager().shutdown();
		}
	}
}
