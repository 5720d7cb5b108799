/*
 * Second step of password recovery: asks the server to send a verification code to the phone
 * passed from FindPasswordActivity, then posts that code and a new password with oper 2. One
 * Handler drives both a one-second countdown on the get-code button (message 1) and a delayed
 * close after success (message 0). onDestroy removes its pending messages. canGetCode together
 * with the countdown allows one code request per countdown period, and isSubmit allows one reset
 * request at a time. On success the phone and the new password are saved through put before the
 * screen closes.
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
import com.syvovex.minsuka.contant.Contant;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码二Activity
 */
public class FindPasswordActivity2 extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.et_verification_code)
	private EditText et_verification_code;// 验证码
	@ViewInject(R.id.tv_get_verification_code)
	private TextView tv_get_verification_code;// 获取验证码
	@ViewInject(R.id.et_new_pwd)
	private EditText et_new_pwd;// 新密码

	private String verification_code;// 验证码
	private String new_password;// 新密码

	private boolean isSubmit = false;
	/**
	 * Read from the intent extra phone in onCreate; both requests send it as the phone parameter.
	 */
	private String phone;// 手机号
	/**
	 * Cleared by getCode and set back only when the countdown reaches zero, so a failed code
	 * request still waits out the whole countdown.
	 */
	private boolean canGetCode = true;// 是否可点击获取验证码
	/**
	 * Seconds left on the get-code button, reset to Contant.COUNTDOWN at the end of each
	 * countdown.
	 */
	private int time = Contant.COUNTDOWN;// 获取验证码计时时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password2);
		phone = getIntent().getStringExtra("phone");
		initView();
		initData();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;

			// Each message shows the remaining count, decrements it and posts itself again one
			// second later. With a countdown of 3, the label reads 3, then 2, then 1, and the next
			// message, about three seconds after the first, enables the button again and resets
			// time and canGetCode.
			case 1:
				if (time > 0) {
					tv_get_verification_code.setText("重新发送" + time);
					time--;
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					tv_get_verification_code.setEnabled(true);
					tv_get_verification_code.setText(R.string.get_verification_code);
					time = Contant.COUNTDOWN;
					canGetCode = true;
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown and close messages so that none of them runs after the activity
		// is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		ViewUtils.inject(this);
		tv_title.setText(R.string.reset_pwd);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	@Override
	@OnClick({ R.id.iv_back, R.id.tv_finish, R.id.tv_get_verification_code })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_finish:
			submit();
			break;

		case R.id.tv_get_verification_code:
			getVerificationCode();
			break;

		default:
			break;
		}
	}

	/**
	 * 校验信息填写
	 */
	private boolean verifyInfo() {
		boolean valid = false;

		verification_code = et_verification_code.getText().toString().trim();
		new_password = et_new_pwd.getText().toString().trim();

		// Only the first failing check is shown: empty code, then empty password, then the
		// password rule in Utils.checkPassword.
		if (TextUtils.isEmpty(verification_code)) {
			ToastUtil.show(getApplicationContext(), R.string.input_verification_code);
		} else if (TextUtils.isEmpty(new_password)) {
			ToastUtil.show(getApplicationContext(), R.string.input_pwd_new);
		} else if (!Utils.checkPassword(new_password)) {
			ToastUtil.show(getApplicationContext(), R.string.input_pwd_error);
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 提交
	 */
	private void submit() {
		// While a reset request is pending, a tap on finish only shows the in-progress toast.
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
		isSubmit = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("validCode", verification_code);
		params.addBodyParameter("newPwd", new_password);
		params.addBodyParameter("oper", "2");

		String url = "https://api.lodging-app.example/houseapp/user/forgetPwd.html";
		LogUtil.logzjp("忘记密码url=" + url);
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logzjp("提交成功,返回数据=" + responseInfo.result);

				isSubmit = false;
				hideProgress();

				// An empty body shows no toast; only the progress is hidden and isSubmit is
				// cleared.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.optInt("code");
						String msg = jsonObject.optString("message");

						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(MyApplication.getContext(), msg);
						}

						// optInt gives 0 when code is missing, so such a response also counts as
						// success.
						if (code == 0) {
							ToastUtil.show(MyApplication.getContext(), R.string.modify_success);
							// Saved only after the server accepts the change; FindPasswordActivity
							// reads the phone back under this key the next time it opens.
							put("phone", phone);
							put("password", new_password);
							mHandler.sendEmptyMessageDelayed(0, 1000);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(MyApplication.getContext(), R.string.change_fail);
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("提交失败," + msg);
				// The typed code and password stay in place, so the user can submit again once
				// isSubmit is cleared.
				ToastUtil.show(MyApplication.getContext(), R.string.change_fail);

				isSubmit = false;
				hideProgress();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		// A tap while the countdown runs does nothing, and the button is also disabled then.
		if (canGetCode) {
			if (NetworkUtils.isNetworkConnected(this)) {
				// The button is disabled and the countdown started before the request, so taps
				// during the network call are ignored.
				tv_get_verification_code.setEnabled(false);
				mHandler.sendEmptyMessage(1);
				getCode();
			} else {
				ToastUtil.show(this, R.string.no_network);
			}
		}
	}

	/**
	 * 获取验证码网络请求
	 */
	private void getCode() {
		canGetCode = false;
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);

		String url = "https://api.lodging-app.example/houseapp/sendMsg.html";
		LogUtil.logzjp("获取验证码url=" + url);
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logzjp("提交成功,返回数据=" + responseInfo.result);

				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// Shows the server message whatever its content; optString gives an empty
						// string when message is absent.
						ToastUtil.show(MyApplication.getContext(), jsonObject.optString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(MyApplication.getContext(), R.string.send_verification_code_fail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("提交失败," + msg);
				// The countdown keeps running after a failure, so a new code can be requested only
				// when it ends.
				ToastUtil.show(MyApplication.getContext(), R.string.send_verification_code_fail);
			}
		});
	}

}
