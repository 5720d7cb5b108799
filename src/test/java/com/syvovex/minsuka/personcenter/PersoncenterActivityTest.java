package com.syvovex.minsuka.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersoncenterActivityTest {

	private PersoncenterActivity start() {
		PersoncenterActivity a = Robolectric.setupActivity(PersoncenterActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private void tap(PersoncenterActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String next(PersoncenterActivity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void loggedOutOffersLogin() {
		MyApplication.USERID = "";
		PersoncenterActivity a = start();
		assertEquals(a.getString(R.string.login_now), ((TextView) a.findViewById(R.id.tv_login)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.ll_login_out).getVisibility());
		tap(a, R.id.tv_login);
		assertEquals(LoginActivity.class.getName(), next(a));
		tap(a, R.id.iv_set);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), next(a));
	}

	@Test
	public void loggedInShowsNicknameAndLogsOut() {
		MyApplication.USERID = "7";
		MyApplication.TOKENID = "t7";
		PersoncenterActivity a = Robolectric.buildActivity(PersoncenterActivity.class).create().get();
		a.put("userId", "7");
		a.put("nickname", "小明");
		a = start();
		assertEquals("小明", ((TextView) a.findViewById(R.id.tv_login)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_login_out).getVisibility());
		tap(a, R.id.iv_set);
		assertEquals(SetActivity.class.getName(), next(a));

		tap(a, R.id.ll_login_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", MyApplication.USERID);
		assertEquals("", a.getString("userId", null));
		assertEquals(a.getString(R.string.login_now), ((TextView) a.findViewById(R.id.tv_login)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.ll_login_out).getVisibility());
	}

	@Test
	public void phoneRowCallsOnlyWithPermission() {
		PersoncenterActivity a = start();
		tap(a, R.id.ll_phone);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// the code asks the PackageManager, which grants what the manifest requests: drop the request
		PackageInfo info = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
		info.requestedPermissions = new String[0];
		info.requestedPermissionsFlags = new int[0];
		tap(a, R.id.ll_phone);
		assertEquals("您的手机禁止应用打电话", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void otherRows() {
		PersoncenterActivity a = start();
		tap(a, R.id.ll_about);
		assertEquals(AboutActivity.class.getName(), next(a));
		tap(a, R.id.ll_minsu);
		assertEquals(DominsuActivity.class.getName(), next(a));
		tap(a, R.id.iv_comment);
		assertEquals(a.getString(R.string.no_open), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tap(a, R.id.iv_collection);
		assertEquals(a.getString(R.string.no_open), ShadowToast.getTextOfLatestToast());

		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals(about.getString(R.string.about_minsu), ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
		about.findViewById(R.id.iv_back).performClick();
		assertTrue(about.isFinishing());
	}
}
