/*
 * Lets the user replace their avatar. initView loads the stored imageurl. Tapping change opens a
 * dialog offering camera, album or cancel. The chosen image comes back in onActivityResult as a
 * file path, and submitImage posts that file with the user id. On code 0 the returned image URL is
 * saved to preferences, and mHandler closes the screen one second later. isSubmit blocks a new
 * pick while an upload is in flight.
 */
package com.syvovex.minsuka.personcenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.contant.ContentValue;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.util.DownloadImageTask;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像Activity
 */
public class ChangeImageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that let onActivityResult tell a camera result from an album result.
	 */
	private static final int TAKE_PHOTO = 1;// 拍照
	private static final int PHOTO_ALBUM = 2;// 相册

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_image)
	private ImageView iv_image;// 头像

	private Dialog dialog;
	/**
	 * Set to true when an upload starts and back to false in either callback.
	 */
	private boolean isSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_image);
		initView();
	}

	/**
	 * Message 0 closes the screen. It is sent with a one-second delay, so the result toast appears
	 * while the screen is still open.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 初始化视图
	 */
	private void initView() {
		ViewUtils.inject(this);
		tv_title.setText(R.string.change_image);
		// An empty default means no avatar has been stored, so nothing is loaded.
		String imageurl = getString("imageurl", "");
		if (!TextUtils.isEmpty(imageurl)) {
			new DownloadImageTask(iv_image).execute(imageurl);
		}
	}

	@Override
	@OnClick({ R.id.iv_back, R.id.tv_change_image })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_change_image:
			if (isSubmit) {
				ToastUtil.show(this, R.string.submit_ing);
			} else {
				showDialog();
			}
			break;

		case R.id.tv_take_photo:
			dialog.dismiss();
			// Without EXTRA_OUTPUT, the camera app returns only a small bitmap in the "data"
			// extra.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;

		case R.id.tv_photo_album:
			dialog.dismiss();
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_ALBUM);
			break;

		case R.id.tv_cancel:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results end here with no message.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String path = null;
		if (requestCode == TAKE_PHOTO) {
			// 拍照返回缩略图，存成文件再上传
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			path = saveBitmap(bitmap);
		} else if (requestCode == PHOTO_ALBUM) {
			// Converts the album's content Uri to a file path. An empty path skips the upload
			// below.
			path = Utils.getPathFromLocalUri(this, data.getData());
		}
		LogUtil.logzjp("头像图片=" + path);
		if (!TextUtils.isEmpty(path)) {
			if (NetworkUtils.isNetworkConnected(this)) {
				submitImage(path);
			} else {
				ToastUtil.show(this, R.string.no_network);
			}
		}
	}

	private String saveBitmap(Bitmap bitmap) {
		// The file name is fixed in the app's private cache, so each photo replaces the last.
		File file = new File(getCacheDir(), "user_image.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 keeps the JPEG at the highest quality setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 上传头像
	 */
	private void submitImage(String path) {
		// Type 2 shows the progress_dialog2 layout.
		showProgress(2);
		isSubmit = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", MyApplication.USERID);
		params.addBodyParameter("file", new File(path));

		LogUtil.logzjp("上传头像url=" + ContentValue.send_user_image);
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, ContentValue.send_user_image, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logzjp("上传头像,返回数据=" + responseInfo.result);

				// Reset before parsing, so a malformed body still unlocks submitting and closes
				// the progress dialog.
				isSubmit = false;
				hideProgress();

				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.optInt("code");
						String msg = jsonObject.optString("message");

						// Any server message is shown whatever the code is.
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(MyApplication.getContext(), msg);
						}

						if (code == 0) {
							// The "data" field is stored as the new imageurl, which initView reads
							// the next time the screen opens.
							put("imageurl", jsonObject.optString("data"));
							mHandler.sendEmptyMessageDelayed(0, 1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(MyApplication.getContext(), R.string.change_fail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("上传头像失败," + msg);
				ToastUtil.show(MyApplication.getContext(), R.string.change_fail);

				isSubmit = false;
				hideProgress();
			}
		});
	}

	/**
	 * The dialog is built on first use and reused afterwards.
	 */
	private void showDialog() {
		if (dialog == null)
			dialog = getDialog();
		dialog.show();
	}

	private Dialog getDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.person_change_image_dialog1, null);
		Dialog d = new Dialog(this, R.style.dialog);
		d.setContentView(layout);
		// Tapping outside the dialog closes it without a choice being made.
		d.setCanceledOnTouchOutside(true);
		layout.findViewById(R.id.tv_take_photo).setOnClickListener(this);
		layout.findViewById(R.id.tv_photo_album).setOnClickListener(this);
		layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
		return d;
	}

}
