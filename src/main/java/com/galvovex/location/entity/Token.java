/*
 * Holds one token string, null until set, unchecked.
 */
package com.galvovex.location.entity;

/**
 * 用户令牌
 */
public class Token {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
