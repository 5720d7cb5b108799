/*
 * Lets the user change their nickname. A tap on save runs submit, which trims the input, rejects
 * an empty value or a missing network, and otherwise calls submitInfo. submitInfo posts the user
 * id and nickname. On code 0 it saves the nickname to preferences, and mHandler closes the screen
 * one second later. isSubmit stops a second request while one is in flight.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称Activity
 */
public class ChangeNicknameActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.et_nickname)
	private EditText et_nickname;// 昵称

	/**
	 * Captured at submit time and read again in the success callback, so later edits to the field
	 * do not change what gets saved.
	 */
	private String nickname;// 昵称

	/**
	 * True from the start of a request until either callback runs.
	 */
	private boolean isSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nickname);
		initView();
	}

	/**
	 * Message 0 finishes the activity. The one-second delay lets the result toast show first.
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
		tv_title.setText(R.string.change_nickname);
	}

	@Override
	@OnClick({ R.id.iv_back, R.id.tv_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.tv_save:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交
	 */
	private void submit() {
		// While a request is running, further taps only show a "submitting" toast.
		if (!isSubmit) {
			// Trimmed, so input made only of spaces counts as empty and is rejected.
			nickname = et_nickname.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				ToastUtil.show(getApplicationContext(), R.string.input_nickname);
			} else if (NetworkUtils.isNetworkConnected(this)) {
				submitInfo();
			} else {
				ToastUtil.show(this, R.string.no_network);
			}
		} else {
			ToastUtil.show(this, R.string.submit_ing);
		}
	}

	private void submitInfo() {
		showProgress(2);
		// Set before the request is sent, so a second tap during the call is blocked.
		isSubmit = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", MyApplication.USERID);
		params.addBodyParameter("nickname", nickname);

		LogUtil.logzjp("修改昵称url=" + ContentValue.send_user_nickname);
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, ContentValue.send_user_nickname, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logzjp("修改昵称,返回数据=" + responseInfo.result);

				// Reset before parsing, so an unreadable body still unlocks the form and hides the
				// dialog.
				isSubmit = false;
				hideProgress();

				if (!TextUtils.isEmpty(responseInfo.result)) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int code = jsonObject.optInt("code");
						String msg = jsonObject.optString("message");

						// The server's message is shown for any code.
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(MyApplication.getContext(), msg);
						}

						if (code == 0) {
							// Saves the trimmed value that was sent, not a value from the
							// response.
							put("nickname", nickname);
							mHandler.sendEmptyMessageDelayed(0, 1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.show(MyApplication.getContext(), R.string.save_fail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("修改昵称失败," + msg);
				// Network failures leave the screen open so the user can try again.
				ToastUtil.show(MyApplication.getContext(), R.string.save_fail);

				isSubmit = false;
				hideProgress();
			}
		});
	}

}
