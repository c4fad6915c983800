/*
 * Drives the launcher and MainActivity under Robolectric: the splash guide leads to the main
 * screen, the menu switches between the text and sound tabs, the category panel grows and shrinks
 * with installed packs, and both tabs hand their content to WeChat. When MainActivity was opened
 * with the from_wx extras it answers WeChat (SEND_RESP) and finishes. Otherwise it sends a new
 * request (SEND_REQ) and stays open. TestSupport.installWeChat makes WeChat look installed, and
 * nextStarted gives the next started intent, or null if there is none.
 */
package net.telredor.wechat.texttool.app;

import static net.telredor.wechat.texttool.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.telredor.wechat.texttool.AboutActivity;
import net.telredor.wechat.texttool.R;
import net.telredor.wechat.texttool.SplashActivity;
import net.telredor.wechat.texttool.TestSupport;
import net.telredor.wechat.texttool.adapter.SmallCategoryAdapter;
import net.telredor.wechat.texttool.api.Category;
import net.telredor.wechat.texttool.db.DatabaseImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the main screen, its tabs and its main panel. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * setup() runs the activity through create, start and resume, so its views exist when the
	 * helper returns; a null intent gives a default one.
	 */
	private static MainActivity open(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/**
	 * The current tab's view is the first child of main_content, which is how the tests tell which
	 * tab is showing.
	 */
	private static View shown(MainActivity activity) {
		return ((FrameLayout) activity.findViewById(R.id.main_content)).getChildAt(0);
	}

	@Test
	public void launcherGuideOpensTheMainScreen() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		assertTrue(splash.findViewById(R.id.splash_guide).isShown());
		splash.findViewById(R.id.splash_start).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void menuSwitchesTabsAndShowsInstalledPacks() {
		DatabaseImpl db = new DatabaseImpl(Robolectric.setupActivity(SplashActivity.class));
		for (String id : new String[] { "3", "7" }) {
			Category pack = new Category();
			pack.setId(id);
			pack.setName("包" + id);
			pack.setCover("/wechat/emotion/cover/" + id + ".png");
			// Packs are saved through a separate SplashActivity context before MainActivity opens,
			// so the panel reads them from the database when it is built.
			db.saveCategory(pack, id);
		}
		// Pack 3 is taken off the panel but stays saved, which leaves the panel with one entry at
		// start.
		db.deleteFromTap("3");
		MainActivity activity = open(null);
		View menu = activity.findViewById(R.id.main_menu);
		assertNotNull(shown(activity).findViewById(R.id.et_input));
		assertFalse(menu.isShown());
		shown(activity).findViewById(R.id.text_titlebutton).performClick();
		assertTrue(menu.isShown());
		activity.findViewById(R.id.menu_audio).performClick();
		assertNotNull(shown(activity).findViewById(R.id.auduio_gridview));
		assertFalse(menu.isShown());
		shown(activity).findViewById(R.id.audio_titlebutton).performClick();
		activity.findViewById(R.id.menu_text).performClick();
		assertNotNull(shown(activity).findViewById(R.id.et_input));

		ListAdapter panel = ((GridView) activity.findViewById(R.id.main_panel)).getAdapter();
		assertEquals(1, panel.getCount());
		// update(id, true) adds one entry to the panel and update(id, false) removes one, as the
		// counts 1, 2, 1 show.
		activity.update("3", true);
		assertEquals(2, panel.getCount());
		activity.update("7", false);
		assertEquals(1, panel.getCount());
	}

	@Test
	public void longPressTogglesDeleteModeForAddedPacks() {
		MainActivity activity = open(null);
		DatabaseImpl db = new DatabaseImpl(activity);
		for (String id : new String[] { "2", "9" }) {
			Category pack = new Category();
			pack.setId(id);
			pack.setName("包" + id);
			pack.setCover("/c.png");
			db.saveCategory(pack, id);
			activity.update(id, true);
		}
		GridView grid = activity.findViewById(R.id.main_panel);
		SmallCategoryAdapter adapter = (SmallCategoryAdapter) grid.getAdapter();
		// A long press toggles delete mode whatever the position; the same call at the end
		// switches it off again.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertTrue(adapter.isShow());
		View builtIn = adapter.getView(0, null, grid);
		View added = adapter.getView(1, null, grid);
		// In delete mode the entry at position 0 never shows a delete button, while an added
		// pack's image gets an animation.
		assertEquals(View.GONE, builtIn.findViewById(R.id.item_category_delete).getVisibility());
		assertNotNull(added.findViewById(R.id.item_category_image).getAnimation());
		// Deleting from the panel only marks the pack as uninstalled in the database; it is not
		// removed from it.
		added.findViewById(R.id.item_category_delete).performClick();
		assertEquals(1, adapter.getCount());
		assertEquals(DatabaseImpl.CATEGORY_UNINSTALL, db.categoryStatus("9"));
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertFalse(adapter.isShow());
	}

	@Test
	public void textTabRepliesToWeChatAndClosesTheScreen() {
		TestSupport.installWeChat();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// newIntent delivers the WeChat request after setup, the same way a request reaches an
		// activity that is already running; "t7" must come back as the transaction of the reply.
		controller.newIntent(new Intent().putExtra("from_wx_key", "from_wx_value").putExtra("transaction", "t7"));
		MainActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.et_input)).setText("简体");
		// bt_ft converts the input to traditional characters before sending: "简体" becomes "簡體".
		activity.findViewById(R.id.bt_ft).performClick();
		activity.findViewById(R.id.bt_send).performClick();
		Intent sent = nextStarted();
		assertEquals("com.tencent.mm.sdk.openapi.SEND_RESP", sent.getAction());
		assertEquals("t7", sent.getStringExtra("transaction"));
		assertEquals("簡體", sent.getStringExtra("text"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void textTabSharesOrExplainsWhyNot() {
		MainActivity activity = open(null);
		((EditText) activity.findViewById(R.id.et_input)).setText("你好");
		activity.findViewById(R.id.bt_send).performClick();
		// With WeChat absent, sending only shows a toast and starts nothing.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("你未安装微信"));
		assertNull(nextStarted());

		TestSupport.installWeChat();
		activity.findViewById(R.id.bt_send).performClick();
		Intent sent = nextStarted();
		assertEquals("com.tencent.mm.sdk.openapi.SEND_REQ", sent.getAction());
		assertEquals("你好", sent.getStringExtra("text"));

		// A GET_CONTENT intent is refused with a toast, and the activity stays open.
		activity.setIntent(new Intent(Intent.ACTION_GET_CONTENT));
		activity.findViewById(R.id.bt_send).performClick();
		assertEquals("'文字转换'功能只能在微信上使用！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.text_title_seting).performClick();
		assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void soundTabPlaysTheClipAndSendsIt() {
		List<String> played = new ArrayList<String>();
		// Every clip that the shadow MediaPlayer prepares is recorded, and each is reported as 200
		// ms long with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source.toString());
			return new ShadowMediaPlayer.MediaInfo(200, 0);
		});
		TestSupport.installWeChat();
		MainActivity activity = open(new Intent().putExtra("from_wx_key", "from_wx_value"));
		activity.findViewById(R.id.menu_audio).performClick();
		GridView grid = activity.findViewById(R.id.auduio_gridview);
		ImageView preview = activity.findViewById(R.id.auduio_image);
		// Items are numbered from 0 and files from 1: position 4 shows img5 and sends 5.wav.
		grid.performItemClick(grid, 4, 4);
		assertEquals(R.drawable.img5, shadowOf(preview.getDrawable()).getCreatedFromResId());
		assertEquals(1, played.size());

		activity.findViewById(R.id.auduio_send).performClick();
		Intent sent = nextStarted();
		assertEquals("com.tencent.mm.sdk.openapi.SEND_RESP", sent.getAction());
		assertTrue(sent.getStringExtra("musicUrl").endsWith("/5.wav"));
		assertEquals("打呼噜", sent.getStringExtra("title"));
		assertTrue(activity.isFinishing());

		// Without the from_wx extras the same button sends a new request instead of a reply.
		activity.setIntent(new Intent());
		activity.findViewById(R.id.auduio_send).performClick();
		assertEquals("com.tencent.mm.sdk.openapi.SEND_REQ", nextStarted().getAction());
	}
}
