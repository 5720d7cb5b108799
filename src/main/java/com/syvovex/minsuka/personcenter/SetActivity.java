/*
 * Shows the user's nickname and avatar on an account settings page and opens the screens that
 * change the avatar, the nickname or the password. The data is read again in onStart, so coming
 * back from one of those screens shows the current values. An image path that begins with "/" is
 * added to a fixed static host, and any other value is loaded as a full URL.
 */
package com.syvovex.minsuka.personcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.util.DownloadImageTask;
import com.syvovex.minsuka.util.LogUtil;

/**
 * 设置页
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname;
	@ViewInject(R.id.iv_user_image)
	private ImageView iv_user_image;
	private String nickname,imageurl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}
	

	private void initView() {
		ViewUtils.inject(this);
		tv_title.setText(R.string.set_account);
		
	}
	
	/**
	 * Reads nickname and imageurl through getString, with an empty default for each; with no image
	 * the view keeps whatever the layout gives it.
	 */
	private void initData() {
		nickname=getString("nickname", "");
		imageurl=getString("imageurl", "");
		tv_nickname.setText(nickname);
		if(!TextUtils.isEmpty(imageurl)){
			// A leading "/" marks a path on the server, which is joined to the static host;
			// anything else is passed on unchanged.
			if(imageurl.startsWith("/")){
				new DownloadImageTask(iv_user_image).execute("http://static.homestay.example/"+imageurl);
			}else{
				new DownloadImageTask(iv_user_image).execute(imageurl);
			}
		}
	}
	
	/**
	 * Each entry opens one settings screen; the back arrow only closes this page.
	 */
	@OnClick({R.id.iv_back,R.id.ll_change_nickname,R.id.ll_change_pwd,R.id.iv_user_image})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_user_image:
			LogUtil.logzjp("修改头像");
	        startActivity(new Intent(SetActivity.this,ChangeImageActivity.class));
			break;
		case R.id.ll_change_nickname:
			startActivity(new Intent(SetActivity.this,ChangeNicknameActivity.class));
	        break;
		case R.id.ll_change_pwd:
			startActivity(new Intent(SetActivity.this,ChangePwdActivity.class));
	        break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				break;
			default:
				break;
			}
		}
	};
}
