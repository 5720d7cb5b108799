/*
 * Logs the user in again in the background with the phone number and password saved in the
 * activity's key-value store, and refreshes the saved session. autoLogin does nothing unless the
 * device is online and both a saved userId and a saved tokenId are non-empty. It then POSTs the
 * phone and password to the login endpoint. A reply whose code is 0 writes the phone, password,
 * new userId and new tokenId back to the store and copies the two ids into MyApplication's static
 * fields. Any other reply, an empty body or a network failure only logs, leaving the old values in
 * place.
 */
package com.syvovex.minsuka.personcenter.util;

import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.util.LogUtil;
import com.syvovex.minsuka.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonUtil {
	
	public static void autoLogin(final BaseActivity act){
		if (NetworkUtils.isNetworkConnected(act)) {
			String userId = act.getString("userId","");
			String tokenId = act.getString("tokenId","");
			final String phone = act.getString("phone","");
			final String password = act.getString("password","");
			// The stored userId and tokenId decide only whether to send; the request body carries
			// just the phone and password.
			if(!TextUtils.isEmpty(userId)&&!TextUtils.isEmpty(tokenId)){
				//自动登录
				LogUtil.logtest("自动登录");
				RequestParams params = new RequestParams();
				params.addBodyParameter("mobile", phone);
				params.addBodyParameter("passwd", password);
				LogUtil.logtest("登录url=https://api.homestay.example/houseapp/login.html");
				String url = "https://api.homestay.example/houseapp/login.html";
				NetworkUtils.loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogUtil.logtest("自动登录返回数据="+response.result);
						if (!TextUtils.isEmpty(response.result)) {
							try {
								JSONObject jsonObject = new JSONObject(
										response.result);
								// optInt gives 0 when the key is absent, so a reply with no "code"
								// also takes the success branch.
								int code = jsonObject.optInt("code");
								if (code == 0) {
									JSONObject data = jsonObject
											.optJSONObject("data");
									String userId = data
											.optString("userId");
									String tokenId = data
											.optString("tokenId");
									// 保存手机号码，密码，userId，tokenId
									act.put("phone", phone);
									act.put("password", password);
									act.put("userId", userId);
									act.put("tokenId", tokenId);
									// The static copies let other code read the session without
									// going through the store.
									MyApplication.USERID = userId;
									MyApplication.TOKENID = tokenId;
									LogUtil.logtest("phone="+phone+",userId"+MyApplication.USERID+",tokenId="+MyApplication.TOKENID);
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							LogUtil.logzjp("自动登录失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.logzjp("自动登录失败,"+msg);
					}
				});
			}
		}
	}

}
