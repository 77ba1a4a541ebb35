package com.galvovex.location.msg.listener;

import com.galvovex.location.msg.entity.IMMsg;

/**
 * 监控中心消息监听器
 */
public interface MsgListener {

	/** 登录结果 */
	public void onValidation(boolean success, String content);

	/** 收到即时消息 */
	public void onMessage(IMMsg msg);
}
