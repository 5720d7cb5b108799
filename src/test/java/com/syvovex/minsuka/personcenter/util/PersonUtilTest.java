/*
 * Checks PersonUtil.autoLogin given a saved phone, password, userId and tokenId. It must log in
 * again over TLS and write a fresh token to both the stored values and MyApplication, keeping the
 * same userId. A refused login must leave both untouched. The account is created directly through
 * the server's sendMsg, registerMobile and login pages with post.
 */
package com.syvovex.minsuka.personcenter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.testutil.TestServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonUtilTest {

	private static final String API = "http://api.homestay.example/houseapp/";

	@Test
	public void autoLoginStoresTheNewUserIdAndToken() throws Exception {
		TestServer.start();
		// Math.random gives 0 to 89999998 after the cast. Adding 10000000 yields an eight-digit
		// suffix from 10000000 to 99999998, so the phone always has eleven digits.
		String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
		post("sendMsg.html", "phone=" + phone);
		JSONObject registered = post("registerMobile.html",
				"mobile=" + phone + "&validCode=" + TestServer.smsCode(phone) + "&pwd=secret1");
		assertEquals(0, registered.getInt("code"));
		JSONObject first = post("login.html", "mobile=" + phone + "&passwd=secret1").getJSONObject("data");

		BaseActivity act = Robolectric.buildActivity(BaseActivity.class).create().get();
		act.put("phone", phone);
		act.put("password", "secret1");
		act.put("userId", first.getString("userId"));
		act.put("tokenId", first.getString("tokenId"));
		PersonUtil.autoLogin(act);
		TestServer.settle();
		assertTrue(TestServer.lastOverTls("/houseapp/login.html"));

		String userId = act.getString("userId", "");
		String tokenId = act.getString("tokenId", "");
		assertEquals(first.getString("userId"), userId);
		assertFalse(tokenId.isEmpty());
		// A different token proves a real login happened, rather than the saved token being read
		// back.
		assertNotEquals(first.getString("tokenId"), tokenId);
		assertEquals(userId, MyApplication.USERID);
		assertEquals(tokenId, MyApplication.TOKENID);

		// A refused login (the password changed elsewhere) leaves the saved account as it was.
		act.put("password", "wrong");
		PersonUtil.autoLogin(act);
		TestServer.settle();
		assertEquals(tokenId, act.getString("tokenId", ""));
		assertEquals(tokenId, MyApplication.TOKENID);
	}

	/** Posts a form to the server through the proxy, as the app's requests go. */
	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(API + path).openConnection();
		// setDoOutput turns the request into a POST carrying the form as its body.
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		// With the \A delimiter, next returns the whole body as one token; an empty body would
		// make next throw.
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(body);
	}
}
