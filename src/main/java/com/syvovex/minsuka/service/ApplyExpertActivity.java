/*
 * Collects an expert application (personal details, three case images and a phone number), uploads
 * the three images one by one, then posts the form with the returned image references. A tap on
 * submit runs verifyInfo, then submit, which fires the three uploads in parallel through
 * submitImage. Each successful upload stores its reference in applyExpert and counts up picCount;
 * the callback that reaches three posts message 1 to mHandler, which calls sendAllInfo. The
 * isSubmit flag blocks a second submission while uploads or the form request are in flight, and
 * the attempt number discards replies from an earlier, abandoned attempt.
 */
package com.syvovex.minsuka.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.service.model.ApplyExpert;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;
import com.syvovex.minsuka.view.StateImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * </br>申请成为专家
 */
public class ApplyExpertActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Text fields whose trimmed contents are copied into applyExpert by verifyInfo on every submit
	 * tap.
	 */
	@ViewInject(R.id.et_name) private EditText et_name;
	@ViewInject(R.id.et_time) private EditText et_time;
	@ViewInject(R.id.et_school) private EditText et_school;
	@ViewInject(R.id.et_honor) private EditText et_honor;
	@ViewInject(R.id.et_work) private EditText et_work;
	@ViewInject(R.id.et_phone) private EditText et_phone;
	
	/**
	 * Tapping one of these starts the gallery picker with the matching request code, and the
	 * picked image is shown back in it.
	 */
	@ViewInject(R.id.iv_case_image1) private StateImageView iv_case_image1;
	@ViewInject(R.id.iv_case_image2) private StateImageView iv_case_image2;
	@ViewInject(R.id.iv_case_image3) private StateImageView iv_case_image3;
	
	@ViewInject(R.id.bt_submit) private TextView bt_submit;
	@ViewInject(R.id.tv_title) private TextView tv_title;
	
	/**
	 * Read from the launching intent, defaulting to 0 when absent; it picks the title and the
	 * application type sent to the server.
	 */
	private int deptid;
	
	/**
	 * True from submit until an upload fails or the form request answers, so repeated taps only
	 * show a toast.
	 */
	private boolean isSubmit=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_expert);
		deptid=getIntent().getIntExtra("deptid", 0);
		initView();
	};

	private void initView() {
		ViewUtils.inject(this);
		// Any deptid other than STAR or DESIGNER, including the default 0, leaves the layout's own
		// title.
		if(deptid==ServiceFragment.STAR){
			tv_title.setText("申请成为民宿专家");
		}else if(deptid==ServiceFragment.DESIGNER){
			tv_title.setText("申请成为设计大师");
		}
	}

	@OnClick({R.id.iv_back,R.id.iv_case_image1,R.id.iv_case_image2,R.id.iv_case_image3,R.id.bt_submit})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_case_image1:
			getImage(CASE_IMAGE1);
			break;
		case R.id.iv_case_image2:
			getImage(CASE_IMAGE2);
			break;
		case R.id.iv_case_image3:
			getImage(CASE_IMAGE3);
			break;
		case R.id.bt_submit:
			// Checks run in order: pending submission, then field validation, then connectivity,
			// so a submit without network still shows validation errors first.
			if(!isSubmit){
				if(verifyInfo()){
					if(NetworkUtils.isNetworkConnected(this)){
						submit();
					}else{
						ToastUtil.show(this, R.string.no_network);
					}
				}
			}else{
				ToastUtil.show(this, R.string.submit_ing);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * </br>申请信息
	 */
	private ApplyExpert applyExpert=new ApplyExpert();
	/**
	 * Local file paths of the picked case images, set in onActivityResult and empty until the
	 * matching image is picked.
	 */
	private String case1,case2,case3;
	
	/**
	 * </br>验证申请信息
	 * @return
	 */
	private boolean verifyInfo(){
		// Fields are checked in form order and only the first missing one is reported; phone is
		// checked last, after the images.
		boolean isSuccess=false;
		applyExpert.name=et_name.getText().toString().trim();
		applyExpert.time=et_time.getText().toString().trim();
		applyExpert.school=et_school.getText().toString().trim();
		applyExpert.honor=et_honor.getText().toString().trim();
		applyExpert.work=et_work.getText().toString().trim();
		applyExpert.phone=et_phone.getText().toString().trim();
		// Only STAR maps to "1"; DESIGNER and any other value, including the default 0, map to
		// "2".
		if(deptid==ServiceFragment.STAR){
			applyExpert.type="1";
		}else{
			applyExpert.type="2";
		}
		if(TextUtils.isEmpty(applyExpert.name)){
			Toast.makeText(getApplicationContext(), "请输入真实姓名", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(applyExpert.time)){
			Toast.makeText(getApplicationContext(), "请输入从业时间", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(applyExpert.school)){
			Toast.makeText(getApplicationContext(), "请输入毕业院校", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(applyExpert.honor)){
			Toast.makeText(getApplicationContext(), "请输入个人荣誉", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(applyExpert.work)){
			Toast.makeText(getApplicationContext(), "请输入代表作品", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(case1)&&TextUtils.isEmpty(case2)&&TextUtils.isEmpty(case3)){
			Toast.makeText(getApplicationContext(), "请选择案例图片", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(case1)||TextUtils.isEmpty(case2)||TextUtils.isEmpty(case3)){
			Toast.makeText(getApplicationContext(), "请选择3张案例图片", Toast.LENGTH_SHORT).show();
		}else{
			if(TextUtils.isEmpty(applyExpert.phone)){
				Toast.makeText(getApplicationContext(), "请输入联系方式", Toast.LENGTH_SHORT).show();
			}else{
				isSuccess=true;
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * Request codes for the picker, matched back in onActivityResult to fill case1, case2 or
	 * case3.
	 */
	private static final int CASE_IMAGE1=1;
	private static final int CASE_IMAGE2=2;
	private static final int CASE_IMAGE3=3;
	/**
	 * </br>选择案例图片
	 * @param requestCode
	 */
	private void getImage(int requestCode){
		LogUtil.logzjp("getImage,i="+requestCode);
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is used whenever data is present; the request code alone decides which path
		// and view are updated.
		if(data!=null){
			switch (requestCode) {
			case CASE_IMAGE1:
				// The content URI from the picker is turned into a file path, which the image
				// loader then shows through its file scheme.
				case1 = Utils.getPathFromLocalUri(ApplyExpertActivity.this, data.getData());
				String uriString1 = ImageDownloader.Scheme.FILE.wrap(case1);
				MyApplication.imageLoader.displayImage(uriString1,
						iv_case_image1, MyApplication.options);
				LogUtil.logzjp("case1="+case1);
				break;
			case CASE_IMAGE2:
				case2 = Utils.getPathFromLocalUri(ApplyExpertActivity.this, data.getData());
				String uriString2 = ImageDownloader.Scheme.FILE.wrap(case2);
				MyApplication.imageLoader.displayImage(uriString2,
						iv_case_image2, MyApplication.options);
				LogUtil.logzjp("case2="+case2);
				break;
			case CASE_IMAGE3:
				case3 = Utils.getPathFromLocalUri(ApplyExpertActivity.this, data.getData());
				String uriString3 = ImageDownloader.Scheme.FILE.wrap(case3);
				MyApplication.imageLoader.displayImage(uriString3,
						iv_case_image3, MyApplication.options);
				LogUtil.logzjp("case3="+case3);
				break;

			default:
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Counts successful uploads of the current attempt; submit sets it back to 0.
	 */
	private volatile int picCount=0;
	/**
	 * Numbers the submit attempts, so upload callbacks of an earlier attempt are ignored.
	 */
	private int attempt=0;
	private void submit(){
		// The flag is set before any upload starts, so a tap while uploads are running shows the
		// submitting toast instead of starting again.
		showProgress(2);
		isSubmit=true;
		// The count is reset and the attempt numbered anew, so uploads left over from an earlier
		// failed attempt do not carry into this one.
		picCount=0;
		attempt++;
		sendPics();
	}
	
	/**
	 * </br>上传案例图片
	 */
	private void sendPics(){
		// The list order fixes the index passed on: case1 is 0, case2 is 1 and case3 is 2, which
		// onSuccess maps to imagePath1 to imagePath3.
		ArrayList<String> images=new ArrayList<String>();
		images.add(case1);
		images.add(case2);
		images.add(case3);
		for(int i=0;i<images.size();i++){
			submitImage(images.get(i), i);
		}
	}
	/**
	 * </br>上传图片
	 * @param localpath
	 * @param index
	 */
	private void submitImage(String localpath,final int index){
		RequestParams params=new RequestParams();
		// verifyInfo has already required all three paths, so on this path each request carries a
		// file.
		if(!TextUtils.isEmpty(localpath)){
			params.addBodyParameter("file", new File(localpath));
		}
		// Captured per request so its callbacks can tell whether a newer attempt has started
		// since.
		final int current=attempt;
		LogUtil.logzjp("上传图片"+index+",url=https://api.homestay.example/houseapp/user/uploadAvatar.html");
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "https://api.homestay.example/houseapp/user/uploadAvatar.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logzjp("提交成功,返回数据="+responseInfo.result);
				// For example, if attempt 1 fails on image 2 and the user resubmits, attempt
				// becomes 2; a late reply for image 3 of attempt 1 has current 1 and is dropped,
				// so it neither counts up picCount nor overwrites imagePath3.
				if(current!=attempt){
					return;
				}
				if(!TextUtils.isEmpty(responseInfo.result)){
					try{
						JSONObject jsonObject=new JSONObject(responseInfo.result);
						int code=jsonObject.optInt("code");
						if(code==0){
							// The index decides which slot the server's returned path fills, so
							// uploads finishing out of order still land in the right slot.
							if(index==0){
								applyExpert.imagePath1=jsonObject.optString("data");
							}else if(index==1){
								applyExpert.imagePath2=jsonObject.optString("data");
							}else if(index==2){
								applyExpert.imagePath3=jsonObject.optString("data");
							}
							picCount++;
							// Each upload callback of this attempt increments the count, so the form
							// is sent only once, on whichever callback brings it to 3. If an upload
							// fails, the count never reaches 3 and the form is not sent.
							if(picCount>=3){//所有图片上传成功
								mHandler.sendEmptyMessage(1);
							}
							return;
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
				}else{
					LogUtil.logzjp("提交图片"+index+"失败");
				}
				// Any other code, an empty reply or one that is not JSON ends this attempt, so
				// submit can be tapped again.
				ToastUtil.show(MyApplication.getContext(), R.string.submit_fail);
				isSubmit=false;
				hideProgress();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("提交图片"+index+"失败,"+msg);
				if(current!=attempt){
					return;
				}
				// A failed upload of the current attempt clears the flag and hides progress,
				// leaving the other uploads' replies to be counted but never reaching 3.
				isSubmit=false;
				hideProgress();
			}
			
		});
	}
	
	/**
	 * </br>发送所有信息
	 */
	private void sendAllInfo(){
		// Sends the text fields, the three server-side image paths gathered by the uploads, the
		// type and the user id in one request.
		RequestParams params=new RequestParams();
		params.addBodyParameter("realName", applyExpert.name);
		params.addBodyParameter("workTime", applyExpert.time);
		params.addBodyParameter("finishSchool", applyExpert.school);
		params.addBodyParameter("honor", applyExpert.honor);
		params.addBodyParameter("works", applyExpert.work);
		params.addBodyParameter("firstPic", applyExpert.imagePath1);
		params.addBodyParameter("secondPic", applyExpert.imagePath2);
		params.addBodyParameter("thirdPic", applyExpert.imagePath3);
		params.addBodyParameter("phone", applyExpert.phone);
		params.addBodyParameter("type", applyExpert.type);
		params.addBodyParameter("userId", MyApplication.USERID);
		LogUtil.logzjp("申请成为专家url=https://api.homestay.example/houseapp/personalInfo/addInfo.html");
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST, "https://api.homestay.example/houseapp/personalInfo/addInfo.html", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.logzjp("提交申请成功,返回数据="+responseInfo.result);
				
				// The flag and progress are cleared as soon as any reply arrives, before the reply
				// is parsed, so every branch below leaves the form ready for another tap.
				isSubmit=false;
				
				hideProgress();
				
				if(!TextUtils.isEmpty(responseInfo.result)){
					try {
						JSONObject jsonObject=new JSONObject(responseInfo.result);
						
						int code= jsonObject.optInt("code");
						
						String msg= jsonObject.optString("message");
						
						if(!TextUtils.isEmpty(msg)){
							ToastUtil.show(MyApplication.getContext(), msg);
						}
						
						// Only code 0 closes the screen, after one second so the server's message
						// toast is visible first; any other code keeps the form open.
						if(code==0){
							mHandler.sendEmptyMessageDelayed(0, 1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(MyApplication.getContext(), R.string.submit_fail);
					}
				}else{
					ToastUtil.show(MyApplication.getContext(), R.string.submit_fail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("提交申请失败,"+msg);
				ToastUtil.show(MyApplication.getContext(), R.string.submit_fail);
				isSubmit=false;
				hideProgress();
			}
			
		});
	}
	
	/**
	 * Bridges the upload callbacks and the form request: message 1 starts sendAllInfo once all
	 * images are up, and message 0 closes the activity after a successful application.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				sendAllInfo();
				break;
			default:
				break;
			}
		}
	};
	
	

}
