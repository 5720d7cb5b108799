/*
 * Collects a contact name and phone number for a request to run a lodging, checks that both are
 * filled in, and posts them to the server. A tap on submit goes through submit, which refuses a
 * second request, validates, checks connectivity and then calls submitInfo to send the POST. The
 * isSubmit flag is set before sending and cleared in both callbacks. On a response with code 0,
 * the handler closes the screen one second later, after the server message toast has appeared.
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
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做民宿提交信息Activity
 */
public class DominsuActivity extends BaseActivity implements View.OnClickListener {

	/** 标题 */
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.et_name)
	private EditText et_name;// 姓名
	@ViewInject(R.id.et_phone)
	private EditText et_phone;// 手机号

	private String name;// 姓名
	private String phone;// 手机号

	/**
	 * True from the moment a request is sent until its success or failure callback runs.
	 */
	private boolean isSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dominsu);
		initView();
	}

	/**
	 * Message 0 is posted only after a successful submit, so the close comes after the result
	 * toast.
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
		// Must run before any field is used, because it fills the annotated views.
		ViewUtils.inject(this);
		tv_title.setText(R.string.do_minsu);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

	}

	@Override
	@OnClick({ R.id.iv_back, R.id.tv_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_submit:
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

		// Trimmed values are kept in fields because submitInfo reads name and phone later rather
		// than the inputs; an input of two spaces becomes empty and is rejected.
		name = et_name.getText().toString().trim();
		phone = et_phone.getText().toString().trim();

		// Checks run in order and only the first failure is shown, so an empty name hides an empty
		// phone.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(getApplicationContext(), R.string.name_empty);
		} else if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(getApplicationContext(), R.string.phone_empty);
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * 提交
	 */
	private void submit() {
		if (!isSubmit) {
			if (verifyInfo()) {
				if (NetworkUtils.isNetworkConnected(this)) {
					showProgress(2);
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

		// Set before the asynchronous call so that a tap arriving before the callback is refused.
		isSubmit = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("contact", name);
		params.addBodyParameter("phone", phone);

		String url = "https://api.lodging-app.example/houseapp/user/saveInfo.html";
		LogUtil.logzjp("做民宿url=" + url);
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logzjp("提交我要做民宿,返回数据=" + responseInfo.result);

				isSubmit = false;
				hideProgress();

				// optInt yields 0 when code is absent, so a JSON body without code is handled like
				// code 0. Any non-zero code leaves the screen open with only the server message
				// shown.
				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.optInt("code");
						String msg = jsonObject.optString("message");

						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(MyApplication.getContext(), msg);
						}

						if (code == 0) {
							mHandler.sendEmptyMessageDelayed(0, 1000);
						}

					} catch (JSONException e) {
						// A body that is not JSON lands here and shows the generic failure toast.
						e.printStackTrace();
						ToastUtil.show(MyApplication.getContext(), R.string.submit_fail);
					}
				} else {
					ToastUtil.show(MyApplication.getContext(), R.string.submit_fail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("提交失败," + msg);
				ToastUtil.show(MyApplication.getContext(), R.string.submit_fail);

				// Cleared so the user can try again after a network error.
				isSubmit = false;
				hideProgress();
			}
		});
	}

}
