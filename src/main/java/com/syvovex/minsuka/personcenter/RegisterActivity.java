/*
 * Registers a new account by phone number: the user asks for an SMS code, then sends the phone
 * number, the code and a password to the server. Taps on the code button, register button,
 * protocol link, back arrow and the two dialog buttons all go through onClick. Two flags stop
 * repeated actions: canGetCode blocks a new code request until the countdown driven by mHandler's
 * message 1 runs out, and isSubmit blocks a second registration while one is in flight. A
 * successful registration passes the phone and password to put and closes the page a second later;
 * server code 14 instead shows a dialog that offers to go to LoginActivity.
 */
package com.syvovex.minsuka.personcenter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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
 * 短信注册页面
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.et_verification_code)
	private EditText et_verification_code;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_get_verification_code)
	private TextView tv_get_verification_code;
	/**
	 * Filled from the trimmed input by verifyInfo or verifyPhone; the network callbacks read them
	 * later, so they hold what was sent.
	 */
	private String phone, verification_code, password;
	/**
	 * True from the start of submitInfo until either callback returns; submit refuses to send
	 * again meanwhile and shows submit_ing instead.
	 */
	private boolean isSubmit=false;
	/**
	 * Cleared by getCode and set again only when the countdown reaches zero, not when the request
	 * finishes.
	 */
	private boolean canGetCode=true;
	/**
	 * Seconds left on the resend countdown; it is reset to Contant.COUNTDOWN once it runs out.
	 */
	private int time=Contant.COUNTDOWN;
	/**
	 * Built on first use by showDialog and reused on every later show.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView() {
		// Must run before tv_title is touched, because the annotated fields stay null until
		// injection.
		ViewUtils.inject(this);
	    this.tv_title.setText(R.string.register);
	}

	@OnClick({R.id.tv_get_verification_code,R.id.tv_register,R.id.tv_protocol,R.id.iv_back})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_get_verification_code:
			getVerificationCode();
			break;
		case R.id.tv_register:
			submit();
			break;
		case R.id.tv_protocol:
			Intent intent=new Intent(RegisterActivity.this,ProtocalActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		// bt_cancel and bt_sure are not in the @OnClick list; they reach here only because
		// getDialog sets this activity as their listener, so dialog is already built.
		case R.id.bt_cancel:
			
			dialog.dismiss();
			
			break;
		case R.id.bt_sure:
			
			dialog.dismiss();
			
			// The phone is passed to put before LoginActivity opens and this page closes.
			put("phone",phone);
			Intent intent1=new Intent(RegisterActivity.this,LoginActivity.class);
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the fields in order and toasts only the first problem, e.g. an empty phone toasts
	 * input_phone without looking at the code or password. It also refreshes phone,
	 * verification_code and password for submitInfo.
	 */
	private boolean verifyInfo() {
		boolean valid = false;
		phone = et_phone.getText().toString().trim();
		verification_code = et_verification_code.getText().toString().trim();
		password = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(getApplicationContext(), R.string.input_phone);
			return valid;
		} else if (!Utils.checkMobileNumber(phone)) {
			ToastUtil.show(getApplicationContext(), R.string.input_phone_error);
			return valid;
		}else if(TextUtils.isEmpty(verification_code)){
			ToastUtil.show(getApplicationContext(), R.string.input_verification_code);
			return valid;
		}
		else if (TextUtils.isEmpty(password)) {
			ToastUtil.show(getApplicationContext(), R.string.input_pwd);
			return valid;
		}
		else if (!Utils.checkPassword(password)) {
			ToastUtil.show(getApplicationContext(), R.string.input_pwd_error);
			return valid;
		} 
		else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Runs the same two phone checks as verifyInfo, for when only a code request is needed.
	 */
	private boolean verifyPhone(){
		boolean valid = false;
		phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(getApplicationContext(), R.string.input_phone);
			return valid;
		} else if (!Utils.checkMobileNumber(phone)) {
			ToastUtil.show(getApplicationContext(), R.string.input_phone_error);
			return valid;
		}
		else {
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Input is validated before the network check, so an offline user with bad input sees the
	 * input error first.
	 */
	private void submit() {
		if(!isSubmit){
			if (verifyInfo()) {
				if (NetworkUtils.isNetworkConnected(this)) {
					showProgress(2);
					submitInfo();
				} else {
					ToastUtil.show(this, R.string.no_network);
				}
			}
		}else{
			ToastUtil.show(this, R.string.submit_ing);
		}
	}
	
	
	/**
	 * Sends mobile, validCode and pwd as POST body fields; both callbacks clear isSubmit and hide
	 * the progress shown by submit.
	 */
	private void submitInfo() {
		isSubmit=true;
		RequestParams params=new RequestParams();
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("validCode", verification_code);
		params.addBodyParameter("pwd", password);
	    LogUtil.logzjp("获取注册码url=https://api.homestay.example/houseapp/registerMobile.html");
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "https://api.homestay.example/houseapp/registerMobile.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
		        LogUtil.logzjp("提交申请成功,返回数据="+ responseInfo.result);
				isSubmit=false;
				hideProgress();
				if(!TextUtils.isEmpty(responseInfo.result)){
					try {
						JSONObject jsonObject=new JSONObject(responseInfo.result);
						// A missing "code" reads as 0 through optInt and takes the success branch.
						int code=jsonObject.optInt("code");
						String msg=jsonObject.optString("message");
						// The server's message is toasted whatever the code, before the code is
						// acted on.
						if(!TextUtils.isEmpty(msg)){
						    ToastUtil.show(MyApplication.getContext(), msg);
						}
						if(code==0){
							put("phone",phone);
							put("password",password);
							// mHandler's message 0 finishes the activity one second later.
							mHandler.sendEmptyMessageDelayed(0, 1000); 
						}else if(code==14){
							showDialog();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(MyApplication.getContext(), R.string.register_fail);
					}
				}else{
					ToastUtil.show(MyApplication.getContext(), R.string.register_fail);
				}
			
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("提交申请失败,"+ msg);
				ToastUtil.show(MyApplication.getContext(), R.string.register_fail);
				isSubmit=false;
				hideProgress();
			}
		});
	
	}
	
   //---------------------------------------获取短信相关-------------------------
	private void getVerificationCode() {
		// While a countdown runs, the tap is ignored with no toast.
		if(canGetCode){
			if (verifyPhone()) {
				if (NetworkUtils.isNetworkConnected(this)) {
					// The button is disabled and the countdown started before the request, so the
					// countdown runs whatever the request's outcome.
					tv_get_verification_code.setEnabled(false);
					mHandler.sendEmptyMessage(1);
					getCode();
				} else {
					ToastUtil.show(this, R.string.no_network);
				}
			}
		}	
	}
	
	
	
	
	/**
	 * Posts the phone to the SMS endpoint; the callbacks only report the result and leave
	 * canGetCode alone, and the countdown restores it.
	 */
	private void getCode() {
		canGetCode=false;
		RequestParams params=new RequestParams();
		params.addBodyParameter("phone", phone);
	    LogUtil.logzjp("获取验证码url=https://api.homestay.example/houseapp/sendMsg.html");
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "https://api.homestay.example/houseapp/sendMsg.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
		        LogUtil.logzjp("提交成功,返回数据="+ responseInfo.result);
				if(!TextUtils.isEmpty(responseInfo.result)){
					try {
						JSONObject jsonObject=new JSONObject(responseInfo.result);
						int code=jsonObject.optInt("code");
						String msg=jsonObject.optString("message");
						// The server message is shown as is; the code value is not acted on.
						ToastUtil.show(MyApplication.getContext(), msg);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					ToastUtil.show(MyApplication.getContext(), R.string.send_verification_code_fail);
				}
				hideProgress();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("提交失败,"+ msg);
				ToastUtil.show(MyApplication.getContext(), R.string.send_verification_code_fail);
				hideProgress();
			}
		});
	
	}

	
	
	
	/**
	 * Message 0 closes the page after a successful registration; message 1 is one countdown tick,
	 * re-posted every second.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				// Example: starting from 3, the ticks show 重新发送3, 重新发送2, 重新发送1 a second apart; the
				// fourth tick finds 0 and restores the button label, the time and canGetCode.
				if (time > 0) {
					tv_get_verification_code.setText("重新发送"+time);
					time--;
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					tv_get_verification_code.setEnabled(true);
					tv_get_verification_code.setText(R.string.get_verification_code);
				    time = Contant.COUNTDOWN;
				    canGetCode=true;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks and the delayed finish so they don't run against a
		// destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
	}
	
	
	//弹出dialog-------------------------------------
	private void showDialog() {
		if (dialog == null) {
			dialog=getDialog();
		}
		dialog.show();
	}
	
	
	/**
	 * Inflates the dialog layout and wires its two buttons to onClick; a touch outside the dialog
	 * dismisses it.
	 */
	private Dialog getDialog(){
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.person_register_dialog1, null);  
		Dialog dialog=new Dialog(this,R.style.dialog);
		dialog.setContentView(linearLayout);
		dialog.setCanceledOnTouchOutside(true);
		linearLayout.findViewById(R.id.bt_sure).setOnClickListener(this);
		linearLayout.findViewById(R.id.bt_cancel).setOnClickListener(this);
		return dialog;
	}
	
}
