/*
 * Drives the minsu application screen through its form checks in order, name before phone. It then
 * submits, and the test server must receive the submission over TLS. The screen should stay open
 * until one more second of scheduled time has passed.
 */
package com.syvovex.minsuka.personcenter;

import static com.syvovex.minsuka.personcenter.Accounts.later;
import static com.syvovex.minsuka.personcenter.Accounts.says;
import static com.syvovex.minsuka.personcenter.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DominsuActivityTest {

	@Test
	public void checksThenSubmission() {
		TestServer.start();
		DominsuActivity a = Robolectric.setupActivity(DominsuActivity.class);
		says(a, R.id.tv_submit, R.string.name_empty);
		type(a, R.id.et_name, "张三");
		says(a, R.id.tv_submit, R.string.phone_empty);

		type(a, R.id.et_phone, "13800000000");
		says(a, R.id.tv_submit, "提交成功，我们会尽快与您联系");
		assertTrue(TestServer.lastOverTls("/houseapp/user/saveInfo.html"));
		assertFalse(a.isFinishing());
		// The finish is delayed, so isFinishing is still false until one second is advanced.
		later(1000);
		assertTrue(a.isFinishing());
	}
}
