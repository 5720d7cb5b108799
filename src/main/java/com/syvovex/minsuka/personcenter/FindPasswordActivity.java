/*
 * First step of password recovery: takes a phone number, prefilled from a stored value, validates
 * it and sends it to the forgot-password endpoint with oper 1 and an empty code and password. When
 * the server answers with code 0, the handler opens FindPasswordActivity2 half a second later,
 * passes the phone in the intent and closes this screen. isSubmit blocks a second request until a
 * callback clears it.
 */
package com.syvovex.minsuka.personcenter;

import android.content.Intent;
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
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码Activity
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.et_phone)
	private EditText et_phone;// 手机号

	private String phone;// 手机号

	/**
	 * Set in submitInfo and cleared in both callbacks; while it is true, submit only shows the
	 * in-progress toast.
	 */
	private boolean isSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initView();
		initData();
	}

	/**
	 * Message 0 is posted after a code 0 response and moves to the next step.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				goNext();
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
		tv_title.setText(R.string.reset_pwd);
		// Reads the value under key phone through BaseActivity with an empty default, so with
		// nothing stored the field starts empty.
		phone = getString("phone", "");
		et_phone.setText(phone);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	@Override
	@OnClick({ R.id.iv_back, R.id.iv_delete, R.id.tv_next_step })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// Only clears the field; the phone is read again from the field on submit.
		case R.id.iv_delete:
			et_phone.setText("");
			break;

		case R.id.tv_next_step:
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
		boolean valid = false;

		phone = et_phone.getText().toString().trim();

		// Emptiness is checked before format, so an empty field gets its own message; the format
		// rule lives in Utils.checkMobileNumber.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(getApplicationContext(), R.string.input_phone);
		} else if (!Utils.checkMobileNumber(phone)) {
			ToastUtil.show(getApplicationContext(), R.string.input_phone_error);
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 跳转到下一页
	 */
	private void goNext() {
		Intent intent = new Intent(FindPasswordActivity.this, FindPasswordActivity2.class);
		// FindPasswordActivity2 reads the phone under this same key. Calling finish removes this
		// screen, so back from step two does not return here.
		intent.putExtra("phone", phone);
		startActivity(intent);
		finish();
	}

	/**
	 * 提交
	 */
	private void submit() {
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
		params.addBodyParameter("validCode", "");
		params.addBodyParameter("newPwd", "");
		// oper 1 marks the first step. FindPasswordActivity2 posts to the same URL with oper 2 and
		// the real code and password.
		params.addBodyParameter("oper", "1");

		String url = "https://api.lodging-app.example/houseapp/user/forgetPwd.html";
		LogUtil.logzjp("忘记密码url=" + url);
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logzjp("提交申请成功,返回数据=" + responseInfo.result);

				isSubmit = false;
				hideProgress();

				// An empty body or one that is not JSON only hides the progress and leaves the
				// screen as it is, with no toast.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.optInt("code");
						String msg = jsonObject.optString("message");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(MyApplication.getContext(), msg);
						}
						// A missing code reads as 0 through optInt, so such a response also
						// advances.
						if (code == 0) {
							mHandler.sendEmptyMessageDelayed(0, 500);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("手机号验证失败," + msg);
				ToastUtil.show(MyApplication.getContext(), "手机号验证失败");

				// Reset so the user can try again after a network error.
				isSubmit = false;
				hideProgress();
			}
		});
	}

}
