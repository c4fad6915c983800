/*
 * Robolectric tests of AboutActivity. One test walks each entry and checks the intent or toast it
 * produces, the about page of DialogActivity, and that clearing history and clearing favorites
 * empty separate lists. The other checks that VIP stays locked below 200 points and that, once
 * bought, it carries over into a new activity.
 */
package net.telredor.wechat.texttool;

import static net.telredor.wechat.texttool.TestSupport.idle;
import static net.telredor.wechat.texttool.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.waps.AppConnect;

import net.telredor.wechat.texttool.activity.DialogActivity;
import net.telredor.wechat.texttool.api.Emotion;
import net.telredor.wechat.texttool.db.DatabaseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/**
	 * Explicit intents are compared by class name and implicit ones as action plus data, so an
	 * action without data reads as "com.umeng.fb.FEEDBACK null".
	 */
	private static String started(AboutActivity activity, int id) {
		activity.findViewById(id).performClick();
		Intent intent = nextStarted();
		return intent.getComponent() != null ? intent.getComponent().getClassName()
				: intent.getAction() + " " + intent.getData();
	}

	@Test
	public void entriesOpenTheirScreensAndClearTheLists() {
		AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("com.umeng.fb.FEEDBACK null", started(activity, R.id.about_feeback));
		assertEquals("com.waps.OFFERS null", started(activity, R.id.about_get_point));
		assertEquals(Intent.ACTION_VIEW + " market://details?id=net.telredor.wechat.texttool",
				started(activity, R.id.about_pf));
		assertEquals(SplashActivity.class.getName(), started(activity, R.id.about_help));
		assertEquals(DialogActivity.class.getName(), started(activity, R.id.about_hz));
		activity.findViewById(R.id.about_update).performClick();
		// Runs queued main-looper work so the update check's toast exists before it is read.
		idle();
		assertEquals("已经是最新版本不需要更新！", ShadowToast.getTextOfLatestToast());

		// DialogActivity is set up on its own to check the page it loads and that its title button
		// closes it.
		DialogActivity about = Robolectric.setupActivity(DialogActivity.class);
		WebView page = about.findViewById(R.id.wv_about);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		about.findViewById(R.id.desc_titlebutton).performClick();
		assertTrue(about.isFinishing());

		DatabaseImpl db = new DatabaseImpl(activity);
		Emotion emotion = new Emotion();
		emotion.setId("1");
		emotion.setPath("/a.png");
		// The same emotion goes into both lists, so the favorite count of 1 left after clearing
		// history shows that the two clears are independent.
		db.addToRecent(emotion);
		db.addToFavorites(emotion);
		activity.findViewById(R.id.about_clearn_history).performClick();
		assertEquals("成功清空历史记录！", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getRecent().getEmotions().isEmpty());
		assertEquals(1, db.getFavorites().getEmotions().size());
		activity.findViewById(R.id.about_clearn_favorite).performClick();
		assertTrue(db.getFavorites().getEmotions().isEmpty());

		activity.findViewById(R.id.about_titlebutton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void vipNeedsEnoughPointsAndThenSticks() {
		AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
		activity.findViewById(R.id.about_vip).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With 0 points the confirm button is hidden, so the purchase cannot start.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("你共有彩贝0,开通会员需要200"));

		AppConnect.getInstance(activity).setPoints(250);
		// Points go back to 0 in finally, so a failed click cannot leave 250 points for later
		// tests.
		try {
			activity.findViewById(R.id.about_vip).performClick();
			idle();
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		} finally {
			AppConnect.getInstance(activity).setPoints(0);
		}
		assertEquals("恭喜！成功开通会员！", ShadowToast.getTextOfLatestToast());
		assertEquals("高级会员", ((TextView) activity.findViewById(R.id.about_vip_text)).getText());
		assertFalse(activity.findViewById(R.id.about_vip).isClickable());
		// A fresh activity still refuses clicks, so the VIP state is stored, not just held in the
		// first screen's views.
		AboutActivity again = Robolectric.setupActivity(AboutActivity.class);
		assertFalse(again.findViewById(R.id.about_vip).isClickable());
	}
}
