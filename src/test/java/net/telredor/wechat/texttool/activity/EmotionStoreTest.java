/*
 * Robolectric tests of the emotion store against the local EmotionServer that TestSupport starts
 * behind the proxy setting, with the store opened from the main screen's store entry. They cover
 * paging by button and by scroll, the failure toast when the server is down, and free, repeated
 * and paid installs. Each install is checked against DatabaseImpl, the main panel and the server's
 * download count.
 */
package net.telredor.wechat.texttool.activity;

import static net.telredor.wechat.texttool.TestSupport.idle;
import static net.telredor.wechat.texttool.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.waps.AppConnect;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import net.telredor.wechat.texttool.R;
import net.telredor.wechat.texttool.TestSupport;
import net.telredor.wechat.texttool.apiImpl.PPApi;
import net.telredor.wechat.texttool.app.MainActivity;
import net.telredor.wechat.texttool.db.DatabaseImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The emotion store, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class EmotionStoreTest {
	private HttpServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Started before each test and stopped in tearDown, so each test gets a fresh server on a
		// free port.
		server = TestSupport.startServer();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private EmotionListActivity openStore() {
		main.findViewById(R.id.menu_store).performClick();
		idle();
		// The store is built from the intent that the menu click started, which carries the first
		// page as its "list" extra.
		return Robolectric.buildActivity(EmotionListActivity.class, nextStarted()).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps bt_load, or lets a scroll start the load, then waits until the page is in and bt_load shows again. */
	private static void loadNextPage(ListView list, Runnable start) throws InterruptedException {
		View load = list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.bt_load);
		start.run();
		// Polls at most 250 times, about five seconds, and returns quietly on timeout, leaving the
		// count assertion that follows to fail.
		for (int i = 0; i < 250 && load.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static int panelSize(MainActivity main) {
		return ((GridView) main.findViewById(R.id.main_panel)).getCount();
	}

	@Test
	public void storeShowsPagesUntilAllAreLoaded() throws InterruptedException {
		EmotionListActivity store = openStore();
		ProxySelector proxies = ProxySelector.getDefault();
		boolean[] pageOnMainThread = { false };
		// HttpURLConnection asks the default ProxySelector for each connection, so this wrapper
		// records whether any getemo.php request ran on the main thread and passes the real choice
		// on. It is set only after openStore, whose first page runs on the main thread through
		// startServer's inline AsyncTask executor, so only later pages are checked.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				pageOnMainThread[0] |= uri.getPath().endsWith("getemo.php") && Looper.getMainLooper().isCurrentThread();
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				proxies.connectFailed(uri, address, e);
			}
		});
		try {
			showPages(store);
		} finally {
			ProxySelector.setDefault(proxies);
		}
		assertFalse("next page fetched on the main thread", pageOnMainThread[0]);
	}

	private void showPages(EmotionListActivity store) throws InterruptedException {
		ListView list = store.findViewById(R.id.emotion_list);
		// Five packs plus the footer row that holds bt_load.
		assertEquals(6, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("萌萌兔", text(row, R.id.item_emo_list_name));
		assertEquals("下载量:1520", text(row, R.id.item_emo_list_num));
		assertEquals("彩贝:0", text(row, R.id.item_emo_list_price));
		// A pack that is not installed shows the download icon.
		assertEquals(R.drawable.item_emo_list_download,
				shadowOf(((ImageView) row.findViewById(R.id.item_emo_list_pic)).getDrawable()).getCreatedFromResId());

		loadNextPage(list, () -> list.getAdapter().getView(5, null, list).findViewById(R.id.bt_load).performClick());
		assertEquals(11, list.getCount());
		// Row 5 is now a pack from page two, priced at 50 and marked free for members.
		assertEquals("彩贝:50(会员免费)", text(list.getAdapter().getView(5, null, list), R.id.item_emo_list_price));

		// Reports all 11 rows as visible, so the list is at its end when the idle scroll state
		// starts the next load.
		store.onScroll(list, 0, 11, 11);
		loadNextPage(list, () -> store.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
		// The third page added only two packs and the footer is gone, so no further page is
		// offered.
		assertEquals(12, list.getCount());
		assertEquals(0, list.getFooterViewsCount());

		store.findViewById(R.id.emotion_list_titlebutton).performClick();
		assertTrue(store.isFinishing());
	}

	@Test
	public void storeFailsWithAToastWhenTheServerIsDown() {
		// With the server stopped, the proxied request fails and Caller raises WSError, so
		// RemoteEmotionDialog gets null and shows the failure toast instead of starting the store.
		server.stop(0);
		main.findViewById(R.id.menu_store).performClick();
		idle();
		assertEquals(main.getString(R.string.loading_emo_list_fail), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void tappingAPackInstallsRemovesOrAsksForPoints() throws Exception {
		EmotionListActivity store = openStore();
		ListView list = store.findViewById(R.id.emotion_list);
		DatabaseImpl db = new DatabaseImpl(main);
		// Pack 1 is free: a tap installs it, idle lets the install finish, and both the panel and
		// the server's count, 1520 before, follow.
		list.performItemClick(null, 0, 0);
		idle();
		assertEquals("恭喜！新表情安装完成！", ShadowToast.getTextOfLatestToast());
		assertEquals(DatabaseImpl.CATEGORY_INSTALL, db.categoryStatus("1"));
		assertEquals(3, db.getCategory("1").getEmotions().size());
		assertEquals(1, panelSize(main));
		assertEquals("1521", new PPApi().getRemoteEmotions(1).get(0).getDownload_times());

		// A tap on an installed pack removes it and the next tap installs it again, with the panel
		// following each time.
		list.performItemClick(null, 0, 0);
		assertEquals(DatabaseImpl.CATEGORY_UNINSTALL, db.categoryStatus("1"));
		assertEquals(0, panelSize(main));
		list.performItemClick(null, 0, 0);
		assertEquals(DatabaseImpl.CATEGORY_INSTALL, db.categoryStatus("1"));
		assertEquals(1, panelSize(main));

		// After page two loads, position 6 is pack "7", which costs 100 points.
		loadNextPage(list, () -> list.getAdapter().getView(5, null, list).findViewById(R.id.bt_load).performClick());
		list.performItemClick(null, 6, 6);
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("需要彩贝100"));
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(DatabaseImpl.CATEGORY_NO_EXISTS, db.categoryStatus("7"));

		// 150 points cover the price of 100, so confirming installs the pack; the balance is reset
		// in finally.
		AppConnect.getInstance(main).setPoints(150);
		try {
			list.performItemClick(null, 6, 6);
			idle();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals(DatabaseImpl.CATEGORY_INSTALL, db.categoryStatus("7"));
		} finally {
			AppConnect.getInstance(main).setPoints(0);
		}

		// With the "vip" flag set, pack "9" installs on a tap, leaving packs 1, 7 and 9 on the
		// panel.
		store.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit().putBoolean("vip", true).commit();
		list.performItemClick(null, 8, 8);
		idle();
		assertEquals(DatabaseImpl.CATEGORY_INSTALL, db.categoryStatus("9"));
		assertEquals(3, panelSize(main));
	}
}
