/*
 * Tests the settings screen with a newly registered, logged-in account. Changing the nickname,
 * password or avatar goes through its own screen, must reach the server, and must show on settings
 * when it comes back. Settings is kept in a controller so that open can pause and stop it while a
 * child screen runs, and a test can restart and resume it afterwards. relogin clears the stored
 * profile, so values read after it come from the server.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.testutil.TestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

	private String phone;
	/**
	 * A controller rather than an activity, so the settings lifecycle can be stepped by hand.
	 */
	private ActivityController<SetActivity> set;

	/** A new account, logged in, on the settings screen. */
	@Before
	public void setUp() {
		phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		Accounts.login(phone, "abc123");
		set = Robolectric.buildActivity(SetActivity.class).setup();
	}

	/** Leaves settings for the screen that row opens, which is then returned. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		tap(set.get(), row);
		assertEquals(screen.getName(), started(set.get()));
		// Pausing and stopping settings mimics leaving it, so a later restart and resume goes
		// through the return path the tests check.
		set.pause().stop();
		return Robolectric.setupActivity(screen);
	}

	/** Forgets the stored profile and logs in again, so what is stored comes from the server. */
	private LoginActivity relogin() {
		set.get().put("nickname", "");
		set.get().put("imageurl", "");
		return Accounts.login(phone, "abc123");
	}

	@Test
	public void nicknameChangeReachesServerAndShowsOnReturn() {
		ChangeNicknameActivity c = open(R.id.ll_change_nickname, ChangeNicknameActivity.class);
		says(c, R.id.tv_save, R.string.input_nickname);
		type(c, R.id.et_nickname, "海边小屋");
		says(c, R.id.tv_save, "修改成功");
		later(1000);
		assertTrue(c.isFinishing());

		// Coming back must show the new nickname, and relogin proves the server kept it.
		set.restart().resume();
		assertEquals("海边小屋", text(set.get(), R.id.tv_nickname));
		assertEquals("海边小屋", relogin().getString("nickname", ""));
	}

	@Test
	public void passwordChangeChecksAndReachesServer() {
		ChangePwdActivity c = open(R.id.ll_change_pwd, ChangePwdActivity.class);
		says(c, R.id.tv_finish, R.string.input_pwd);
		type(c, R.id.et_pwd, "a");
		says(c, R.id.tv_finish, R.string.input_pwd_error);
		type(c, R.id.et_pwd, "wrong1");
		says(c, R.id.tv_finish, R.string.input_pwd_new);
		type(c, R.id.et_pwd_new, "b");
		says(c, R.id.tv_finish, R.string.input_pwd_new_error);
		type(c, R.id.et_pwd_new, "new456");
		// All fields pass the local checks, so the wrong old password is refused by the server and
		// the screen stays open.
		says(c, R.id.tv_finish, "原密码错误");
		assertFalse(c.isFinishing());

		type(c, R.id.et_pwd, "abc123");
		says(c, R.id.tv_finish, "修改成功");
		assertTrue(TestServer.lastOverTls("/houseapp/user/updatePwd.html"));
		// After success, the stored password is the new one.
		assertEquals("new456", c.getString("password", ""));
		later(1000);
		assertTrue(c.isFinishing());

		// The old password must now fail, leaving USERID empty, while the new one logs in.
		Accounts.login(phone, "abc123");
		assertEquals("", MyApplication.USERID);
		Accounts.login(phone, "new456");
		assertFalse(MyApplication.USERID.isEmpty());
	}

	/** Picks the change-image dialog's item, answers the intent it starts with result. */
	private static void choose(ChangeImageActivity c, int item, String action, Intent result) {
		tap(c, R.id.tv_change_image);
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
		Intent asked = shadowOf(c).getNextStartedActivity();
		assertEquals(action, asked.getAction());
		// receiveResult hands the answer to the activity as the result of the intent it started.
		// settle then waits for the upload to the test server.
		shadowOf(c).receiveResult(asked, Activity.RESULT_OK, result);
		TestServer.settle();
	}

	@Test
	public void avatarFromAlbumAndCameraReachesServerAndShowsOnReturn() throws Exception {
		ImageView avatar = (ImageView) set.get().findViewById(R.id.iv_user_image);
		assertEquals(R.drawable.person_center_defaut_image, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		ChangeImageActivity c = open(R.id.iv_user_image, ChangeImageActivity.class);
		File png = File.createTempFile("avatar", ".png");
		Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		// The album answers with a file URI and the stored url keeps .png, while the camera bitmap
		// below yields .jpg.
		choose(c, R.id.tv_photo_album, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(png)));
		assertEquals("上传成功", toast());
		// The server stores the upload under /upload/ with a numeric name.
		assertTrue(c.getString("imageurl", "").matches("/upload/\\d+\\.png"));
		later(1000);
		assertTrue(c.isFinishing());

		// the camera answers a small bitmap
		c = Robolectric.setupActivity(ChangeImageActivity.class);
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		choose(c, R.id.tv_take_photo, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", photo));
		String camera = c.getString("imageurl", "");
		assertTrue(camera.matches("/upload/\\d+\\.jpg"));

		// the uploaded picture, loaded from the server, replaces the default one
		set.restart().resume();
		TestServer.settle();
		// -1 means the avatar no longer comes from a resource: the downloaded picture replaced the
		// default.
		assertEquals(-1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		assertEquals(camera, relogin().getString("imageurl", ""));
	}
}
