/*
 * Runs the app once under Robolectric for a person to look at: EmotionServer serves the folder
 * stubs/server/data on a free port, and the HTTP proxy system properties send the app's requests
 * to it. The splash screen is shown, its start button is clicked, and the intent it starts opens
 * MainActivity. show prints the visible texts of each screen and writes a PNG of the window; the
 * server is stopped even if a screen fails.
 */
package net.telredor.wechat.texttool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import emotionserver.EmotionServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start. Android hosts this app; here Robolectric does. The host's part: the emotion server
 * stand-in runs with the proxy setting pointing at it, the launcher (SplashActivity) opens, its
 * button leads to the main screen, and each screen's texts are printed and its window written as
 * target/<screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws IOException {
		// Port 0 lets the system pick a free port, which is read back for the proxy setting.
		HttpServer server = EmotionServer.start(0, new File("stubs/server/data"));
		// These are JVM-wide properties, so every plain HTTP connection made after this point goes
		// to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			Activity splash = Robolectric.setupActivity(SplashActivity.class);
			show("splash", splash);
			splash.findViewById(R.id.splash_start).performClick();
			Intent next = shadowOf(splash).getNextStartedActivity();
			// The splash's intent is passed on, so MainActivity gets whatever extras the splash
			// sets.
			show("main", Robolectric.buildActivity(
					net.telredor.wechat.texttool.app.MainActivity.class, next).setup().get());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Draws the decor view at its laid-out size into an ARGB_8888 bitmap; the target folder must
	 * already exist, or FileOutputStream throws. PNG is lossless, so the quality of 100 has no
	 * effect.
	 */
	private static void show(String name, Activity activity) throws IOException {
		View window = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		print(window);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File("target/" + name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   screenshot: " + file);
	}

	/**
	 * Walks the views depth first and skips a hidden view together with its children. It prints
	 * each non-empty TextView, which includes buttons and edit fields, since they are TextView
	 * subclasses.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
