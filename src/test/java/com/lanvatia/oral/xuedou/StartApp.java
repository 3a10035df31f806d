/*
 * Renders the launcher as Android would start it: it prints the visible texts as an indented tree
 * and saves a 480×800 PNG. NATIVE graphics mode gives the Bitmap real pixels when drawn.
 */
package com.lanvatia.oral.xuedou;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: the launcher as Android starts it, printed and drawn to target/launcher.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// The size is fixed at 480 by 800 for both layout and picture, so the layout matches the
		// bitmap it is drawn into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		File file = new File("target/launcher.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen written to " + file.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		// GONE and INVISIBLE views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Subclasses such as Button and EditText match too, and their own simple class name is
		// printed.
		if (v instanceof TextView) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
