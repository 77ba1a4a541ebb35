/*
 * Checked exception that the location client throws for failed server calls; each of its four
 * constructors only passes its message and cause to Exception.
 */
package com.galvovex.location;

public class EZLBSException extends Exception{

	private static final long serialVersionUID = -1352261722003074590L;

	public EZLBSException() {
		super();
	}

	public EZLBSException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public EZLBSException(String detailMessage) {
		super(detailMessage);
	}

	public EZLBSException(Throwable throwable) {
		super(throwable);
	}
	
}
