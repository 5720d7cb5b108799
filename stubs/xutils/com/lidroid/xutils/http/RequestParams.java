/*
 * Stand-in for xUtils 2, which no package registry serves: only the members this app calls.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Body parameters of a request: text, or files, which make the body multipart. */
public class RequestParams {

	private final Map<String, String> texts = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void addBodyParameter(String name, String value) {
		texts.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	public Map<String, String> getTexts() {
		return texts;
	}

	public Map<String, File> getFiles() {
		return files;
	}
}
