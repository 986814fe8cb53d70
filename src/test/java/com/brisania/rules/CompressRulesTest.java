/*
 * Checks CompressTool's upload path end to end. A large, noisy PNG is written to the cache dir and
 * turned into a base64 JPEG with a rotation. The result is then decoded back and held to the byte,
 * side and orientation limits.
 */
package com.brisania.rules;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import com.brisania.tool.CompressTool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The photos that uploads send: scaled, compressed and base64 encoded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressRulesTest {

	@Test
	public void uploadPhotoIsScaledAndCompressedToBase64Jpeg() throws Exception {
		// The image is 3000 by 2000 with 4000 random circles drawn from seed 1. This makes the PNG
		// large and hard to compress, yet the same on every run, whereas a flat image could pass
		// the byte limit without any real compression.
		Bitmap big = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(big);
		Paint p = new Paint();
		Random r = new Random(1);
		for (int i = 0; i < 4000; i++) {
			p.setColor(Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
			c.drawCircle(r.nextInt(3000), r.nextInt(2000), 10 + r.nextInt(60), p);
		}
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
		try (FileOutputStream o = new FileOutputStream(f)) {
			big.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// The 90 passed here is what turns the landscape image upright, as checked below.
		byte[] jpeg = Base64.decode(CompressTool.getBase64PhotoFromPath(f.getPath(), 90), Base64.NO_WRAP);
		assertTrue(jpeg.length <= CompressTool.MAX_BYTES);
		Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertTrue(Math.max(back.getWidth(), back.getHeight()) <= CompressTool.MAX_SIDE);
		// Turned by 90 degrees: the landscape photo comes back upright.
		assertTrue(back.getHeight() > back.getWidth());
		// A path with no file behind it gives null rather than an exception.
		assertNull(CompressTool.getBase64PhotoFromPath(new File(f.getParent(), "none.jpg").getPath(), 0));
	}
}
