/*
 * Login answer: dealLoginResp sets success only for result code 1, and content holds the decoded
 * result text.
 */
package com.galvovex.location.msg.entity;

/**
 * 登录响应
 */
public class LoginResp {
	private boolean success;
	private String content;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
