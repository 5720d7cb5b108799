/*
 * Lets the user change their password. A tap on finish runs submit. verifyInfo reads both fields,
 * checks them in turn and stops at the first problem with a single toast. submitInfo then posts
 * the user id with the old and new passwords. On code 0 it stores the new value under the
 * "password" preference, and mHandler closes the screen one second later. isSubmit blocks a second
 * request while one is running.
 */
package com.syvovex.minsuka.personcenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码Activity
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;// 原密码
	@ViewInject(R.id.et_pwd_new)
	private EditText et_pwd_new;// 新密码

	/**
	 * Filled in by verifyInfo and read by submitInfo and its callback, so verifyInfo must run
	 * first.
	 */
	private String password;// 原密码
	private String new_password;// 新密码

	/**
	 * True from the start of a request until the success or failure callback.
	 */
	private boolean isSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	/**
	 * Message 0 closes the screen. The one-second delay lets the result toast show before it
	 * closes.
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
		tv_title.setText(R.string.change_pwd);
	}

	@Override
	@OnClick({ R.id.iv_back, R.id.tv_finish })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_finish:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * 校验信息填写
	 */
	private boolean verifyInfo() {
		// Stays false unless every check passes. Example: an empty old password fails the first
		// check, and the new password is then never examined.
		boolean valid = false;

		// Both values are trimmed, so input made only of spaces counts as empty.
		password = et_pwd.getText().toString().trim();
		new_password = et_pwd_new.getText().toString().trim();

		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(getApplicationContext(), R.string.input_pwd);
		} else if (!Utils.checkPassword(password)) {
			ToastUtil.show(getApplicationContext(), R.string.input_pwd_error);
		} else if (TextUtils.isEmpty(new_password)) {
			ToastUtil.show(getApplicationContext(), R.string.input_pwd_new);
		} else if (!Utils.checkPassword(new_password)) {
			ToastUtil.show(getApplicationContext(), R.string.input_pwd_new_error);
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 提交
	 */
	private void submit() {
		// While a request is in flight, a tap only shows the "submitting" toast and skips
		// validation.
		if (!isSubmit) {
			if (verifyInfo()) {
				if (NetworkUtils.isNetworkConnected(this)) {
					submitInfo();
				} else {
					ToastUtil.show(this, R.string.no_network);
				}
			}
		} else {
			ToastUtil.show(this, R.string.submit_ing);
		}
	}

	private void submitInfo() {
		showProgress(2);
		// Set as the request starts, so taps during the call are rejected by submit.
		isSubmit = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", MyApplication.USERID);
		params.addBodyParameter("oldPwd", password);
		params.addBodyParameter("newPwd", new_password);

		LogUtil.logzjp("修改密码url=" + ContentValue.change_password);
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, ContentValue.change_password, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logzjp("修改密码,返回数据=" + responseInfo.result);

				// Reset before parsing, so an unreadable response still re-enables the form.
				isSubmit = false;
				hideProgress();

				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.optInt("code");
						String msg = jsonObject.optString("message");

						// The server's message is shown whatever the code.
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(MyApplication.getContext(), msg);
						}

						if (code == 0) {
							// Saves the value that was just sent under the "password" key of the
							// config preferences.
							put("password", new_password);
							mHandler.sendEmptyMessageDelayed(0, 1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(MyApplication.getContext(), R.string.modify_fail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("修改密码失败," + msg);
				// On network failure the screen stays open with its fields filled in, so the user
				// can retry.
				ToastUtil.show(MyApplication.getContext(), R.string.modify_fail);

				isSubmit = false;
				hideProgress();
			}
		});
	}

}
