/*
 * Robolectric tests of the screens that WeChat opens with a request. Each request carries the
 * transaction "t42", and each reply intent must echo it with the converted text, or with the
 * picked sound and a small thumbnail, and then finish the screen. The tests also cover the
 * empty-input guard, the options menu, Utils.imageZoom on its own and the registration broadcast.
 */
package net.telredor.wechat.texttool;

import static net.telredor.wechat.texttool.TestSupport.idle;
import static net.telredor.wechat.texttool.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens that WeChat starts with a request, and the registration. */
@RunWith(RobolectricTestRunner.class)
public class WeChatReplyTest {

	@Before
	public void setUp() {
		// Every test runs with a package named com.tencent.mm installed.
		TestSupport.installWeChat();
	}

	/**
	 * Builds the activity from an intent shaped like a WeChat request; the "t42" id is what the
	 * reply assertions look for.
	 */
	private static <T extends Activity> T request(Class<T> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("transaction", "t42");
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void textIsConvertedAndSentAsTheReply() {
		MainActivity activity = request(MainActivity.class);
		EditText input = activity.findViewById(R.id.et_input);
		input.setText("我没有钱，里面");
		activity.findViewById(R.id.bt_ft).performClick();
		// 没, 钱 and 里 change in the traditional form, and converting back restores the exact input.
		assertEquals("我沒有錢，裏面", input.getText().toString());
		activity.findViewById(R.id.bt_yy).performClick();
		assertEquals("我没有钱，里面", input.getText().toString());
		activity.findViewById(R.id.bt_hx).performClick();
		String mars = input.getText().toString();
		// Only a change is checked: in WXTextTool's table, 我, 没, 有, 钱 and 里 all have variants, so
		// any 火星文 form of this input differs from it.
		assertNotEquals("我没有钱，里面", mars);
		activity.findViewById(R.id.bt_send).performClick();

		Intent sent = nextStarted();
		assertEquals("com.tencent.mm.sdk.openapi.SEND_RESP", sent.getAction());
		assertEquals("t42", sent.getStringExtra("transaction"));
		assertEquals(mars, sent.getStringExtra("text"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyOrClearedInputIsNotSent() {
		MainActivity activity = request(MainActivity.class);
		activity.findViewById(R.id.bt_send).performClick();
		assertEquals("请先输入内容！", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_input)).setText("你好");
		activity.findViewById(R.id.bt_clearn).performClick();
		// Cleared so the next assertion can only see a toast raised by bt_ft on the emptied field.
		ShadowToast.reset();
		activity.findViewById(R.id.bt_ft).performClick();
		assertEquals("请先输入内容！", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.bt_send).performClick();
		// A blocked send starts no reply and leaves the request screen open.
		assertNull(nextStarted());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void optionsMenuOpensFeedbackUpdateAndAbout() {
		MainActivity activity = request(MainActivity.class);
		shadowOf(activity).clickMenuItem(MainActivity.MENU_FEEDBACK);
		assertEquals("com.umeng.fb.FEEDBACK", nextStarted().getAction());
		shadowOf(activity).clickMenuItem(MainActivity.MENU_UPDATE);
		idle();
		assertEquals("已经是最新版本不需要更新！", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(MainActivity.MENU_ABOUT);
		assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pickedSoundIsSentAsAMusicReply() {
		AudioActivity activity = request(AudioActivity.class);
		GridView grid = activity.findViewById(R.id.auduio_gridview);
		// Position 2 is the third sound, so its URL ends in /3.wav; a second request sent with no
		// pick falls back to the first sound, /1.wav.
		grid.performItemClick(grid, 2, 2);
		activity.findViewById(R.id.auduio_send).performClick();

		Intent sent = nextStarted();
		assertEquals("com.tencent.mm.sdk.openapi.SEND_RESP", sent.getAction());
		assertEquals("t42", sent.getStringExtra("transaction"));
		assertTrue(sent.getStringExtra("musicUrl").endsWith("/3.wav"));
		assertEquals("吹牛", sent.getStringExtra("title"));
		byte[] thumb = sent.getByteArrayExtra("thumbData");
		// The same 15 KB bound that the next test checks on Utils.imageZoom directly.
		assertTrue(thumb.length > 0 && thumb.length <= 15 * 1024);
		assertTrue(activity.isFinishing());

		request(AudioActivity.class).findViewById(R.id.auduio_send).performClick();
		sent = nextStarted();
		assertTrue(sent.getStringExtra("musicUrl").endsWith("/1.wav"));
		assertEquals("不给力", sent.getStringExtra("title"));
	}

	@Test
	public void thumbnailIsScaledDownToFit15Kb() {
		// Seeded noise compresses poorly as PNG, so the 300 x 300 bitmap starts well over 15 KB
		// and must shrink; the fixed seed keeps its size repeatable. If its PNG is near the raw
		// 360,000 bytes (about 352 KB), the first pass divides each side by sqrt(352 / 15) ≈ 4.8,
		// giving about 62 x 62.
		Bitmap noise = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				noise.setPixel(x, y, random.nextInt());
			}
		}
		Bitmap thumb = Utils.imageZoom(noise, 15);
		assertTrue(thumb.getWidth() < 300);
		assertTrue(Utils.getByteByBitmap(thumb).length <= 15 * 1024);
		// A bitmap already under the limit comes back as the same object, not a copy.
		assertSame(thumb, Utils.imageZoom(thumb, 15));
		assertNull(Utils.imageZoom(null, 15));
	}

	@Test
	public void weChatBroadcastRegistersTheApp() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		// Delivers the broadcast; the last broadcast sent after it must be the registration.
		idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent register = sent.get(sent.size() - 1);
		assertEquals("com.tencent.mm.sdk.openapi.REGISTER", register.getAction());
		assertEquals("YOUR_WECHAT_APP_ID", register.getStringExtra("appid"));
	}
}
