/*
 * Tests DatabaseImpl's pack, favorites and recent tables, each against a fresh Activity context.
 * Packs move between installed, uninstalled (off the panel) and not existing, and saving a pack
 * again reinstalls it with the new data. Favorites and recent are listed newest first.
 */
package net.telredor.wechat.texttool.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;

import net.telredor.wechat.texttool.api.Category;
import net.telredor.wechat.texttool.api.Emotion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The categories, favorites and recent emotions kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseImplTest {
	private DatabaseImpl db;

	@Before
	public void setUp() {
		db = new DatabaseImpl(Robolectric.setupActivity(Activity.class));
	}

	private static Emotion emotion(String id) {
		Emotion emotion = new Emotion();
		emotion.setId(id);
		emotion.setPath("/sdcard/" + id + ".png");
		return emotion;
	}

	/**
	 * Each pack holds a single emotion whose id is the pack id followed by "1", so pack 9 holds
	 * emotion "91".
	 */
	private static Category pack(String id, String name) {
		Category category = new Category();
		category.setId(id);
		category.setName(name);
		category.setCover("/cover/" + id + ".png");
		category.addEmotion(emotion(id + "1"));
		return category;
	}

	/**
	 * Joins emotion ids with single spaces; an empty category gives "".
	 */
	private static String ids(Category category) {
		StringBuilder ids = new StringBuilder();
		for (Emotion emotion : category.getEmotions()) {
			ids.append(emotion.getId()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void categoriesAreSavedListedAndTakenOffThePanel() {
		db.saveCategory(pack("9", "九"), "9");
		db.saveCategory(pack("10", "十"), "10");
		assertEquals("91", ids(db.getCategory("9")));
		assertEquals("九", db.getSmallCategory("9").getName());
		assertTrue(db.categoryExists("10"));
		assertEquals(DatabaseImpl.CATEGORY_INSTALL, db.categoryStatus("9"));
		assertEquals(2, db.getAvailableCategory().size());

		// deleteFromTap keeps the pack but takes it out of getAvailableCategory, and addToTap
		// brings it back.
		db.deleteFromTap("9");
		assertEquals(DatabaseImpl.CATEGORY_UNINSTALL, db.categoryStatus("9"));
		ArrayList<?> available = db.getAvailableCategory();
		assertEquals(1, available.size());
		db.addToTap("9");
		assertEquals(2, db.getAvailableCategory().size());

		db.deleteFromTap("9");
		// Saving an uninstalled pack again installs it and replaces its name.
		db.saveCategory(pack("9", "新九"), "9");
		assertEquals(DatabaseImpl.CATEGORY_INSTALL, db.categoryStatus("9"));
		assertEquals("新九", db.getCategory("9").getName());

		// deleteCategory removes the pack outright, so the lookups give null instead of an
		// uninstalled pack.
		db.deleteCategory("9");
		assertFalse(db.categoryExists("9"));
		assertEquals(DatabaseImpl.CATEGORY_NO_EXISTS, db.categoryStatus("9"));
		assertNull(db.getSmallCategory("9"));
		assertNull(db.getCategory("9"));
	}

	@Test
	public void favoritesAndRecentKeepTheNewestFirst() throws InterruptedException {
		db.addToFavorites(emotion("a"));
		// The 5 ms pauses keep the adds apart in time, since the newest-first order is what is
		// checked.
		Thread.sleep(5);
		db.addToFavorites(emotion("b"));
		assertEquals("b a", ids(db.getFavorites()));
		Thread.sleep(5);
		// Adding "a" again moves it to the front without a duplicate: "b a" becomes "a b".
		db.addToFavorites(emotion("a"));
		assertEquals("a b", ids(db.getFavorites()));
		db.removeFromFavorites(emotion("a"));
		assertEquals("b", ids(db.getFavorites()));
		db.clearFavorites();
		assertEquals("", ids(db.getFavorites()));

		db.addToRecent(emotion("c"));
		Thread.sleep(5);
		db.addToRecent(emotion("d"));
		assertEquals("d c", ids(db.getRecent()));
		db.clearRecent();
		assertEquals("", ids(db.getRecent()));
	}
}
