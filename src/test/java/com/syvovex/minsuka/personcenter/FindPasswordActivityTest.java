/*
 * Covers the two-screen password reset. The first screen checks the phone number and asks the
 * server whether it is registered. It then passes the number to the second screen in the "phone"
 * extra and finishes. The second screen checks the code, then the new password, then the code
 * against the server. The reset test ends by logging in with the old password and then the new
 * one, and only the new one is accepted.
 */
package com.syvovex.minsuka.personcenter;

import static com.syvovex.minsuka.personcenter.Accounts.later;
import static com.syvovex.minsuka.personcenter.Accounts.says;
import static com.syvovex.minsuka.personcenter.Accounts.tap;
import static com.syvovex.minsuka.personcenter.Accounts.text;
import static com.syvovex.minsuka.personcenter.Accounts.toast;
import static com.syvovex.minsuka.personcenter.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	@Test
	public void stepOneChecksTheNumber() {
		TestServer.start();
		FindPasswordActivity a = Robolectric.setupActivity(FindPasswordActivity.class);
		says(a, R.id.tv_next_step, R.string.input_phone);
		type(a, R.id.et_phone, "12345");
		says(a, R.id.tv_next_step, R.string.input_phone_error);
		tap(a, R.id.iv_delete);
		assertEquals("", text(a, R.id.et_phone));
		// A number from Accounts.newPhone is well formed but not registered, so the refusal comes
		// from the server rather than a local check, and no next screen starts.
		type(a, R.id.et_phone, Accounts.newPhone());
		tap(a, R.id.tv_next_step);
		later(1000);
		assertEquals("该手机号未注册", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void resetInTwoStepsThenLoginWithNewPassword() {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "old123");
		FindPasswordActivity a = Robolectric.setupActivity(FindPasswordActivity.class);
		// The field arrives already holding the number registered just before.
		assertEquals(phone, text(a, R.id.et_phone));
		tap(a, R.id.tv_next_step);
		later(500);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(phone, next.getStringExtra("phone"));
		assertTrue(a.isFinishing());

		FindPasswordActivity2 b = Robolectric.buildActivity(FindPasswordActivity2.class, next).setup().get();
		says(b, R.id.tv_finish, R.string.input_verification_code);
		type(b, R.id.et_verification_code, "000000");
		says(b, R.id.tv_finish, R.string.input_pwd_new);
		type(b, R.id.et_new_pwd, "n");
		says(b, R.id.tv_finish, R.string.input_pwd_error);
		type(b, R.id.et_new_pwd, "new456");
		// All fields are well formed, so the made-up code 000000 reaches the server and is
		// refused; a real code exists only after the get-code button is tapped.
		says(b, R.id.tv_finish, "验证码错误");

		tap(b, R.id.tv_get_verification_code);
		type(b, R.id.et_verification_code, TestServer.smsCode(phone));
		says(b, R.id.tv_finish, R.string.modify_success);
		assertTrue(TestServer.lastOverTls("/houseapp/user/forgetPwd.html"));
		later(1000);
		assertTrue(b.isFinishing());

		// A refused login leaves USERID empty, which is how the rejection of the old password
		// shows.
		Accounts.login(phone, "old123");
		assertEquals("", MyApplication.USERID);
		Accounts.login(phone, "new456");
		assertFalse(MyApplication.USERID.isEmpty());
	}
}
