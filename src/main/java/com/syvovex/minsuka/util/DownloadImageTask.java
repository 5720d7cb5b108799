/*
 * Shows a remote image in one ImageView through the shared Universal Image Loader, backed by a
 * file cache in the external download folder. execute names the cache file by the md5 of the
 * address it was given. If a non-empty file of that name exists, it displays that file through a
 * file URI; otherwise, when downloading is allowed, it loads the network address.
 * AnimateFirstDisplayListener fades in each URI the first time it finishes loading and writes the
 * bitmap as JPEG under that cache name, so later calls for the same address find the file.
 */
package com.syvovex.minsuka.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.syvovex.minsuka.main.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DownloadImageTask {

	private ImageView bmImage;

	public DownloadImageTask(ImageView bmImage) {
		this.bmImage = bmImage;
	}

	public void execute(String imgurl) {

		// The key is the md5 of the address as passed, before any host prefix is added. A relative
		// and an absolute form of the same image are therefore cached as separate files.
		String imagename = Md5Util.md5(imgurl);
		boolean bexist = checkImgExist(imagename);
		String displayUrl = "";
		if (bexist) {

			displayUrl = ImageDownloader.Scheme.FILE.wrap(getImgpath(imagename));

			MyApplication.imageLoader.displayImage(displayUrl, bmImage,
					MyApplication.options, new AnimateFirstDisplayListener(imagename));

		} else {

			// If there is no cached file and downloading is switched off, the view is left as it
			// was.
			if (MyApplication.is_can_download_pic) {

				// Addresses that do not start with "http" are treated as relative and prefixed
				// with the static host.
				if (imgurl.startsWith("http")) {

					displayUrl = imgurl;

				} else {
					
					displayUrl = "http://static.lodging.example/"+imgurl;
				}

				try {
					MyApplication.imageLoader.displayImage(displayUrl, bmImage,
							MyApplication.options,
							new AnimateFirstDisplayListener(imagename));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Both paths are computed once, when the class loads, from the external storage root at that
	 * moment.
	 */
	public static String sdpath = Environment.getExternalStorageDirectory()
			+ File.separator;
	public static String tmppath = sdpath + "download" + File.separator + "zrpd";

	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by all listeners. A URI already in this list is neither faded in nor saved again.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		/** The name that execute looks the image up by: the md5 of the address it was given. */
		private final String imgfilename;

		public AnimateFirstDisplayListener(String imgfilename) {
			this.imgfilename = imgfilename;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);

					// This also runs for images first shown from the cache. Their file URI is new
					// to the list, so the same file is rewritten once.
					String imagepath = tmppath + File.separator + imgfilename;
					File file = new File(imagepath);
					try {
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(file));
						try {
							// Quality 100 keeps the most detail JPEG allows, at the cost of larger
							// files.
							loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);

							bos.flush();
						} finally {
							bos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Returns true only when storage is mounted, the folder already existed and the named file is
	 * non-empty. A missing folder is created and the result is false.
	 */
	public static boolean checkImgExist(String picName) {

		boolean exis = false;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File f = new File(tmppath);
			// 判断路径是否存在
			if (!f.exists()) {
				f.mkdirs();
			} else {

				File file = new File(tmppath, picName);
				if (file.exists() && file.length() > 0) {
					exis = true;
				} else {
					exis = false;
				}

			}

		}

		return exis;

	}

	/**
	 * Returns the full cache path without checking that the file exists, and an empty string when
	 * external storage is not mounted.
	 */
	public static String getImgpath(String picName) {
		String path = "";

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File f = new File(tmppath);
			// 判断路径是否存在
			if (!f.exists()) {
				f.mkdirs();
			}

			File file = new File(tmppath, picName);

			path = file.getPath();

		}

		return path;

	}

}
