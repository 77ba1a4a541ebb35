/*
 * Checks a user's credentials against the server and returns a login token. The endpoint URL is
 * built once in the constructor from ServerConfig. An instance made before the server address is
 * set therefore keeps the old value.
 */
package com.galvovex.location.user;

import com.galvovex.location.EZLBSException;
import com.galvovex.location.HttpUtil;
import com.galvovex.location.ServerConfig;
import com.galvovex.location.entity.Token;
import com.galvovex.location.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {

	private String serverUrl;

	public UserManager() {
		super();
		this.serverUrl = ServerConfig.gpsServerUrl + ServerConfig.lbsManagerServlet;
	}

	/**
	 * Posts method, user and pwd as form fields, then reads the reply as JSON whose code is a
	 * numeric string. Any code other than successCode becomes an EZLBSException carrying the error
	 * text, and a JSON failure is wrapped the same way.
	 */
	public Token validateUser(User user) throws EZLBSException
	{
		Token userToken = new Token();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(ServerConfig.methodKey, ServerConfig.validateUserMethod));
		params.add(new BasicNameValuePair("user", user.getUserId()));
		params.add(new BasicNameValuePair("pwd", user.getPwd()));
		String retSrc = HttpUtil.postData(this.serverUrl, "UTF-8", params);

		JSONObject jo;
		try {
			jo = new JSONObject(retSrc);
			if(ServerConfig.successCode!=Integer.parseInt(jo.getString("code"))){
				throw new EZLBSException(new Throwable(jo.getString("error")));
			}
			// On success the token comes from result.token, as in a reply whose result object is
			// {"token":"abc"}.
			JSONObject jos = jo.getJSONObject("result");
			userToken.setToken(jos.getString("token"));
			return userToken;
		} catch (JSONException e) {
			throw new EZLBSException(e);
		}
	}

}
