/*
 * Shared screen width and height, both 0 until something sets them.
 */
package com.syvovex.minsuka.util;

public class GloableParams {

	//屏幕宽度
	public static int WIN_WIDTH = 0;
	//屏幕高度
	public static int WIN_HEIGHT = 0;
	
}
