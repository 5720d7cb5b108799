/*
 * Converts between JSON text and objects through one shared Gson instance.
 */
package com.syvovex.minsuka.util;

import com.google.gson.Gson;

public class GsonUtil {
	static Gson gson = new Gson();

	public static <T> T jsonToBean(String json, Class<T> beanClass) {
		return gson.fromJson(json, beanClass);
	}

	public static String bean2json(Object bean) {
		return gson.toJson(bean);
	}
}
