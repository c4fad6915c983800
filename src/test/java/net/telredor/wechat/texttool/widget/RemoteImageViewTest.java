/*
 * Checks that RemoteImageView downloads a cover, shows it, and keeps it both in the application's
 * memory cache and in a file under external storage. A second view with the same URL is then
 * served while the server is already stopped.
 */
package net.telredor.wechat.texttool.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import net.telredor.wechat.texttool.PPApplication;
import net.telredor.wechat.texttool.R;
import net.telredor.wechat.texttool.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** Covers are downloaded, shown and cached in memory and on external storage. */
@RunWith(RobolectricTestRunner.class)
public class RemoteImageViewTest {

	private static Bitmap shown(RemoteImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void imageIsDownloadedShownAndCached() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// Gives the shadow external storage 100000 blocks with 50000 free and available, because
		// the test expects a file to be written to storage.
		ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
		Activity activity = Robolectric.setupActivity(Activity.class);
		String url = "http://emotion-host.example/wechat/emotion/cover/7.png";
		RemoteImageView view = new RemoteImageView(activity);
		view.setDefaultImage(R.drawable.ic_launcher);
		HttpServer server = TestSupport.startServer();
		try {
			view.setImageUrl(url);
			// The wait happens before the server stops, because the download needs the server.
			TestSupport.idle();
		} finally {
			server.stop(0);
		}
		Bitmap cached = PPApplication.getInstance().getImageCache().get(url);
		assertEquals(96, cached.getWidth());
		assertSame(cached, shown(view));
		// Exactly one file in the app's dat0 folder shows that the cover was written to disk once.
		File[] files = new File(storage, "Android/data/net.telredor.wechat.texttool/dat0").listFiles();
		assertEquals(1, files.length);

		RemoteImageView again = new RemoteImageView(activity);
		// No wait and no server here: the bitmap must already come from the cache, as it is 96
		// pixels wide.
		again.setImageUrl(url);
		assertEquals(96, shown(again).getWidth());
	}
}
