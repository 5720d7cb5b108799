package com.syvovex.minsuka.personcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.testutil.TestServer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Screen steps for the tests, and accounts made through the app's screens on the server. */
class Accounts {

	/** A number no other test has used. */
	static String newPhone() {
		// Math.random() is below 1, so the suffix is 10000000 to 99999998: always 8 digits, giving
		// an 11-digit number.
		return "158" + (10000000 + (int) (Math.random() * 89999999));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view and waits for the requests it makes. */
	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// Taps that send requests need settle() before their result or toast can be checked.
		TestServer.settle();
	}

	/** Taps the view and checks the latest toast. */
	static void says(Activity a, int id, String expected) {
		tap(a, id);
		assertEquals(expected, toast());
	}

	static void says(Activity a, int id, int expected) {
		says(a, id, a.getString(expected));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The class of the next activity that a started. */
	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Registers phone with password through RegisterActivity. */
	static RegisterActivity register(String phone, String password) {
		// Started before the activity because the code and register taps reach the server.
		TestServer.start();
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		type(a, R.id.et_phone, phone);
		tap(a, R.id.tv_get_verification_code);
		// The server issues the code on the tap above, so this read must come after it.
		type(a, R.id.et_verification_code, TestServer.smsCode(phone));
		type(a, R.id.et_pwd, password);
		tap(a, R.id.tv_register);
		return a;
	}

	/** Logs in through LoginActivity; on success the account is MyApplication.USERID. */
	static LoginActivity login(String phone, String password) {
		TestServer.start();
		// Cleared first so an id set afterwards comes from this login, not an earlier test.
		MyApplication.USERID = "";
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		type(a, R.id.et_phone, phone);
		type(a, R.id.et_pwd, password);
		tap(a, R.id.tv_login);
		return a;
	}
}
