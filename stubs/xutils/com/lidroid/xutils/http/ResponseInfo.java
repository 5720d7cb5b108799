/*
 * Stand-in for xUtils 2, which no package registry serves: only the members this app calls.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the body here; the xUtils ResponseInfo also carries the status code.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
