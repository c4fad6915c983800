/*
 * Tests Util's unpacking of emotion packs into a temporary folder, from an in-memory zip, from an
 * app asset and from a zip fetched over HTTP from TestSupport's server. unZip returns the folder
 * that the pack was unpacked into. Entries whose paths leave the target folder must fail with an
 * IOException, and nothing may be written outside the target.
 */
package net.telredor.wechat.texttool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.telredor.wechat.texttool.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Unpacking emotion packs. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A name ending in "/" becomes an empty directory entry; any other entry holds the bytes of
	 * its own name, so "pack/1.png" is 10 bytes long.
	 */
	private static ByteArrayInputStream zip(String... names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (String name : names) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.endsWith("/") ? new byte[0] : name.getBytes());
			out.closeEntry();
		}
		out.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	@Test
	public void unZipsAStreamAndAnAssetIntoTheTarget() throws IOException {
		File target = folder.newFolder("out");
		// The last argument is true for a stream and false for an asset name, as in the call below
		// that passes "pack.zip".
		String saved = Util.unZip(context, zip("pack/", "pack/1.png"), target.getPath(), true);
		// Canonical paths are compared because the returned path may be spelled differently from
		// the target.
		assertEquals(new File(target, "pack").getCanonicalPath(), new File(saved).getCanonicalPath());
		assertEquals(10, new File(saved, "1.png").length());
		// With no directory entry in the zip, the folder is still taken from the file's path and
		// created.
		saved = Util.unZip(context, zip("bare/1.png"), target.getPath(), true);
		assertEquals(new File(target, "bare").getPath(), saved);
		assertTrue(new File(saved, "1.png").isFile());

		Util.unZip(context, "pack.zip", target.getPath(), false);
		assertTrue(new File(target, "smile/1.png").isFile());
	}

	@Test
	public void entriesOutsideTheTargetAreRefused() throws IOException {
		File target = folder.newFolder("in");
		try {
			Util.unZip(context, zip("../evil.png"), target.getPath(), true);
			fail();
		} catch (IOException expected) {
			// The entry would land in the folder's parent, so that is where the test checks that
			// nothing was written.
			assertFalse(new File(folder.getRoot(), "evil.png").exists());
		}
	}

	@Test
	public void zipIsFetchedAndUnpacked() throws IOException {
		HttpServer server = TestSupport.startServer();
		try {
			File target = folder.newFolder("net");
			Util.getZip2File(context, "http://emotions.example/wechat/emotion/zip/4.zip",
					target.getPath(), true);
			assertEquals(3, new File(target, "pack4").list().length);
		} finally {
			server.stop(0);
		}
	}
}
