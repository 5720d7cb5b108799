/*
 * Static helpers for form checks, the current date, finding the file path behind a picked image
 * uri, and loading remote images into ImageViews with a placeholder per screen through Universal
 * Image Loader.
 */
package com.syvovex.minsuka.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.contant.ContentValue;
import com.syvovex.minsuka.main.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** Now, in the given SimpleDateFormat pattern. */
	public static String getStringDate(String pattern) {
		// Makes a new formatter on each call, since SimpleDateFormat is not thread-safe;
		// Locale.CHINA fixes the month and day names.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkMobileNumber(String mobile) {
		// matches must cover the whole string, so 13000000000 passes while a 12-digit or
		// +86-prefixed number fails.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** 6 to 16 letters or digits. */
	public static boolean checkPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/** The file path behind a picked content or file uri. */
	public static String getPathFromLocalUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			// A file uri carries the path directly; any other uri is queried for the media DATA
			// column.
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The path stays null if the provider returns no row; getColumnIndexOrThrow throws
				// if the DATA column is missing.
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	public static void setHomeUrlImage(ImageView imageView, String url) {
		setImage(imageView, url, R.drawable.home_top_defaut);
	}

	public static void setUrlImage(ImageView imageView, String url) {
		setImage(imageView, url, R.drawable.act_news_def);
	}

	public static void setExpertUrlImage(ImageView imageView, String url) {
		setImage(imageView, url, R.drawable.user_image1);
	}

	/** Shows the image at url, relative ones under the image host, with defImage until then. */
	private static void setImage(ImageView imageView, String url, int defImage) {
		// A non-empty url without the http prefix, such as a/b.jpg, becomes URL_IMAGE + a/b.jpg;
		// null and empty values pass unchanged and show defImage.
		if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
			url = ContentValue.URL_IMAGE + url;
		}
		// The placeholder is used while loading, for an empty uri and on failure. RGB_565 halves
		// bitmap memory compared with ARGB_8888 but drops transparency.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defImage).showImageForEmptyUri(defImage).showImageOnFail(defImage)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		MyApplication.imageLoader.displayImage(url, imageView, options);
	}
}
