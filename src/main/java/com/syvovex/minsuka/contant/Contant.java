/*
 * Shared integer constants: distinct type codes 0 to 5 for content kinds, plus a countdown length
 * and a connection timeout value.
 */
package com.syvovex.minsuka.contant;

public interface Contant {
	
	public static final int EXPERT_TYPE=0;
	public static final int CASE_TYPE=1;
	public static final int NEWS_TYPE=2;
	
	public static final int MASTER_TYPE=3;
	public static final int BUSINESS_TYPE=4;
	public static final int HOME_BANNER_TYPE=5;
	
	
	
	/** 倒计时*/
	public static final int COUNTDOWN=60;
	
	/** 超时连接*/
	public static final int TIMEOUT_CONNECTION=10000;
	
}
