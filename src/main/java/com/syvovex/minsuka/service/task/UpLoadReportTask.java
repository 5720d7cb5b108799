/*
 * Posts an expert application as a multipart form and reports progress and result through
 * uploadInter. onPreExecute builds a fresh client, the POST and a PhotoMultipartEntity whose
 * listener forwards transferred counts to uploading, then calls preUpload. doInBackground fills
 * the form from the first ApplyExpert, sends it and shuts the client down. onPostExecute hands
 * postUpload the body text, or null if the request failed or did not return status 200.
 */
package com.syvovex.minsuka.service.task;

import android.os.AsyncTask;

import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.service.model.ApplyExpert;
import com.syvovex.minsuka.util.LogUtil;

import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpLoadReportTask extends
		AsyncTask<ApplyExpert, Integer, HttpResponse> {

	/**
	 * Must be non-null, because preUpload, uploading and postUpload are called on it without
	 * checks.
	 */
	private uploadInter inter;
	private HttpClient client;
	private HttpPost httpPost;
	private PhotoMultipartEntity reqEntity;

	public UpLoadReportTask(uploadInter _inter) {
		this.inter = _inter;
	}

	@Override
	protected void onPreExecute() {

		LogUtil.logzjp("申请成为专家url=https://api.lodging.example/houseapp/personalInfo/addInfo.html");
		client = new DefaultHttpClient();
		httpPost = new HttpPost("https://api.lodging.example/houseapp/personalInfo/addInfo.html");

		reqEntity = new PhotoMultipartEntity(
				new PhotoMultipartEntity.ProgressListener() {

					@Override
					public void transferred(long num) {
						inter.uploading(num);
					}

				});

		inter.preUpload();

	}

	@Override
	protected HttpResponse doInBackground(ApplyExpert... params) {

		HttpResponse serverResponse = null;

		try {

			Charset chars = Charset.forName("UTF-8");

			// Only params[0] is read. Every part is a StringBody, so the three picture fields are
			// sent as their path strings.
			reqEntity.addPart("realName", new StringBody(params[0].name, chars));
			reqEntity.addPart("workTime", new StringBody(params[0].time, chars));
			reqEntity.addPart("finishSchool", new StringBody(params[0].school,
					chars));
			reqEntity
					.addPart("honor", new StringBody(params[0].honor, chars));
			reqEntity.addPart("works", new StringBody(params[0].work, chars));

			reqEntity.addPart("firstPic", new StringBody(params[0].imagePath1,
							chars));
			reqEntity.addPart("secondPic", new StringBody(params[0].imagePath2,
							chars));
			reqEntity.addPart("thirdPic", new StringBody(params[0].imagePath3,
					chars));

			reqEntity.addPart("phone", new StringBody(params[0].phone, chars));
			reqEntity.addPart("type", new StringBody(params[0].type, chars));
			// The user id is read from MyApplication.USERID when the form is built, not when the
			// task is created.
			reqEntity
					.addPart("userId", new StringBody(MyApplication.USERID, chars));

			httpPost.setEntity(reqEntity);

			// run task
			serverResponse = client.execute(httpPost);
			// The body is read here, off the main thread; onPostExecute reads this copy.
			serverResponse.setEntity(new BufferedHttpEntity(serverResponse
					.getEntity()));

		} catch (Exception e) {
			// If anything throws before execute returns, serverResponse stays null, and
			// onPostExecute then reports a null result.
			e.printStackTrace();

		}
		// Shutdown runs whether or not the request worked. The response body was already buffered,
		// so it can still be read afterwards.
		client.getConnectionManager().shutdown();

		return serverResponse;
	}

	@Override
	protected void onPostExecute(HttpResponse hr) {
		String result = null;
		// A null response and any status other than 200 both give postUpload a null result. A
		// failure while reading the body gives null as well.
		if (hr != null && 200 == hr.getStatusLine().getStatusCode()) {
			try {
				result = EntityUtils.toString(hr.getEntity(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		inter.postUpload(result);
	}

	/**
	 * Callbacks the caller implements for the task's stages.
	 */
	public interface uploadInter {
		void preUpload();

		void postUpload(String result);

		void setProgress(long curr);

		/**
		 * Receives the count passed to the entity's transferred callback.
		 */
		void uploading(long num);
	}

}
