/*
 * Checks PPApi's catalogue, VIP and error calls against the local HTTP server that TestSupport
 * starts before each test and stops after it. The catalogue test also checks the paging state that
 * the calls leave in static fields of EmotionListActivity. The VIP test swaps the shared static
 * Constants.USER, so it restores that value at the end.
 */
package net.telredor.wechat.texttool.apiImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.List;

import net.telredor.wechat.texttool.Constants;
import net.telredor.wechat.texttool.TestSupport;
import net.telredor.wechat.texttool.activity.EmotionListActivity;
import net.telredor.wechat.texttool.api.RemoteEmotion;
import net.telredor.wechat.texttool.utils.Caller;
import net.telredor.wechat.texttool.utils.WSError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls to the emotion server. */
@RunWith(RobolectricTestRunner.class)
public class PPApiTest {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// A delay of zero stops the server at once instead of waiting for exchanges still in
		// progress.
		server.stop(0);
	}

	@Test
	public void catalogueComesWholeOrByPage() throws Exception {
		PPApi api = new PPApi();
		List<RemoteEmotion> all = api.getRemoteEmotions();
		assertEquals(12, all.size());
		assertEquals("/wechat/emotion/zip/1.zip", all.get(0).getPath());

		// Twelve entries with two on page 3 means pages of five entries numbered from 1: entries
		// 1-5, 6-10 and 11-12, so the last entry has id "12".
		List<RemoteEmotion> last = api.getRemoteEmotions(3);
		assertEquals(2, last.size());
		assertEquals("12", last.get(1).getId());
		assertEquals(12, EmotionListActivity.MaxDataNum);
		assertEquals(3, EmotionListActivity.PrePage);
		// A page past the end gives null rather than an empty list and leaves PrePage at 3.
		assertNull(api.getRemoteEmotions(4));
		assertEquals(3, EmotionListActivity.PrePage);
	}

	@Test
	public void vipIsSetForThisUser() {
		PPApi api = new PPApi();
		String user = Constants.USER;
		// Constants.USER is static and shared by every test, so it is put back in the finally
		// block even when an assertion fails.
		try {
			Constants.USER = "device-1";
			assertFalse(api.checkVip());
			assertTrue(api.setVip());
			assertTrue(api.checkVip());
			// VIP is kept per user: setting it for device-1 does not make device-2 a VIP.
			Constants.USER = "device-2";
			assertFalse(api.checkVip());
		} finally {
			Constants.USER = user;
		}
	}

	@Test(expected = WSError.class)
	public void missingPageIsAnError() throws WSError {
		Caller.doGet("http://emotion-host.example/wechat/emotion/file/none.php");
	}
}
