package net.telredor.wechat.texttool;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnail helpers for the messages sent to WeChat.
 */
public class Utils {

	/**
	 * Scales the bitmap down until its compressed bytes fit in maxKb kilobytes. A bitmap that
	 * already fits is returned as it is, and null gives null.
	 */
	public static Bitmap imageZoom(Bitmap bitmap, double maxKb) {
		if (bitmap == null) {
			return null;
		}
		double kb = getByteByBitmap(bitmap).length / 1024.0;
		while (kb > maxKb && (bitmap.getWidth() > 1 || bitmap.getHeight() > 1)) {
			// Bytes grow with the pixel count, so each side shrinks by the root of the excess.
			double scale = Math.max(Math.sqrt(kb / maxKb), 1.1);
			int width = Math.max(1, (int) (bitmap.getWidth() / scale));
			int height = Math.max(1, (int) (bitmap.getHeight() / scale));
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			kb = getByteByBitmap(bitmap).length / 1024.0;
		}
		return bitmap;
	}

	/**
	 * The bitmap compressed as PNG.
	 */
	public static byte[] getByteByBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
