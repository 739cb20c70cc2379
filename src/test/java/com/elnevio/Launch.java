/*
 * Runs the whole start-up once under Robolectric and leaves two results for a person to inspect: a
 * PNG of the drawn main window and the start count stored in preferences. It asserts nothing, so
 * it passes whenever start-up, drawing and writing the file do not throw.
 */
package com.elnevio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would (mvn test -Dtest=Launch): the caption server's stand-in, then
 * MainActivity, whose screen it draws to target/main-screen.png.
 */
public class Launch extends Phone {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling the main looper runs the work posted during setup, so the window has its laid-out
		// size before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Main screen drawn to " + png.getAbsolutePath());
		System.out.println("Starts counted: " + activity.getSharedPreferences("startCount", Context.MODE_PRIVATE).getInt("count", 0));
	}
}
