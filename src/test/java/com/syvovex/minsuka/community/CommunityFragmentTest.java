/*
 * Checks that CommunityFragment, added to a bare FragmentActivity, shows the under-construction
 * image and its two captions.
 */
package com.syvovex.minsuka.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovex.minsuka.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {

	@Test
	public void showsTheUnderConstructionPage() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		CommunityFragment fragment = CommunityFragment.newInstance();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Advances the main looper's clock by 300 ms so that posted work runs before the view is
		// read, including tasks delayed up to that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		View page = fragment.getView();
		ImageView image = (ImageView) page.findViewById(R.id.build_image);
		// getCreatedFromResId compares the resource id the drawable was built from, so no bitmap
		// comparison is needed.
		assertEquals(R.drawable.building_ren, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals("社区正在建设中，敬请期待", ((TextView) page.findViewById(R.id.build_text1)).getText().toString());
		assertEquals("Under construction", ((TextView) page.findViewById(R.id.build_text2)).getText().toString());
	}
}
