/*
 * Stand-in for xUtils 2, which no package registry serves: only the members this app calls.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

/** Runs a request off the main thread over HttpURLConnection and answers on the main thread. */
public class HttpUtils {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private int timeout = 15 * 1000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * Unlike xUtils, whose send returns an HttpHandler that can cancel the request, this stub
	 * returns nothing and starts a new thread for each call, so a request cannot be cancelled once
	 * sent.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unchecked")
					final T result = (T) execute(method, url, params);
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>(result));
						}
					});
				} catch (final HttpException e) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils").start();
	}

	private String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		try {
			byte[] body = null;
			String contentType = null;
			if (params != null) {
				if (params.getFiles().isEmpty()) {
					body = formEncode(params.getTexts()).getBytes(UTF8);
					contentType = "application/x-www-form-urlencoded; charset=UTF-8";
				} else {
					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					for (Map.Entry<String, String> e : params.getTexts().entrySet()) {
						builder.addPart(e.getKey(), new StringBody(e.getValue(),
								ContentType.create("text/plain", UTF8)));
					}
					for (Map.Entry<String, java.io.File> e : params.getFiles().entrySet()) {
						builder.addBinaryBody(e.getKey(), e.getValue());
					}
					HttpEntity entity = builder.build();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					entity.writeTo(out);
					body = out.toByteArray();
					contentType = entity.getContentType().getValue();
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), UTF8);
		} catch (HttpException e) {
			throw e;
		} catch (Exception e) {
			throw new HttpException(e);
		}
	}

	private static String formEncode(Map<String, String> texts) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : texts.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = e.getValue() == null ? "" : e.getValue();
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return sb.toString();
	}
}
