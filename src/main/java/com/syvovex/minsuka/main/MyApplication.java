/*
 * Holds process-wide state. The login ids are static strings. Universal Image Loader is set up
 * once in onCreate, and it and its display options are exposed as static fields. getContext
 * returns the application context captured in onCreate, and it stays null before that runs.
 */
package com.syvovex.minsuka.main;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvovex.minsuka.R;

public class MyApplication extends Application {

	/** The logged-in account; empty when logged out. */
	public static String USERID = "";
	public static String TOKENID = "";

	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	/** Whether images that are not cached yet may be downloaded. */
	public static boolean is_can_download_pic = true;

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before initImageLoader, because the loader configuration is built from this
		// context.
		context = getApplicationContext();
		initImageLoader();
	}

	public static Context getContext() {
		return context;
	}

	private void initImageLoader() {
		// One placeholder drawable is used while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4 and has no
		// alpha channel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_news_def)
				.showImageForEmptyUri(R.drawable.act_news_def)
				.showImageOnFail(R.drawable.act_news_def)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a singleton and is initialised here once per process with these options
		// as the default.
		imageLoader.init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build());
	}
}
