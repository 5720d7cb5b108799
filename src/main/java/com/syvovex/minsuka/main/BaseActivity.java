/*
 * Base activity with two shared services: string storage in the private "config" SharedPreferences
 * file, and a single progress dialog that back cannot close.
 */
package com.syvovex.minsuka.main;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.syvovex.minsuka.R;

public class BaseActivity extends FragmentActivity {

	public static final String SP_NAME = "config";

	private Dialog progressDialog;

	/**
	 * This is a different overload from Activity.getString(int), which looks up string resources.
	 * This one reads a preference value.
	 */
	public String getString(String key, String defValue) {
		return getSharedPreferences(SP_NAME, MODE_PRIVATE).getString(key, defValue);
	}

	public void put(String key, String value) {
		SharedPreferences.Editor editor = getSharedPreferences(SP_NAME, MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk synchronously and blocks the calling thread until the write is
		// done.
		editor.commit();
	}

	/** Shows the progress_dialog1 layout for 1, else progress_dialog2. */
	public void showProgress(int type) {
		// Closes any dialog already showing first, so the field always refers to the one dialog on
		// screen.
		hideProgress();
		progressDialog = new Dialog(this, R.style.dialog_transparent);
		progressDialog.setContentView(type == 1 ? R.layout.progress_dialog1 : R.layout.progress_dialog2);
		// Back does not dismiss the dialog. Only hideProgress closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when nothing was showing, so the next showProgress starts fresh.
		progressDialog = null;
	}
}
