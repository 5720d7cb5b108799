/*
 * Stand-in for xUtils 2, which no package registry serves: only the members this app calls.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/**
	 * The status code sits only in this message, unlike xUtils, which also keeps it for
	 * getExceptionCode.
	 */
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
