/*
 * Starts the app the way a launcher would: the activity class named in the package manager's
 * launch intent is built and driven through setup(). The main looper is then idled for three
 * seconds between two TestServer settles. Afterwards the decor view is walked for visible text and
 * drawn into a bitmap.
 */
package com.syvovex.minsuka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovex.minsuka.testutil.TestServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command: runs the app in Robolectric, its host. Starts the replacement server,
 * launches the manifest's launcher activity, lets the loads finish, prints the texts on screen
 * and saves a PNG of it to target/start.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		TestServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// An unchecked cast of a class loaded by name; launch is null if the manifest declares no
		// launcher activity.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and visible, so the window has a sized
		// decor view to draw.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		TestServer.settle();
		// Settling both before and after the idle also covers work queued by timers that fire
		// during the three seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		TestServer.settle();

		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// The root must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is resolved against the working directory, and opening it fails if target/ does
		// not exist there.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved to target/start.png");
	}

	private static void printTexts(View view) {
		// Skips a hidden view along with its whole subtree, and any view with no on-screen area,
		// so only texts actually shown are printed.
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
