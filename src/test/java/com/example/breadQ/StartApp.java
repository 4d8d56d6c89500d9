/*
 * Starts the Login screen against Backend, with native graphics on a 360x640dp xxhdpi screen. It
 * prints every visible text and writes a PNG of the window, so the first screen can be checked by
 * eye. The only assertion is that 登录 is among the texts.
 */
package com.example.breadQ;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/** The README's start: the launcher screen against the backend stand-in, its texts printed and a screenshot saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

	/**
	 * Depth-first walk over the view tree. Visible TextViews and their subclasses, such as buttons
	 * and edit fields, add their text; an empty one adds its hint in brackets, which is "[null]"
	 * when it has none. Children of hidden groups are still visited.
	 */
	private static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			TextView t = (TextView) v;
			out.add(t.getText().length() > 0 ? t.getText().toString() : "[" + t.getHint() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void start() throws Exception {
		Backend.start();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Runs the posted main-looper tasks before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = login.getWindow().getDecorView();
		List<String> shown = new ArrayList<>();
		texts(root, shown);
		System.out.println("Login screen: " + String.join(" | ", shown));
		assertTrue(shown.contains("登录"));
		// The decor view must already have a nonzero size here, because createBitmap rejects a
		// zero width or height.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The path is relative to the working directory the tests run in.
		Files.createDirectories(Paths.get("target"));
		Files.write(Paths.get("target/start-login.png"), png.toByteArray());
		System.out.println("Screenshot: target/start-login.png");
	}
}
