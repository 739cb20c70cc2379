package com.elnevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.InputStream;

public class ImageTools {

	/**
	 * Decodes the stream; a picture larger than the screen is scaled down to fit it, keeping its
	 * proportions.
	 */
	public static Bitmap getBitmapFromStream(Context ct, InputStream in) {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		DisplayMetrics dm = ct.getResources().getDisplayMetrics();
		// The smaller ratio makes both sides fit: 2000×1000 on a 480×800 screen gives min(0.24,
		// 0.8) = 0.24, so 480×240.
		float scale = Math.min((float) dm.widthPixels / bitmap.getWidth(), (float) dm.heightPixels / bitmap.getHeight());
		// A picture that already fits is returned as decoded, never enlarged.
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}
}
