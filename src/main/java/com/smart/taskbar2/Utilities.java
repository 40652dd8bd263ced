/*
 * Two stateless static helpers: one writes a Bitmap to PNG bytes in memory, the other decodes such
 * bytes into a BitmapDrawable bound to a context's resources.
 */
package com.smart.taskbar2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Converts the pie table's icons to and from the blob stored in the database.
 */
public class Utilities {

	/**
	 * The bitmap as PNG bytes. PNG is lossless, so the quality argument is ignored.
	 */
	public static byte[] bitmap2ByteArray(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output stream is in memory, so the bytes are complete once compress returns.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Decodes a blob written by bitmap2ByteArray, scaled by the context's resources. A missing
	 * or broken blob gives a drawable that draws nothing rather than null, because the slot views
	 * draw whatever they are given.
	 */
	public static Drawable blob2Drawable(byte[] blob, Context context) {
		Bitmap bitmap = null;
		if (blob != null)
			bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
