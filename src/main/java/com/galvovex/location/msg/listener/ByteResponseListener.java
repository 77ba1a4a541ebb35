/*
 * Single-method callback that receives a server byte array as is.
 */
package com.galvovex.location.msg.listener;

/**
 * 收到一段服务器数据
 */
public interface ByteResponseListener {

	public void onResponse(byte[] msg);
}
