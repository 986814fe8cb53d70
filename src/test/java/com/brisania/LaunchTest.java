package com.brisania;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a phone's launcher does (the MAIN/LAUNCHER activity of the manifest),
 * prints what the screen shows and saves it as screen.png in the build directory (target/ unless -Dbuild.dir
 * says otherwise; found next to the backend keystore the pom passes). The README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void launcherShowsTheApp() throws Exception {
		TestSupport.freshBackend();
		Context app = RuntimeEnvironment.getApplication();
		// The launch Intent names whatever activity the manifest marks MAIN/LAUNCHER, so the test
		// follows manifest changes.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, launch).setup().get();
		// The condition holds at once, so this runs the main looper for a single pass and the
		// queued first-screen work gets done.
		TestSupport.waitFor("first screen", () -> true);
		View root = a.getWindow().getDecorView();
		String shown = TestSupport.screenText(root);
		System.out.println("Screen of " + cls.getName() + ":\n" + shown);
		// The 480x800 size with EXACTLY specs fixes the picture whatever the host display is;
		// measure and layout must come before draw.
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(b));
		// screen.png goes in the keystore file's folder; without the property that folder is
		// target/.
		try (FileOutputStream o = new FileOutputStream(new File(new File(System.getProperty("backend.keystore", "target/backend.jks")).getParentFile(), "screen.png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		assertTrue(shown.length() > 0);
	}
}
