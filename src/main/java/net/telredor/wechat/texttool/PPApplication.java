package net.telredor.wechat.texttool;

import android.app.Application;
import android.provider.Settings;

import net.telredor.wechat.texttool.utils.ImageCache;

/**
 * The manifest's application. It holds the image cache of RemoteImageView and sets the user id
 * from the device's id.
 */
public class PPApplication extends Application {
	private static PPApplication instance;
	private ImageCache mImageCache;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mImageCache = new ImageCache();
		Constants.USER = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static PPApplication getInstance() {
		return instance;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}
}
