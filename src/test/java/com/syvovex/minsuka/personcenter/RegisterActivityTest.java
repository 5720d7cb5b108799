/*
 * Tests the registration screen against the test server. It covers the get-code button's
 * sixty-second countdown, the register button's checks in order and the protocol link. It also
 * covers a successful registration that stores phone and password, and a second attempt with a
 * taken number whose dialog leads to login. setUp gives each test a running server and a fresh
 * screen a.
 */
package com.syvovex.minsuka.personcenter;

import static com.syvovex.minsuka.personcenter.Accounts.later;
import static com.syvovex.minsuka.personcenter.Accounts.says;
import static com.syvovex.minsuka.personcenter.Accounts.started;
import static com.syvovex.minsuka.personcenter.Accounts.tap;
import static com.syvovex.minsuka.personcenter.Accounts.text;
import static com.syvovex.minsuka.personcenter.Accounts.toast;
import static com.syvovex.minsuka.personcenter.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity a;

	@Before
	public void setUp() {
		TestServer.start();
		a = Robolectric.setupActivity(RegisterActivity.class);
	}

	@Test
	public void codeCountdown() {
		int code = R.id.tv_get_verification_code;
		// With no phone typed, the code button asks for one instead of sending.
		says(a, code, R.string.input_phone);
		String phone = Accounts.newPhone();
		type(a, R.id.et_phone, phone);
		says(a, code, "验证码已发送");
		// The server keeps the code it sent for each phone, and it is six digits long.
		assertTrue(TestServer.smsCode(phone).matches("\\d{6}"));
		assertFalse(a.findViewById(code).isEnabled());
		// While counting, the button is disabled and its label drops by one per second of
		// scheduled time, 60 then 59. After the remaining time it is enabled again with its
		// original label.
		assertEquals("重新发送60", text(a, code));
		later(1000);
		assertEquals("重新发送59", text(a, code));
		later(60000);
		assertTrue(a.findViewById(code).isEnabled());
		assertEquals(a.getString(R.string.get_verification_code), text(a, code));
	}

	@Test
	public void checksRefusalAndProtocol() {
		type(a, R.id.et_phone, "12345");
		says(a, R.id.tv_register, R.string.input_phone_error);
		type(a, R.id.et_phone, Accounts.newPhone());
		says(a, R.id.tv_register, R.string.input_verification_code);
		// Any well-formed code passes the local check; 000000 is only refused by the server, once
		// the password is valid too.
		type(a, R.id.et_verification_code, "000000");
		says(a, R.id.tv_register, R.string.input_pwd);
		type(a, R.id.et_pwd, "ab");
		says(a, R.id.tv_register, R.string.input_pwd_error);
		type(a, R.id.et_pwd, "abc123");
		says(a, R.id.tv_register, "验证码错误");
		assertFalse(a.isFinishing());

		tap(a, R.id.tv_protocol);
		assertEquals(ProtocalActivity.class.getName(), started(a));
	}

	@Test
	public void registerThenTakenNumberLeadsToLogin() {
		String phone = Accounts.newPhone();
		// Accounts.register drives its own registration screen, so a is untouched for the
		// taken-number case below.
		RegisterActivity r = Accounts.register(phone, "abc123");
		assertEquals("注册成功", toast());
		assertTrue(TestServer.lastOverTls("/houseapp/registerMobile.html"));
		later(1000);
		assertTrue(r.isFinishing());
		assertEquals(phone, r.getString("phone", ""));
		assertEquals("abc123", r.getString("password", ""));

		type(a, R.id.et_phone, phone);
		type(a, R.id.et_verification_code, "000000");
		type(a, R.id.et_pwd, "abc123");
		says(a, R.id.tv_register, "该手机号已注册");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.bt_sure).performClick();
		assertEquals(LoginActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());
	}
}
