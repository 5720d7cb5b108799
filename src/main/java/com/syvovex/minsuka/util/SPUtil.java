/*
 * Stores and reads strings under fixed keys in one private SharedPreferences file, with one
 * put/get pair per cached list. Each put replaces the earlier value for its key.
 */
package com.syvovex.minsuka.util;

import android.content.Context;

/** Caches the last JSON of each list, so a later visit can show it. */
public class SPUtil {

	/**
	 * All keys share this one file, so each pair needs its own distinct key.
	 */
	private static final String SP_NAME = "cache";

	private static void put(Context context, String key, String value) {
		// commit writes synchronously on the calling thread, and its success result is ignored.
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static String get(Context context, String key) {
		// A key that was never stored returns an empty string rather than null, so a caller can
		// test it with isEmpty without a null check.
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * The home screen sections each have their own key, separate from the list caches below.
	 */
	public static void putHomeTop(Context context, String json) { put(context, "home_top", json); }
	public static String getHomeTop(Context context) { return get(context, "home_top"); }
	public static void putHomeExpert(Context context, String json) { put(context, "home_expert", json); }
	public static String getHomeExpert(Context context) { return get(context, "home_expert"); }
	public static void putHomeCase(Context context, String json) { put(context, "home_case", json); }
	public static String getHomeCase(Context context) { return get(context, "home_case"); }
	public static void putHomeInfo(Context context, String json) { put(context, "home_info", json); }
	public static String getHomeInfo(Context context) { return get(context, "home_info"); }

	/**
	 * The list caches; CasesFragmentTest expects cache_case to hold the cases JSON after the first
	 * load and to be read back when the tab is attached again offline.
	 */
	public static void putCacheExpert(Context context, String json) { put(context, "cache_expert", json); }
	public static String getCacheExpert(Context context) { return get(context, "cache_expert"); }
	public static void putCacheDesigner(Context context, String json) { put(context, "cache_designer", json); }
	public static String getCacheDesigner(Context context) { return get(context, "cache_designer"); }
	public static void putCacheBusiness(Context context, String json) { put(context, "cache_business", json); }
	public static String getCacheBusiness(Context context) { return get(context, "cache_business"); }
	public static void putCacheCase(Context context, String json) { put(context, "cache_case", json); }
	public static String getCacheCase(Context context) { return get(context, "cache_case"); }
	public static void putCacheInfo(Context context, String json) { put(context, "cache_info", json); }
	public static String getCacheInfo(Context context) { return get(context, "cache_info"); }
}
