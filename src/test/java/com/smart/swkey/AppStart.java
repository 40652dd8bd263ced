/*
 * One test creates the launcher activity swkey, consumes the service start it requested, starts
 * SWKeyService, then taps the overlay's handle, saving a PNG of each stage through save().
 * GraphicsMode NATIVE makes Robolectric render real pixels, so the images show the actual layout.
 */
package com.smart.swkey;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host as Android would (launcher activity, the service it starts,
 * a tap on the trigger) and saves screenshots under target/. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		swkey settings = Robolectric.buildActivity(swkey.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		save(settings.getWindow().getDecorView(), "settings");

		// Android would now create the service that swkey.onResume asked for.
		AppHost.nextStartedService();
		AppHost.startService();
		SWKeyView overlay = AppHost.overlay();
		save(overlay, "overlay");

		AppHost.tap(overlay.mHandleView);
		save(AppHost.overlay(), "panel");
	}

	private static void save(View v, String name) throws Exception {
		// A view that was never laid out has zero size, and createBitmap rejects a zero width or
		// height, so it is measured unconstrained and laid out at its natural size.
		if (v.getWidth() == 0 || v.getHeight() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// The light gray background makes the view's transparent parts visible in the image.
		c.drawColor(Color.LTGRAY);
		v.draw(c);
		// The path is relative to the working directory, so target/ must exist there or
		// FileOutputStream throws.
		File f = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + f.getAbsolutePath());
	}
}
