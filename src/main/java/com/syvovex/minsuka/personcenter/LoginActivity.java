/*
 * Signs a user in with phone and password. Each start refills the phone field from the stored
 * value. A login tap validates the input and checks connectivity, then posts the credentials. On a
 * zero code, the returned user and token ids are stored and copied into MyApplication's static
 * fields, and a second request fetches the profile, whose non-empty fields are stored as well. The
 * stored nickname then decides, through mHandler, whether the screen simply closes or first opens
 * ChangeNicknameActivity, while the isSubmit flag turns away repeat taps during the login request.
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	private String phone;
	private String password;
	/**
	 * Set true just before the login request is sent and reset in its callbacks; while true,
	 * submit only shows a "submitting" toast.
	 */
	private boolean isSubmit = false;

	/**
	 * Driven by the profile callbacks: what 0 closes the screen, and what 1 opens
	 * ChangeNicknameActivity and then closes; any other value is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LoginActivity.this.finish();
				break;
			case 1:
				Intent i = new Intent(getApplicationContext(),
						ChangeNicknameActivity.class);
				startActivity(i);
				LoginActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just creation, so returning to this screen overwrites whatever
		// is typed in the phone field with the stored phone.
		initData();
	}

	private void initView() {
		ViewUtils.inject(this);
		tv_title.setText(R.string.login);
	}

	private void initData() {
		phone = getString("phone", "");
		et_phone.setText(phone);
	}

	/**
	 * These four ids are bound to this method by the injection in initView. Register finishes this
	 * screen, but find-password keeps it on the back stack.
	 */
	@OnClick({ R.id.iv_back, R.id.tv_find_pwd, R.id.tv_login, R.id.tv_register })
	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_find_pwd:
			i = new Intent(this, FindPasswordActivity.class);
			startActivity(i);
			break;
		case R.id.tv_register:
			i = new Intent(this, RegisterActivity.class);
			startActivity(i);
			finish();
			break;
		case R.id.tv_login:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Trims both fields into phone and password and checks them in order: empty phone, empty
	 * password, then Utils.checkPassword. Only the first failure's toast shows, and false is
	 * returned. For example, a phone of "  " trims to empty, so only input_phone appears even if
	 * the password is also blank.
	 */
	private boolean verifyInfo() {
		boolean result = false;
		phone = et_phone.getText().toString().trim();
		password = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(getApplicationContext(), R.string.input_phone);
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.show(getApplicationContext(), R.string.input_pwd);
		} else if (!Utils.checkPassword(password)) {
			ToastUtil.show(getApplicationContext(), R.string.input_pwd_error);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Checks run in this order: in-flight flag, then field validation, then connectivity. The
	 * request goes out only when all three pass.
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
		// Raised before the async call so a tap arriving before the response is rejected by
		// submit.
		isSubmit = true;
		final RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("passwd", password);
		LogUtil.logzjp("登录url=https://api.lodging.example/houseapp/login.html");
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST,
				"https://api.lodging.example/houseapp/login.html", params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// the response carries the session token, so its body is not logged
				LogUtil.logzjp("提交申请成功");
				// The flag and progress are reset before parsing, so the parse-error and
				// empty-body branches below also leave the screen usable.
				isSubmit = false;
				hideProgress();
				if (!TextUtils.isEmpty(responseInfo.result)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(responseInfo.result);

						// optInt yields 0 when "code" is absent, so a body without that field
						// takes the success branch.
						int code = jsonObject.optInt("code");
						String msg = jsonObject.optString("message");
						// Any server message is toasted whatever the code. A non-zero code shows
						// only this message and leaves the screen open.
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(MyApplication.getContext(), msg);
						}
						if (code == 0) {
							JSONObject data = jsonObject
									.optJSONObject("data");
							String userId = data.optString("userId");
							String tokenId = data.optString("tokenId");

							put("phone", phone);
							put("password", password);
							put("userId", userId);
							put("tokenId", tokenId);

							// The ids also go into MyApplication's static fields, which
							// PersoncenterActivity reads to decide login state and getUserInfo
							// sends as its parameter.
							MyApplication.USERID = userId;
							MyApplication.TOKENID = tokenId;

							// Called only after USERID is set, because the profile request sends
							// MyApplication.USERID.
							getUserInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(MyApplication.getContext(), R.string.login_fail);
					}
				} else {
					ToastUtil.show(MyApplication.getContext(),R.string.login_fail);
				}
			}

			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				LogUtil.logzjp("提交申请失败," + errorMsg);
				ToastUtil.show(MyApplication.getContext(), R.string.login_fail);
				isSubmit = false;
				hideProgress();
			}

		});
	}

	/**
	 * Posts the current USERID and, on a zero code, saves only the non-empty profile fields, so a
	 * blank server value never overwrites a stored one.
	 */
	public void getUserInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", MyApplication.USERID);

		LogUtil.logzjp("获取用户信息url=https://api.lodging.example/houseapp/user/getUserById.html");
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST,
				"https://api.lodging.example/houseapp/user/getUserById.html", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.logzjp("获取用户信息返回数据=" + responseInfo.result);
						isSubmit = false;
						hideProgress();
						if (!TextUtils.isEmpty(responseInfo.result)) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(responseInfo.result);

								int code = jsonObject.optInt("code");// 返回代码：
																		// 0=成功
								if (code == 0) {
									JSONObject data = jsonObject
											.optJSONObject("data");
									String imageurl = data
											.optString("avatar");

									String phone = data
											.optString("mobile");
									String nickname = data
											.optString("nickname");
									String introduction = data
											.optString("introduction");// 简介
									String realname = data
											.optString("realname");

									if (!TextUtils.isEmpty(imageurl)) {
										put("imageurl", imageurl);
									}
									if (!TextUtils.isEmpty(phone)) {
										// When present, the server's mobile replaces the phone
										// saved from the login form.
										put("phone", phone);
									}
									if (!TextUtils.isEmpty(nickname)) {
										put("nickname", nickname);
									}
									if (!TextUtils.isEmpty(introduction)) {
										put("introduction", introduction);
									}
									if (!TextUtils.isEmpty(realname)) {
										put("realname", realname);
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							LogUtil.logzjp("获取用户信息失败,");
						}
						// Reads the nickname back from storage rather than from the response, so
						// one stored earlier still counts if this response lacked it. The literal
						// text "null" is treated as missing: a server nickname of "null" is
						// non-empty, gets stored, then fails this check and sends message 1.
						String nickname = getString("nickname", "");
						if (!TextUtils.isEmpty(nickname)
								&& !nickname.equalsIgnoreCase("null")) {
							mHandler.sendEmptyMessage(0);
						} else {
							ToastUtil.show(MyApplication.getContext(), "请修改昵称");
							mHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(HttpException exception,
							String errorMsg) {
						LogUtil.logzjp("获取用户信息失败," + errorMsg);
						isSubmit = false;
						hideProgress();
						// A failed profile fetch just closes the screen; the ids saved at login
						// stay in place.
						mHandler.sendEmptyMessage(0);
					}
				});
	}
}
