/*
 * Exercises the personal centre screen logged out and logged in. It covers the logout confirmation
 * dialog, the call row's permission check, and the rows that open other screens or answer no_open.
 * Each test starts the test server and clears MyApplication.USERID first, so login state comes
 * only from what a test sets. avatarRes tells a resource-backed avatar from one loaded some other
 * way.
 */
package com.syvovex.minsuka.personcenter;

import static com.syvovex.minsuka.personcenter.Accounts.says;
import static com.syvovex.minsuka.personcenter.Accounts.started;
import static com.syvovex.minsuka.personcenter.Accounts.tap;
import static com.syvovex.minsuka.personcenter.Accounts.text;
import static com.syvovex.minsuka.personcenter.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersoncenterActivityTest {

	@Before
	public void setUp() {
		TestServer.start();
		MyApplication.USERID = "";
	}

	/**
	 * getCreatedFromResId gives the drawable's resource id, or -1 when the drawable was not made
	 * from a resource, as with a downloaded picture.
	 */
	private static int avatarRes(PersoncenterActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.iv_user_image)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void loggedOutOffersLogin() {
		PersoncenterActivity a = Robolectric.setupActivity(PersoncenterActivity.class);
		assertEquals(a.getString(R.string.login_now), text(a, R.id.tv_login));
		assertEquals(View.GONE, a.findViewById(R.id.ll_login_out).getVisibility());
		assertEquals(R.drawable.person_center_defaut_image, avatarRes(a));
		tap(a, R.id.tv_login);
		assertEquals(LoginActivity.class.getName(), started(a));
		// Settings also needs a login: its tap toasts 请先登录 and opens the login screen again.
		says(a, R.id.iv_set, "请先登录");
		assertEquals(LoginActivity.class.getName(), started(a));
	}

	@Test
	public void loggedInShowsNicknameAndAvatarAndLogsOut() {
		MyApplication.USERID = "7";
		// This instance is only built, not created, so put writes the stored values before a
		// second, fully set-up instance reads them.
		PersoncenterActivity a = Robolectric.buildActivity(PersoncenterActivity.class).get();
		a.put("userId", "7");
		a.put("nickname", "小明");
		a.put("imageurl", "/upload/user/expert1.png");
		a = Robolectric.setupActivity(PersoncenterActivity.class);
		// settle lets the avatar request to the test server finish; afterwards the image view
		// holds a drawable that is not a resource.
		TestServer.settle();
		assertEquals("小明", text(a, R.id.tv_login));
		assertEquals(-1, avatarRes(a));
		tap(a, R.id.iv_set);
		assertEquals(SetActivity.class.getName(), started(a));

		tap(a, R.id.ll_login_out);
		// The logout tap opens a confirmation dialog. Only its bt_sure button logs out, clearing
		// both the static id and the stored one and restoring the logged-out look.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		assertEquals("退出登录成功", toast());
		assertEquals("", MyApplication.USERID);
		assertEquals("", a.getString("userId", null));
		assertEquals(a.getString(R.string.login_now), text(a, R.id.tv_login));
		assertEquals(View.GONE, a.findViewById(R.id.ll_login_out).getVisibility());
		assertEquals(R.drawable.person_center_defaut_image, avatarRes(a));
	}

	@Test
	public void phoneRowCallsOnlyWithPermission() {
		PersoncenterActivity a = Robolectric.setupActivity(PersoncenterActivity.class);
		tap(a, R.id.ll_phone);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// the code asks the PackageManager, which grants what the manifest requests: drop the request
		PackageInfo info = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
		// With empty requested-permission arrays, the package manager no longer grants the call
		// permission, so the row toasts its refusal and starts nothing.
		info.requestedPermissions = new String[0];
		info.requestedPermissionsFlags = new int[0];
		says(a, R.id.ll_phone, "您的手机禁止应用打电话");
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void otherRows() {
		PersoncenterActivity a = Robolectric.setupActivity(PersoncenterActivity.class);
		tap(a, R.id.ll_about);
		assertEquals(AboutActivity.class.getName(), started(a));
		tap(a, R.id.ll_minsu);
		assertEquals(DominsuActivity.class.getName(), started(a));
		says(a, R.id.iv_comment, R.string.no_open);
		// Both rows answer the same no_open text. Resetting the recorded toasts keeps the second
		// check from passing on the first row's toast.
		ShadowToast.reset();
		says(a, R.id.iv_collection, R.string.no_open);
	}
}
