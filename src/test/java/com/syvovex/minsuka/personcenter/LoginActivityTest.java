/*
 * Checks the login screen's local checks in order: phone, then password present, then password
 * length. A server refusal must keep the screen open. A successful login must save userId and
 * tokenId both in MyApplication and in the activity's stored values. The nickname screen opens
 * only while no nickname is stored; once one is saved on the server, a later login just finishes.
 */
package com.syvovex.minsuka.personcenter;

import static com.syvovex.minsuka.personcenter.Accounts.says;
import static com.syvovex.minsuka.personcenter.Accounts.started;
import static com.syvovex.minsuka.personcenter.Accounts.tap;
import static com.syvovex.minsuka.personcenter.Accounts.toast;
import static com.syvovex.minsuka.personcenter.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void checksAndRefusedLogin() {
		// With both fields empty, the expected answer is the input_phone toast, with no account
		// state set.
		LoginActivity a = Accounts.login("", "");
		assertEquals(a.getString(R.string.input_phone), toast());
		type(a, R.id.et_phone, Accounts.newPhone());
		says(a, R.id.tv_login, R.string.input_pwd);
		type(a, R.id.et_pwd, "12");
		says(a, R.id.tv_login, R.string.input_pwd_error);
		// an unknown account: the server's refusal is shown and the screen stays
		type(a, R.id.et_pwd, "abc123");
		says(a, R.id.tv_login, "手机号或密码错误");
		assertEquals("", MyApplication.USERID);
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginStoresUserAndAsksForNicknameOnlyWhenThereIsNone() {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		LoginActivity a = Accounts.login(phone, "abc123");
		assertTrue(TestServer.lastOverTls("/houseapp/login.html"));
		assertFalse(MyApplication.TOKENID.isEmpty());
		// getString reads the activity's stored values, so these checks tie the static fields to
		// what was persisted.
		assertEquals(MyApplication.USERID, a.getString("userId", ""));
		assertEquals(MyApplication.TOKENID, a.getString("tokenId", ""));
		assertEquals("请修改昵称", toast());
		assertEquals(ChangeNicknameActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());

		// A fresh nickname screen is set up in place of following the started intent.
		ChangeNicknameActivity c = Robolectric.setupActivity(ChangeNicknameActivity.class);
		type(c, R.id.et_nickname, "小王");
		tap(c, R.id.tv_save);
		c.put("nickname", "");
		// the nickname now comes from the server, so login just closes
		a = Accounts.login(phone, "abc123");
		assertEquals("小王", a.getString("nickname", ""));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}
}
