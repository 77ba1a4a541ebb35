package com.galvovex.location;

import com.galvovex.location.util.HttpClientManager;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The LBS manager calls' POST: util.HttpClientManager's, with every failure as EZLBSException.
 */
public class HttpUtil {

	/**
	 * Returns the answer's body; a request that fails or gets no answer raises EZLBSException.
	 */
	public static String postData(String url, String charset, List<NameValuePair> params) throws EZLBSException {
		String result;
		try {
			result = HttpClientManager.postData(url, charset, params);
		} catch (IOException e) {
			throw new EZLBSException(e);
		}
		if (result == null) {
			throw new EZLBSException("服务器无响应");
		}
		return result;
	}
}
