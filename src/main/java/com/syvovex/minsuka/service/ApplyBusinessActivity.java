/*
 * Collects an application to become a partner merchant: a type radio choice, phone, address,
 * representative work and five gallery images. Submit validates the form, checks the network, then
 * starts all five image uploads at once. Each successful upload stores its returned server path in
 * applyBusiness, and the fifth success posts message 1 to mHandler. That message sends the form
 * with those paths to the team endpoint, and a code 0 reply closes the screen one second later.
 * isSubmit blocks a second submit while requests run, and attempt discards upload callbacks from
 * an earlier submit.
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
import android.widget.RadioButton;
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
import com.syvovex.minsuka.service.model.ApplyBusiness;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;
import com.syvovex.minsuka.util.ToastUtil;
import com.syvovex.minsuka.util.Utils;
import com.syvovex.minsuka.view.StateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请成为合作商户界面
 * */
public class ApplyBusinessActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.rb_shanghu)
	private RadioButton rb_shanghu;

	@ViewInject(R.id.rb_tuandui)
	private RadioButton rb_tuandui;

	@ViewInject(R.id.et_phone)
	private EditText et_phone;

	@ViewInject(R.id.et_address)
	private EditText et_address;

	@ViewInject(R.id.et_work)
	private EditText et_work;

	// 身份证扫描件
	@ViewInject(R.id.iv_sf_image1)
	private StateImageView iv_sf_image1;

	// 工商营业执照扫描件
	@ViewInject(R.id.iv_gszz_image1)
	private StateImageView iv_gszz_image1;

	// 案例图片
	@ViewInject(R.id.iv_case_image1)
	private StateImageView iv_case_image1;
	@ViewInject(R.id.iv_case_image2)
	private StateImageView iv_case_image2;
	@ViewInject(R.id.iv_case_image3)
	private StateImageView iv_case_image3;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.bt_submit)
	private TextView bt_submit;

	/**
	 * Local file paths of the picked images, set in onActivityResult and null until picked;
	 * verifyInfo requires all five before anything is uploaded.
	 */
	private String shenfen1;
	private String gongshang1;
	private String case1;
	private String case2;
	private String case3;
	/**
	 * Set by submit and cleared on any upload failure or when the final request ends; while true,
	 * bt_submit only shows a toast.
	 */
	private boolean isSubmit = false;
	/**
	 * what 0 closes the screen after a successful application; what 1 starts the final request
	 * once the fifth upload has succeeded.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				// 发送申请信息
				sendAllInfo();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Filled in two stages: verifyInfo sets the text fields and the upload callbacks set the five
	 * image paths; sendAllInfo reads both.
	 */
	private ApplyBusiness applyBusiness = new ApplyBusiness();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_business);
		initView();

	}

	/**
	 * 初始化
	 * */
	private void initView() {
		// Must run before tv_title is used, because injected fields stay null until then; it also
		// binds the @OnClick handler.
		ViewUtils.inject(this);
		tv_title.setText("申请成为合作商户");
	}

	/**
	 * 相应点击事件
	 * */
	@OnClick({ R.id.iv_back, R.id.iv_sf_image1, R.id.iv_gszz_image1,
			R.id.iv_case_image1, R.id.iv_case_image2, R.id.iv_case_image3,
			R.id.bt_submit })
	public void onClick(View v) {
		// The image request codes are 1 to 3 for case images, 4 for the ID card and 5 for the
		// business licence; onActivityResult switches on the same numbers.
		switch (v.getId()) {
		case R.id.iv_sf_image1:
			getImage(4);
			break;
		case R.id.iv_gszz_image1:
			getImage(5);
			break;
		case R.id.iv_case_image1:
			getImage(1);
			break;
		case R.id.iv_case_image2:
			getImage(2);
			break;
		case R.id.iv_case_image3:
			getImage(3);
			break;
		case R.id.bt_submit:
			if (isSubmit) {
				ToastUtil.show(this, R.string.submit_ing);
			} else {
				if (verifyInfo()) {
					// 校验数据
					if (NetworkUtils.isNetworkConnected(this)) {
						// 提交申请信息
						submit();
					} else {
						ToastUtil.show(this, R.string.no_network);
					}
				}
			}
			break;
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取图片
	 */
	private void getImage(int requstCode) {
		LogUtil.logzjp("getImage,i=" + requstCode);
		// Opens a picker over the external image store; the choice comes back to onActivityResult
		// under the given request code.
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i, requstCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so only a non-null data intent replaces a path; otherwise the
		// earlier pick and preview stay.
		if (data != null) {
			switch (requestCode) {
			case 1:
				// Turns the content Uri into a file path, then wraps it as a file-scheme Uri so
				// the image loader can preview it in the matching view.
				case1 = Utils.getPathFromLocalUri(this, data.getData());
				String uri1 = ImageDownloader.Scheme.FILE.wrap(case1);
				MyApplication.imageLoader.displayImage(uri1, iv_case_image1,
						MyApplication.options);
				LogUtil.logzjp("case1=" + case1);
				break;
			case 2:
				case2 = Utils.getPathFromLocalUri(this, data.getData());
				String uri2 = ImageDownloader.Scheme.FILE.wrap(case2);
				MyApplication.imageLoader.displayImage(uri2, iv_case_image2,
						MyApplication.options);
				LogUtil.logzjp("case2=" + case2);
				break;
			case 3:
				case3 = Utils.getPathFromLocalUri(this, data.getData());
				String uri3 = ImageDownloader.Scheme.FILE.wrap(case3);
				MyApplication.imageLoader.displayImage(uri3, iv_case_image3,
						MyApplication.options);
				LogUtil.logzjp("case3=" + case3);
				break;
			case 4:
				shenfen1 = Utils.getPathFromLocalUri(this, data.getData());
				String uri4 = ImageDownloader.Scheme.FILE.wrap(shenfen1);
				MyApplication.imageLoader.displayImage(uri4, iv_sf_image1,
						MyApplication.options);
				LogUtil.logzjp("shenfen1=" + shenfen1);
				break;
			case 5:
				gongshang1 = Utils.getPathFromLocalUri(this, data.getData());
				String uri5 = ImageDownloader.Scheme.FILE.wrap(gongshang1);
				MyApplication.imageLoader.displayImage(uri5, iv_gszz_image1,
						MyApplication.options);
				LogUtil.logzjp("gongshang1=" + gongshang1);
				break;

			default:
				break;
			}

		}

		// The base class is called for every request code, after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 校验信息
	 * */
	private boolean verifyInfo() {
		// Checks run in a fixed order, and only the first missing item is reported; with phone and
		// address both empty, only the phone toast appears.
		boolean isVerify = false;
		// The type is the text of whichever radio button is used: the team one if checked,
		// otherwise the merchant one.
		if (rb_tuandui.isChecked()) {
			applyBusiness.type = rb_tuandui.getText().toString().trim();
		} else {
			applyBusiness.type = rb_shanghu.getText().toString().trim();
		}
		applyBusiness.phone = et_phone.getText().toString().trim();
		applyBusiness.address = et_address.getText().toString().trim();
		applyBusiness.work = et_work.getText().toString().trim();

		if (TextUtils.isEmpty(applyBusiness.type)) {
			Toast.makeText(getApplicationContext(), "请选择商户类型",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(applyBusiness.phone)) {
			Toast.makeText(getApplicationContext(), "请输入固定电话",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(applyBusiness.address)) {
			Toast.makeText(getApplicationContext(), "请输入固定地址",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(applyBusiness.work)) {
			Toast.makeText(getApplicationContext(), "请输入代表作品",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(shenfen1)) {
			Toast.makeText(getApplicationContext(), "请选择身份证扫描件",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(gongshang1)) {
			Toast.makeText(getApplicationContext(), "请选择工商营业执照原件扫描件",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(case1) && TextUtils.isEmpty(case2)
				&& TextUtils.isEmpty(case3)) {
			Toast.makeText(getApplicationContext(), "请选择案例图片",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(case1) || TextUtils.isEmpty(case2)
				|| TextUtils.isEmpty(case3)) {
			Toast.makeText(getApplicationContext(), "请选择3张案例图片",
					Toast.LENGTH_SHORT).show();
		} else {
			isVerify = true;
		}
		return isVerify;
	}

	/**
	 * 提交申请
	 * */
	private void submit() {
		// picCount is reset and the attempt numbered anew before the uploads start, so uploads
		// left over from an earlier failed attempt do not carry into this run.
		showProgress(2);
		isSubmit = true;
		// 每次提交重新计数已上传的图片
		picCount = 0;
		attempt++;
		// 发送图片
		sendPics();
	}

	/**
	 * 图片列表
	 * */
	private void sendPics() {
		// The list order fixes each upload's index: 0 to 2 are case images, 3 is the ID card and 4
		// is the licence. The success callback maps results back by that index.
		List<String> images = new ArrayList<String>();
		images.add(case1);
		images.add(case2);
		images.add(case3);
		images.add(shenfen1);
		images.add(gongshang1);
		for (int i = 0; i < images.size(); i++) {
			submitImage(images.get(i), i);
		}
	}

	/**
	 * Counts successful uploads in the current attempt; submit resets it to 0.
	 */
	private volatile int picCount = 0;
	/**
	 * Numbers the submit attempts, so upload callbacks of an earlier attempt are ignored.
	 */
	private int attempt = 0;

	private void submitImage(String localpath, final int index) {
		RequestParams params = new RequestParams();
		// With an empty path the request carries no file part. Submit only runs after verifyInfo
		// has required all five paths.
		if (!TextUtils.isEmpty(localpath)) {
			params.addBodyParameter("file", new File(localpath));
		}
		// Captures the attempt number when the request starts, so its callbacks can tell whether a
		// newer submit has begun.
		final int current = attempt;
		LogUtil.logzjp("上传图片" + index
				+ ",url=https://api.homestay.example/houseapp/user/uploadAvatar.html");
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST,
				"https://api.homestay.example/houseapp/user/uploadAvatar.html",
				params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogUtil.logzjp("提交成功,返回数据=" + response.result);
				// Replies from an earlier attempt return here without touching the count or the UI
				// state.
				if (current != attempt) {
					return;
				}
				if (!TextUtils.isEmpty(response.result)) {
					try {
						JSONObject jsonObject = new JSONObject(response.result);
						// optInt gives 0 when "code" is absent, so a JSON reply without a code
						// counts as success.
						int code = jsonObject.optInt("code");
						// Success with any other code, or a reply that is not JSON, leaves the
						// count unchanged and ends this attempt below, so submit can be tapped
						// again.
						if (code == 0) {
							if (index == 0) {
								// optString gives an empty string when "data" is absent, and that
								// value is then sent as the picture path.
								applyBusiness.case_image1 = jsonObject
										.optString("data");
							} else if (index == 1) {
								applyBusiness.case_image2 = jsonObject
										.optString("data");
							} else if (index == 2) {
								applyBusiness.case_image3 = jsonObject
										.optString("data");
							} else if (index == 3) {
								applyBusiness.sf_image1 = jsonObject
										.optString("data");
							} else if (index == 4) {
								applyBusiness.gszz_image1 = jsonObject
										.optString("data");
							}
							picCount++;
							// Only this attempt's callbacks count, so the one that brings the
							// count to 5 posts message 1 exactly once.
							if (picCount >= 5) {
								mHandler.sendEmptyMessage(1);
							}
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					LogUtil.logzjp("提交图片" + index + "失败");
				}
				// This point is reached on an empty reply, a non-zero code or unparsable JSON. It
				// toasts a failure and clears isSubmit so the user can submit again.
				ToastUtil
						.show(MyApplication.getContext(), R.string.submit_fail);
				isSubmit = false;
				hideProgress();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("提交图片" + index + "失败," + msg);
				if (current != attempt) {
					return;
				}
				// A transport failure only clears the busy state and progress; unlike the success
				// path, it shows no toast here.
				isSubmit = false;
				hideProgress();
			}
		});
	}

	/**
	 * 发送所有申请信息
	 * */
	private void sendAllInfo() {

		// The type goes as "source" and the work as "works"; the five picture fields carry the
		// server paths returned by the uploads.
		RequestParams params = new RequestParams();
		params.addBodyParameter("source", applyBusiness.type);
		params.addBodyParameter("phone", applyBusiness.phone);
		params.addBodyParameter("address", applyBusiness.address);
		params.addBodyParameter("works", applyBusiness.work);
		params.addBodyParameter("firstPic", applyBusiness.case_image1);
		params.addBodyParameter("secondPic", applyBusiness.case_image2);
		params.addBodyParameter("thirdPic", applyBusiness.case_image3);
		params.addBodyParameter("cardPath", applyBusiness.sf_image1);
		params.addBodyParameter("businessPath", applyBusiness.gszz_image1);
		params.addBodyParameter("userId", MyApplication.USERID);
		LogUtil.logzjp("申请成为合作商户url=https://api.homestay.example/houseapp/team/addTeam.html");
		NetworkUtils.loadData(HttpRequest.HttpMethod.POST,
				"https://api.homestay.example/houseapp/team/addTeam.html",
				params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogUtil.logzjp("提交申请成功,返回数据=" + response.result);
				// The busy state and progress are cleared before the reply is parsed, so every
				// outcome re-enables submit.
				isSubmit = false;
				hideProgress();
				if (!TextUtils.isEmpty(response.result)) {
					try {
						JSONObject jsonObject = new JSONObject(response.result);
						int code = jsonObject.optInt("code");
						// Any server message is shown whether the code means success or failure.
						String msg = jsonObject.optString("message");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.show(MyApplication.getContext(), msg);
						}
						if (code == 0) {
							// The one-second delay lets the message toast show before message 0
							// closes the screen.
							mHandler.sendEmptyMessageDelayed(0, 1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(MyApplication.getContext(),
								R.string.submit_fail);
					}

				} else {
					ToastUtil.show(MyApplication.getContext(),
							R.string.submit_fail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.logzjp("提交申请失败," + msg);
				// A network-level failure of the final request shows the generic failure toast and
				// re-enables submit.
				ToastUtil
						.show(MyApplication.getContext(), R.string.submit_fail);
				isSubmit = false;
				hideProgress();
			}
		});

	}
}
