/*
 * Classifies the current connection as wifi, mobile or none, and sends requests through xUtils
 * HttpUtils. Wifi takes priority over mobile when both are up. Each boolean helper calls
 * getNetworkState again, so it sees the state at the moment of the call.
 */
package com.syvovex.minsuka.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class NetworkUtils {

	/**
	 * Private codes returned by getNetworkState; outside callers use the boolean helpers instead.
	 */
	private static final int NONE = 0;
	private static final int WIFI = 1;
	private static final int MOBILE = 2;

	/**
	 * 获取网络连接状态
	 * 
	 * @param ctx
	 * @return 状态码
	 */
	public static int getNetworkState(Context ctx) {
		// Any exception is caught and reported as NONE. That includes a device with no wifi or
		// mobile network info, where getNetworkInfo returns null.
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取wifi连接网络的实例
			NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			// CONNECTING counts as available, so a link that is still being set up is reported as
			// usable.
			if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
				return WIFI;
			}
			// 获取mobile连接网络的实例
			NetworkInfo.State mobileState = connectivityManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE).getState();
			if (mobileState == NetworkInfo.State.CONNECTED
					|| mobileState == NetworkInfo.State.CONNECTING) {
				return MOBILE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return NONE;
	}

	/**
	 * 当前有可用网络(WIFI或MOBILE)
	 */
	public static boolean isNetworkConnected(Context ctx) {
		int network = getNetworkState(ctx);

		return WIFI == network || MOBILE == network;
	}

	/**
	 * 当前有可用网络WIFI
	 */
	public static boolean isWiFiConnected(Context ctx) {
		return WIFI == getNetworkState(ctx);
	}

	/**
	 * 当前有可用网络为MOBILE
	 */
	public static boolean isMOBILEConnected(Context ctx) {
		return MOBILE == getNetworkState(ctx);
	}

	/**
	 * Builds a new HttpUtils for each call with a 5 × 1000 = 5000 ms timeout and passes the
	 * callback through to send.
	 */
	public static void loadData(HttpRequest.HttpMethod method, String url,
			RequestParams params, RequestCallBack<String> requestCallBack) {

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(5 * 1000);
		httpUtils.send(method, url, params, requestCallBack);
	}
}
