/*
 * Tests the expert and business application forms. The submit button's checks run in a fixed
 * order: text fields, then picture slots, then contact. A form with every picture uploaded is
 * expected to post, toast success and finish one second later. A refused picture must toast
 * failure and close the dialog so the form can be sent again. The last test checks that a resubmit
 * while the refused attempt's uploads are still arriving posts only once. login makes a real
 * account through the server pages.
 */
package com.syvovex.minsuka.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.testutil.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyFormsTest {

	/**
	 * Toast texts for a posted application and a refused one.
	 */
	private static final String SUCCESS = "提交成功，我们会尽快与您联系";
	private static final String FAIL = "提交失败";

	/**
	 * Picked pictures are written here, and the rule deletes them after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		TestServer.start();
		// Cleared so the check tests run logged out; the upload tests set it from login.
		MyApplication.USERID = "";
	}

	@Test
	public void expertFormChecksFieldsThenPicturesThenPhone() throws Exception {
		// deptid chooses the title, 0 and 1 giving the two titles asserted in the expert tests.
		Activity a = Robolectric.buildActivity(ApplyExpertActivity.class,
				new Intent().putExtra("deptid", 0)).setup().get();
		assertEquals("申请成为民宿专家", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		int[] fields = { R.id.et_name, R.id.et_time, R.id.et_school, R.id.et_honor, R.id.et_work };
		String[] messages = { "请输入真实姓名", "请输入从业时间", "请输入毕业院校", "请输入个人荣誉", "请输入代表作品" };
		// Each submit names the first empty field; filling it with x moves the check on to the
		// next one.
		for (int i = 0; i < fields.length; i++) {
			assertSubmitSays(a, messages[i]);
			((EditText) a.findViewById(fields[i])).setText("x");
		}
		assertSubmitSays(a, "请选择案例图片");
		pick(a, R.id.iv_case_image1, 1);
		// One case picture is not enough: three are needed.
		assertSubmitSays(a, "请选择3张案例图片");
		pick(a, R.id.iv_case_image2, 2);
		pick(a, R.id.iv_case_image3, 3);
		assertSubmitSays(a, "请输入联系方式");
	}

	@Test
	public void expertFormUploadsPicturesThenAppliesAndCloses() throws Exception {
		MyApplication.USERID = login();
		Activity a = Robolectric.buildActivity(ApplyExpertActivity.class,
				new Intent().putExtra("deptid", 1)).setup().get();
		assertEquals("申请成为设计大师", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		fill(a, new int[] { R.id.et_name, R.id.et_time, R.id.et_school, R.id.et_honor, R.id.et_work, R.id.et_phone },
				new String[] { "李四", "5", "同济大学", "金奖", "山居", "13800000000" });
		pick(a, R.id.iv_case_image1, 1);
		pick(a, R.id.iv_case_image2, 2);
		pick(a, R.id.iv_case_image3, 3);
		assertSubmitClosesScreen(a);
	}

	@Test
	public void expertFormCanBeSentAgainAfterTheServerRefusesAPicture() throws Exception {
		MyApplication.USERID = login();
		Activity a = Robolectric.buildActivity(ApplyExpertActivity.class,
				new Intent().putExtra("deptid", 0)).setup().get();
		fill(a, new int[] { R.id.et_name, R.id.et_time, R.id.et_school, R.id.et_honor, R.id.et_work, R.id.et_phone },
				new String[] { "李四", "5", "同济大学", "金奖", "山居", "13800000000" });
		pick(a, R.id.iv_case_image1, 1);
		// The server refuses an empty picture with a non-zero code.
		pick(a, R.id.iv_case_image2, 2, new byte[0]);
		pick(a, R.id.iv_case_image3, 3);
		a.findViewById(R.id.bt_submit).performClick();
		TestServer.settle();
		assertEquals(FAIL, ShadowToast.getTextOfLatestToast());
		// The dialog shown during submission must be closed after the failure, leaving the form
		// usable.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Picking slot 2 again with a normal file replaces the refused one before resubmitting.
		pick(a, R.id.iv_case_image2, 2);
		assertSubmitClosesScreen(a);
	}

	@Test
	public void businessFormChecksFieldsThenPictures() throws Exception {
		Activity a = Robolectric.buildActivity(ApplyBusinessActivity.class).setup().get();
		assertEquals("申请成为合作商户", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		int[] fields = { R.id.et_phone, R.id.et_address, R.id.et_work };
		String[] messages = { "请输入固定电话", "请输入固定地址", "请输入代表作品" };
		for (int i = 0; i < fields.length; i++) {
			assertSubmitSays(a, messages[i]);
			((EditText) a.findViewById(fields[i])).setText("x");
		}
		assertSubmitSays(a, "请选择身份证扫描件");
		pick(a, R.id.iv_sf_image1, 4);
		assertSubmitSays(a, "请选择工商营业执照原件扫描件");
		pick(a, R.id.iv_gszz_image1, 5);
		assertSubmitSays(a, "请选择案例图片");
		// A single picture in slot 2 instead of slot 1 gets the same count message, so the count
		// check is not tied to slot 1.
		pick(a, R.id.iv_case_image2, 2);
		assertSubmitSays(a, "请选择3张案例图片");
	}

	@Test
	public void businessFormUploadsPicturesThenAppliesAndCloses() throws Exception {
		MyApplication.USERID = login();
		Activity a = Robolectric.buildActivity(ApplyBusinessActivity.class).setup().get();
		a.findViewById(R.id.rb_tuandui).performClick();
		fill(a, new int[] { R.id.et_phone, R.id.et_address, R.id.et_work },
				new String[] { "0571-8888888", "杭州西湖区", "山居" });
		pick(a, R.id.iv_sf_image1, 4);
		pick(a, R.id.iv_gszz_image1, 5);
		pick(a, R.id.iv_case_image1, 1);
		pick(a, R.id.iv_case_image2, 2);
		pick(a, R.id.iv_case_image3, 3);
		assertSubmitClosesScreen(a);
	}

	@Test
	public void businessFormSentAgainWhileTheRefusedAttemptStillUploadsIsPostedOnce() throws Exception {
		MyApplication.USERID = login();
		Activity a = Robolectric.buildActivity(ApplyBusinessActivity.class).setup().get();
		fill(a, new int[] { R.id.et_phone, R.id.et_address, R.id.et_work },
				new String[] { "0571-8888888", "杭州西湖区", "山居" });
		// The server refuses the empty scan at once, while the large pictures are still uploading.
		byte[] large = new byte[2 << 20];
		pick(a, R.id.iv_sf_image1, 4, new byte[0]);
		pick(a, R.id.iv_gszz_image1, 5, large);
		pick(a, R.id.iv_case_image1, 1, large);
		pick(a, R.id.iv_case_image2, 2, large);
		pick(a, R.id.iv_case_image3, 3, large);
		a.findViewById(R.id.bt_submit).performClick();
		// Answers are handled one at a time up to the refusal, so large ones still on their way
		// come after the new submit.
		for (int i = 0; i < 2000 && !FAIL.equals(ShadowToast.getTextOfLatestToast()); i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		pick(a, R.id.iv_sf_image1, 4);
		// Exactly one more toast, the success one, shows the late answers of the refused attempt
		// neither post again nor toast.
		int toasts = ShadowToast.shownToastCount();
		assertSubmitClosesScreen(a);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	private static void assertSubmitSays(Activity a, String message) {
		a.findViewById(R.id.bt_submit).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Success is toasted at once, but the screen finishes only after one more second of
	 * main-looper time.
	 */
	private static void assertSubmitClosesScreen(Activity a) {
		a.findViewById(R.id.bt_submit).performClick();
		TestServer.settle();
		assertEquals(SUCCESS, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.isFinishing());
	}

	private static void fill(Activity a, int[] ids, String[] texts) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
		}
	}

	/** Taps the picture slot, checks the gallery pick it asks for and answers it with a file. */
	private void pick(Activity a, int slot, int requestCode) throws Exception {
		// Default picture: a short, non-empty file that the server accepts.
		pick(a, slot, requestCode, new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
	}

	private void pick(Activity a, int slot, int requestCode, byte[] bytes) throws Exception {
		a.findViewById(slot).performClick();
		// Each slot asks for a gallery pick with its own request code: 1 to 3 for the case slots,
		// 4 for iv_sf_image1, 5 for iv_gszz_image1.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals(requestCode, started.requestCode);
		// Created inside the temporary folder so the rule removes it.
		File picture = File.createTempFile("pick" + slot, ".png", tmp.getRoot());
		FileOutputStream out = new FileOutputStream(picture);
		out.write(bytes);
		out.close();
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** Registers a new account on the replacement server and logs it in; answers its userId. */
	private static String login() throws Exception {
		// For a non-negative nanoTime, the remainder plus 100000000, divided by 10, gives 10000000
		// to 19999999. For example, a remainder of 12345678 gives 13911234567, eleven digits.
		String mobile = "139" + (System.nanoTime() % 100000000L + 100000000L) / 10;
		post("sendMsg.html", "phone=" + mobile);
		post("registerMobile.html", "mobile=" + mobile + "&validCode=" + TestServer.smsCode(mobile) + "&pwd=123456");
		JSONObject answer = new JSONObject(post("login.html", "mobile=" + mobile + "&passwd=123456"));
		return answer.getJSONObject("data").getString("userId");
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.homestay.example/houseapp/" + path).openConnection();
		c.setDoOutput(true);
		// Writing the body and then opening the input stream sends the POST and waits for its
		// answer.
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// The \A delimiter makes next return the whole response body in one piece.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		String body = in.next();
		in.close();
		return body;
	}
}
