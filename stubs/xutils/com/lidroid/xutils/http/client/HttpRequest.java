/*
 * Stand-in for xUtils 2, which no package registry serves: only the members this app calls.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only POST here; the xUtils enum also has GET, PUT, DELETE and other methods.
		 */
		POST
	}
}
