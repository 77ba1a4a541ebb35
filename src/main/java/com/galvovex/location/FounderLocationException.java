/*
 * Unchecked error that parseLocation throws on a malformed server answer; the GPS server loop
 * catches it.
 */
package com.galvovex.location;

public class FounderLocationException extends RuntimeException {

	private static final long serialVersionUID = 467104497336335325L;

	public FounderLocationException() {
		super();
	}

	public FounderLocationException(String msg) {
		super(msg);
	}

	public FounderLocationException(Throwable throwable) {
		super(throwable);
	}

	public FounderLocationException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
