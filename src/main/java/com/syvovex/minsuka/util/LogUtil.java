/*
 * Writes info-level logs under two fixed tags while DEBUG is true; null or empty messages are
 * dropped.
 */
package com.syvovex.minsuka.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {

	private  static final boolean DEBUG = true;
	public static void logzjp(String content){
		if(!TextUtils.isEmpty(content) && DEBUG){
			Log.i("zjp",content);
		}
	}
	
	public static void logtest(String content){
		if(!TextUtils.isEmpty(content) && DEBUG){
			Log.i("test",content);
		}
	}
}
