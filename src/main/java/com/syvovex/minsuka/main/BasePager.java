/*
 * Abstract base for pages built as plain views. Each constructor stores the context (plus deptid
 * in the second form) and at once calls the subclass's initView, keeping its result as rootView.
 */
package com.syvovex.minsuka.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 这是用来自定义页面的一个基类
 * 
 */
public abstract class BasePager {
	public Context context;
	public View rootView;
	public int deptid;
	public static DisplayImageOptions options;

	public BasePager(Context context) {
		this.context = context;
		// initView runs inside the base constructor, before the subclass's own field initializers,
		// so any subclass field it reads still has its default value.
		rootView = initView();

	}
	
	public BasePager(Context context,int deptid) {
		this.context = context;
		this.deptid=deptid;
		rootView = initView();
	}

	/**
	 * 获取根布局
	 */
	public View getRootView() {
		return rootView;
	}

	/**
	 * 初始化子控件
	 */
	public abstract View initView();

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	/**
	 * 初始化ImageLoader控件
	 */
	public void initImageLoaderOptions() {
		// options is static, so every page shares it, and the last call overwrites it. RGB_565
		// stores 2 bytes per pixel.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 开启循环滚动
	 */
	public void startRollView(){}
}
