/*
 * Tests MainActivity, launched through the app's launch intent with TestServer running. It covers
 * tab buttons and pager swipes keeping the title and buttons in step, the top buttons that open
 * GlobalActivity and PersoncenterActivity, and the home tab's "more" link. It also covers the
 * update dialog, whose Later button starts nothing and whose positive button downloads a package
 * and starts its install, and a back key that returns to the home tab before asking for a second
 * press.
 */
package com.syvovex.minsuka.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.global.GlobalActivity;
import com.syvovex.minsuka.personcenter.PersoncenterActivity;
import com.syvovex.minsuka.testutil.TestServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		TestServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// Checks that the manifest's launcher entry resolves to MainActivity before building it
		// from that intent.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void tabsSwitchByButtonAndSwipeAndTopButtonsOpenTheirScreens() {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals("首页", title());
		assertTrue(activity.findViewById(R.id.rb_home).isSelected());

		activity.findViewById(R.id.rb_infomation).performClick();
		// rb_infomation is the fourth page, index 3; choosing it also clears the home button's
		// selection.
		assertEquals(3, pager.getCurrentItem());
		assertEquals("资讯", title());
		assertFalse(activity.findViewById(R.id.rb_home).isSelected());

		// Setting the pager directly, as a swipe would, must also update the title and select
		// rb_cases.
		pager.setCurrentItem(2);
		assertEquals("案例", title());
		assertTrue(activity.findViewById(R.id.rb_cases).isSelected());

		activity.findViewById(R.id.iv_global_minsu).performClick();
		assertEquals(GlobalActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.iv_preson_center).performClick();
		assertEquals(PersoncenterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreOnTheHomeNewsOpensTheNewsTab() {
		// Lets the home tab's delayed load and its requests finish, so tv_more_info is laid out
		// and visible before it is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestServer.settle();
		View more = activity.findViewById(R.id.tv_more_info);
		assertTrue(more.isShown());
		more.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("资讯", title());
		assertTrue(activity.findViewById(R.id.rb_infomation).isSelected());
	}

	@Test
	public void updateCheckDownloadsAndInstallsOnYesAndLeavesTheAppOnLater() {
		// One second of main-looper time lets the update check run and show its dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		// The negative button dismisses the dialog, and no download or install activity is
		// started.
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.settle();
		assertFalse(notice.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A direct checkUpdate(1) call brings up a new dialog, which ShadowAlertDialog returns as
		// the latest.
		new UpdateManager(activity).checkUpdate(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.settle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must carry the package-archive MIME type and point to a downloaded
		// file with content.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void backReturnsHomeThenAsksForASecondPress() {
		// From a tab other than home, the first back press only switches to home and shows no
		// toast.
		activity.findViewById(R.id.rb_service).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("首页", title());
		assertNull(ShadowToast.getLatestToast());
		// The second press, now on the home tab, asks for one more press and leaves the activity
		// running.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
