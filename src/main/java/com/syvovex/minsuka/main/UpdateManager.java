/*
 * Checks a version record from JsonUtil against the installed versionCode and, when the record is
 * newer, offers an update. Accepting opens a progress dialog and starts a worker thread that
 * downloads the apk into the external cache. The worker reports through mHandler: DOWNLOAD
 * messages move the bar using the shared progress field, and DOWNLOAD_FINISH closes the dialog and
 * launches the installer. The dialog's cancel button sets cancelUpdate, which the download loop
 * checks before each read.
 */
package com.syvovex.minsuka.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.util.JsonUtil;
import com.syvovex.minsuka.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/** Compares the version source with the app's versionCode and offers to download the new apk. */
public class UpdateManager {

	/**
	 * What codes of messages posted from the download thread to mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	private String apkUrl;
	private File apkFile;
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Created when UpdateManager is constructed and bound to that thread's looper, so it must be
	 * built on the UI thread for the progress bar and dialog updates.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			}
		};
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/** Offers the update when there is one; the start passes type 1. */
	public void checkUpdate(int type) {
		if (isUpdate()) {
			showNoticeDialog();
		}
	}

	private boolean isUpdate() {
		// Reads three fields: url, result and version. Example: version 12 with an installed
		// versionCode of 11 reports an update, as long as result is true.
		JSONObject info = JsonUtil.getVersionInfo();
		apkUrl = info.optString("url");
		// If the package lookup fails, the installed code stays 0, so any positive remote version
		// counts as newer.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info.optBoolean("result") && info.optInt("version") > versionCode;
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_update_ing)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, null)
				.show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.act_tpl_softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				})
				.show();
		// The name is fixed, so each download overwrites the last one.
		apkFile = new File(mContext.getExternalCacheDir(), "new.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// getContentLength returns -1 when the size is unknown. In that case the computed
			// progress stays 0.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			int count = 0;
			byte[] buf = new byte[1024];
			int numread;
			// Cancel is checked before each read, and the loop ends when read returns -1 at the
			// end of the stream.
			while (!cancelUpdate && (numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				count += numread;
				// The 100L makes the multiply use long arithmetic, so large files do not overflow
				// an int. Example: 512000 bytes of 2048000 gives 51200000 / 2048000 = 25.
				progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.sendEmptyMessage(DOWNLOAD);
			}
			fos.close();
			is.close();
			// A cancelled download leaves a partial file and does not install it.
			if (!cancelUpdate) {
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			}
		} catch (Exception e) {
			// Any network or file error ends the download here with a log line and no install.
			LogUtil.logzjp("下载更新失败," + e);
		}
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the intent to the system installer. NEW_TASK is
		// needed because mContext need not be an Activity.
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
