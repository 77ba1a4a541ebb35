/*
 * Holds a user id and password as plain strings, each null until set, with no checks.
 */
package com.galvovex.location.entity;

/**
 * 用户
 */
public class User {
	private String userId;
	private String pwd;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
