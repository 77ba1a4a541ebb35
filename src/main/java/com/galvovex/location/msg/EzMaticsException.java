/*
 * Checked exception thrown by the messaging code for send failures. UdpClient throws it for its
 * own rejections and also wraps a SocketException in it.
 */
package com.galvovex.location.msg;

/**
 * EzMatics SDK的异常类
 */
public class EzMaticsException extends Exception {

	private static final long serialVersionUID = 4582494988333575874L;

	public EzMaticsException() {
		super();
	}

	public EzMaticsException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public EzMaticsException(String detailMessage) {
		super(detailMessage);
	}

	public EzMaticsException(Throwable throwable) {
		super(throwable);
	}

}
