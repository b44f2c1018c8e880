/*
 * Starts the server, creates the launcher's welcome screen, prints every visible text on it, and
 * renders its whole window into target/start.png. Native graphics mode makes the drawing produce
 * real pixels, so the PNG shows the screen rather than a blank bitmap.
 */
package zqc.zju;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the replacement server up, the launcher activity created as the
 * host creates it; prints the texts on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherShowsTheStartScreen() throws Exception {
		Harness.start();
		Activity start = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		View root = start.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Screen " + start.getClass().getName() + ":" + texts);
		// The bitmap takes the decor view's laid-out size, so the shot covers the whole window.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
		assertTrue(texts.toString().contains("进入"));
		assertTrue(png.length() > 0);
	}

	private static void collect(View v, StringBuilder texts) {
		// A view that is invisible or gone is skipped together with all its children, so only text
		// a user could see is collected.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
