/*
 * Shows the account hub. Each start refreshes the header from MyApplication.USERID and stored
 * profile values, showing the nickname, avatar and logout row when an id is set and a login prompt
 * otherwise. One onClick serves both the injected views and the two buttons of a lazily built,
 * reused logout dialog. Confirming logout clears the ids in MyApplication and in storage and
 * resets the header in place. Settings and avatar redirect to LoginActivity when USERID is empty.
 */
package com.syvovex.minsuka.personcenter;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.util.DownloadImageTask;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.ToastUtil;

public class PersoncenterActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.iv_user_image)
	private ImageView iv_user_image;// 用户头像
	@ViewInject(R.id.tv_login)
	private TextView tv_login;// 登录
	@ViewInject(R.id.separate_line)
	private View separate_line;// 分隔线
	@ViewInject(R.id.ll_login_out)
	private LinearLayout ll_login_out;// 退出登录

	/**
	 * Created on the first showDialog and reused afterwards. Its buttons reach onClick only
	 * through listeners attached in getDialog.
	 */
	private Dialog dialog;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personcenter);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Placed in onStart so that coming back from login or the avatar screen shows fresh data.
		initData();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title.setText(R.string.person_center);
	}

	private void initData() {
		LogUtil.logtest("PersoncenterActivity刷新数据");
		if (!TextUtils.isEmpty(MyApplication.USERID)) {
			String nickname = getString("nickname", "");
			tv_login.setText(nickname);

			String imageurl = getString("imageurl", "");
			if (!TextUtils.isEmpty(imageurl)) {
				// A stored avatar path starting with "/" is prefixed with the static server
				// address; any other value is used as a complete URL.
				if (imageurl.startsWith("/")) {
					new DownloadImageTask(iv_user_image)
							.execute("http://static.lodging.example/" + imageurl);
				} else {
					new DownloadImageTask(iv_user_image).execute(imageurl);
				}
			}
			separate_line.setVisibility(View.VISIBLE);
			ll_login_out.setVisibility(View.VISIBLE);
		} else {
			tv_login.setText(R.string.login_now);
			iv_user_image.setImageResource(R.drawable.person_center_defaut_image);
		}
	}

	@OnClick({ R.id.iv_back, R.id.iv_set, R.id.iv_user_image, R.id.iv_comment,
			R.id.iv_collection, R.id.ll_phone, R.id.ll_about, R.id.ll_minsu,
			R.id.ll_login_out, R.id.tv_login })
	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_minsu:
			i = new Intent(this, DominsuActivity.class);
			startActivity(i);
			break;
		case R.id.ll_phone:
			LogUtil.logzjp("打电话");
			call();
			break;
		case R.id.ll_about:
			i = new Intent(this, AboutActivity.class);
			startActivity(i);
			break;
		// The login text acts as a button only while logged out; otherwise it just reports that
		// the user is signed in.
		case R.id.tv_login:
			if (TextUtils.isEmpty(MyApplication.USERID)) {
				i = new Intent(this, LoginActivity.class);
				startActivity(i);
			} else {
				ToastUtil.show(MyApplication.getContext(), "已经登录");
			}
			break;
		// bt_cancel and bt_sure are absent from the @OnClick list; their clicks arrive from the
		// listeners set on the dialog's layout.
		case R.id.bt_cancel:
			dialog.dismiss();
			break;
		case R.id.bt_sure:
			dialog.dismiss();
			// Clears both the in-memory and stored ids. The stored nickname, avatar, phone and
			// password are left in storage.
			MyApplication.USERID = "";
			MyApplication.TOKENID = "";
			put("userId", "");
			put("tokenId", "");
			ToastUtil.show(MyApplication.getContext(), "退出登录成功");

			tv_login.setText(R.string.login_now);
			iv_user_image.setImageResource(R.drawable.person_center_defaut_image);
			separate_line.setVisibility(View.GONE);
			ll_login_out.setVisibility(View.GONE);
			break;
		case R.id.ll_login_out:
			showDialog();
			break;
		case R.id.iv_set:
			if (TextUtils.isEmpty(MyApplication.USERID)) {
				ToastUtil.show(MyApplication.getContext(), "请先登录");
				i = new Intent(this, LoginActivity.class);
				startActivity(i);
			} else {
				i = new Intent(this, SetActivity.class);
				startActivity(i);
			}
			break;
		case R.id.iv_comment:
			ToastUtil.show(this, R.string.no_open);
			break;
		case R.id.iv_collection:
			ToastUtil.show(this, R.string.no_open);
			break;
		case R.id.iv_user_image:
			if (TextUtils.isEmpty(MyApplication.USERID)) {
				ToastUtil.show(MyApplication.getContext(), "请先登录");
				i = new Intent(this, LoginActivity.class);
				startActivity(i);
			} else {
				i = new Intent(this, ChangeImageActivity.class);
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}

	private void showDialog() {
		if (dialog == null)
			dialog = getDialog();
		dialog.show();
	}

	private Dialog getDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.person_loginout_dialog1, null);
		Dialog d = new Dialog(this, R.style.dialog);
		d.setContentView(layout);
		// Tapping outside the dialog dismisses it with the same effect as cancel.
		d.setCanceledOnTouchOutside(true);
		layout.findViewById(R.id.bt_sure).setOnClickListener(this);
		layout.findViewById(R.id.bt_cancel).setOnClickListener(this);
		return d;
	}

	private void call() {
		// Only checks whether the permission is granted and never requests it; when it is missing,
		// a toast shows instead of a call.
		if (hasCallPermission()) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:4000000000"));
			startActivity(intent);
		} else {
			ToastUtil.show(this, "您的手机禁止应用打电话");
		}
	}

	/**
	 * Asks the package manager whether this app's own package holds CALL_PHONE.
	 */
	public boolean hasCallPermission() {
		int result = getPackageManager().checkPermission(
				Manifest.permission.CALL_PHONE, getPackageName());
		return result == PackageManager.PERMISSION_GRANTED;
	}
}
