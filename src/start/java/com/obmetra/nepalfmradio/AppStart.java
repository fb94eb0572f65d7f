/*
 * main runs the single launch test through JUnit, prints each failure's trace and exits with 0 on
 * success or 1 otherwise. The test brings MainActivity to its resumed state and polls until rows
 * or the Retry button appear. It fails if no rows came; otherwise it prints each row's two text
 * fields and writes a PNG of the whole window.
 */
package com.obmetra.nepalfmradio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric stands in for the phone and launches MainActivity as a launcher would.
 * start.sh runs it with nepalfm.server pointing at the stand-in station-list server. It waits
 * for the station list, prints the rows on the screen and saves a screenshot of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		// setup() drives the activity through create, start, resume and visible before the list is
		// read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.getListView();
		// At most 300 rounds, each a real 100 ms sleep plus 100 ms of looper time, about 30 s of
		// wall time in all. The sleep lets work off the main thread finish; idleMainLooper runs
		// whatever it posted.
		for (int i = 0; i < 300 && list.getChildCount() == 0
				&& activity.buttonRetry.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// Zero rows means either Retry appeared or all 300 rounds ran out.
		if (list.getChildCount() == 0)
			throw new AssertionError("the station list did not show; Retry is on the screen");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.textViewName1)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.textViewNameSummary)).getText());
		}
		View screen = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; NATIVE graphics mode makes draw produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist
		// or FileOutputStream throws.
		File png = new File("target/main-screen.png");
		OutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
