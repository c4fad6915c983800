/*
 * Stores emotion categories, favorite emotions and recently used emotions in a private SQLite
 * database, and each public method opens and closes the database itself. A category has a row in
 * the category table with its id, name, cover and install status. The full category object is
 * serialized to a private file named after that row's auto-increment FileName key plus ".emo".
 * Because the file name comes from the key, saveCategory must insert the row before it writes the
 * file. Favorites and recent emotions share one table layout, are converted by
 * EmotionDatabaseBuilder, are keyed by emotion path and are listed newest first.
 */
package net.telredor.wechat.texttool.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.ArrayList;

import net.telredor.wechat.texttool.api.Category;
import net.telredor.wechat.texttool.api.Emotion;
import net.telredor.wechat.texttool.api.SmallCategory;

public class DatabaseImpl {
	private static final String TABLE_CATEGORY = "category";
	private static final String TABLE_RECENT_EMOTION = "recent_emotion";
	private static final String TABLE_FAVORITES = "favorites";
	private static final String DB_NAME = "ppemotion";
	private static final String CATEGORY_FILE_EXT = ".emo";
	private Activity mActivity;
	/**
	 * Values kept in CategoryStatus. Installed categories are listed by getAvailableCategory, and
	 * uninstalled ones keep their row and file. CATEGORY_NO_EXISTS is never stored: categoryStatus
	 * returns it when no row matches.
	 */
	public static final int CATEGORY_INSTALL = 100;
	public static final int CATEGORY_UNINSTALL = 200;
	public static final int CATEGORY_NO_EXISTS = 300;

	public DatabaseImpl(Activity activity) {
		mActivity = activity;
		create();
	}

	/**
	 * Runs on every construction; IF NOT EXISTS leaves existing tables and their rows untouched.
	 */
	private void create() {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		// FileName is the integer primary key, and AUTOINCREMENT stops SQLite from reusing the key
		// of a deleted row, so a new category never gets the file name of a deleted one.
		String category_tb = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY
				+ " (CategoryId VARCHAR UNIQUE, "
				+ "FileName INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "CategoryStatus INTEGER,CategoryName VARCHAR,CategoryCover VARCHAR);";
		// emotion_id is declared UNIQUE, but addToRecent and addToFavorites match existing rows on
		// emotion_path instead.
		String re_tb = "CREATE TABLE IF NOT EXISTS " + TABLE_RECENT_EMOTION
				+ " (" + "emotion_id INTEGER UNIQUE, "
				+ "emotion_path VARCHAR,create_time INTEGER);";
		String fa_tb = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES + " ("
				+ "emotion_id INTEGER UNIQUE, "
				+ "emotion_path VARCHAR,create_time INTEGER);";

		db.execSQL(category_tb);
		db.execSQL(re_tb);
		db.execSQL(fa_tb);
		db.close();
	}

	/**
	 * Turns the row's FileName key into a file name, e.g. key 7 gives "7.emo", and returns null
	 * when no row has this id. It uses the caller's open database and leaves it open.
	 */
	private String queryForFileName(String categoryId, SQLiteDatabase db) {
		String fileName = null;
		String[] columns = { "FileName" };
		String whereClause = "CategoryId = ?";
		String[] whereArgs = { categoryId };
		Cursor res = db.query(TABLE_CATEGORY, columns, whereClause, whereArgs,
				null, null, null);
		if (res != null && res.getCount() > 0) {
			int column = res.getColumnIndex("FileName");
			res.moveToFirst();
			int file_id = res.getInt(column);
			fileName = file_id + CATEGORY_FILE_EXT;
		}
		res.close();
		return fileName;
	}

	private SQLiteDatabase getDb() {
		return mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
	}

	/**
	 * Replaces any category with the same id. deleteCategory first removes the old row and file,
	 * so the insert cannot break the UNIQUE CategoryId rule and the category gets a fresh key. The
	 * saved category is always marked installed, even if it was uninstalled before.
	 */
	public void saveCategory(Category category, String categoryId) {
		deleteCategory(categoryId);
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		ContentValues values = new ContentValues();
		values.put("CategoryName", category.getName());
		values.put("CategoryCover", category.getCover());
		values.put("CategoryId", categoryId);
		values.put("CategoryStatus", CATEGORY_INSTALL);
		db.insert(TABLE_CATEGORY, null, values);

		// Reads back the key SQLite just assigned; the file name depends on it, so this step has
		// to follow the insert.
		String fileName = queryForFileName(categoryId, db);

		// Write errors are printed, not thrown, which leaves the row without its file; getCategory
		// then prints the missing-file error and returns null.
		try {
			FileOutputStream fos = mActivity.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			try {
				out.writeObject(category);
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		db.close();
	}

	/**
	 * An unknown id gives null. Read errors are printed, not thrown, and the method then returns
	 * null. An empty Category is returned only when the file holds null.
	 */
	public Category getCategory(String categoryId) {
		Category category = null;
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);

		// The database is closed right after the lookup, because only the file is read after this
		// point.
		String fileName = queryForFileName(categoryId, db);
		db.close();
		if (fileName == null) {
			return null;
		}
		try {
			FileInputStream fis = mActivity.openFileInput(fileName);
			ObjectInputStream in = new ObjectInputStream(fis);
			try {
				category = (Category) in.readObject();
			} finally {
				in.close();
			}
			if (category == null)
				category = new Category();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return category;
	}

	/**
	 * Reads the table columns only, without opening the serialized file. It returns null for an
	 * unknown id and does not check status, so an uninstalled category is returned too.
	 */
	public SmallCategory getSmallCategory(String categoryId) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		String[] columns = { "CategoryId", "CategoryName", "CategoryCover" };
		String whereClause = "CategoryId = ?";
		String[] whereArgs = { categoryId };
		Cursor res = db.query(TABLE_CATEGORY, columns, whereClause, whereArgs,
				null, null, null);
		SmallCategory sc = null;
		if (res != null && res.moveToFirst()) {
			sc = new SmallCategory();
			int columnId = res.getColumnIndex("CategoryId");
			int columnName = res.getColumnIndex("CategoryName");
			int columnCover = res.getColumnIndex("CategoryCover");
			sc.setId(res.getString(columnId));
			sc.setName(res.getString(columnName));
			sc.setCover(res.getString(columnCover));
		}
		res.close();
		db.close();
		return sc;
	}

	/**
	 * The file is deleted before the row, because its name can only be found through the row. An
	 * unknown id deletes nothing.
	 */
	public void deleteCategory(String categoryId) {
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		String fileName = queryForFileName(categoryId, db);
		if (fileName != null)
			mActivity.deleteFile(fileName);
		String whereClause = "CategoryId = ?";
		String[] whereArgs = { categoryId };
		db.delete(TABLE_CATEGORY, whereClause, whereArgs);
		db.close();
	}

	/**
	 * True for any row with this id, whether it is installed or uninstalled.
	 */
	public boolean categoryExists(String categoryId) {
		boolean value = false;
		SQLiteDatabase db = getDb();
		String[] columns = { "CategoryId" };
		String whereClause = "CategoryId = ?";
		String[] whereArgs = { categoryId };
		Cursor res = db.query(TABLE_CATEGORY, columns, whereClause, whereArgs,
				null, null, null);
		if (res != null && res.getCount() > 0) {
			value = true;
		}
		res.close();
		db.close();
		return value;
	}

	public int categoryStatus(String categoryId) {
		int status = CATEGORY_NO_EXISTS;
		SQLiteDatabase db = getDb();
		String[] columns = { "CategoryStatus" };
		String whereClause = "CategoryId = ?";
		String[] whereArgs = { categoryId };
		Cursor res = db.query(TABLE_CATEGORY, columns, whereClause, whereArgs,
				null, null, null);
		if (res != null && res.moveToFirst()) {
			int column = res.getColumnIndex("CategoryStatus");
			status = res.getInt(column);
		}
		res.close();
		db.close();
		return status;
	}

	/**
	 * Lists installed categories only, sorted by id as text, so "10" comes before "9".
	 */
	public ArrayList<SmallCategory> getAvailableCategory() {
		ArrayList<SmallCategory> categorys = new ArrayList<SmallCategory>();
		SQLiteDatabase db = mActivity.openOrCreateDatabase(DB_NAME,
				Context.MODE_PRIVATE, null);
		String[] columns = { "CategoryId", "CategoryName", "CategoryCover" };
		String whereClause = "CategoryStatus = ?";
		// The status is bound as the text "100", and SQLite converts it for the comparison because
		// the column has INTEGER affinity.
		String[] whereArgs = { "" + CATEGORY_INSTALL };
		Cursor res = db.query(TABLE_CATEGORY, columns, whereClause, whereArgs,
				null, null, "CategoryId ASC");
		if (res != null) {
			// On an empty cursor isAfterLast is already true, so the loop never runs and an empty
			// list is returned.
			res.moveToFirst();
			int columnId = res.getColumnIndex("CategoryId");
			int columnName = res.getColumnIndex("CategoryName");
			int columnCover = res.getColumnIndex("CategoryCover");
			while (!res.isAfterLast()) {
				SmallCategory sc = new SmallCategory();
				sc.setId(res.getString(columnId));
				sc.setName(res.getString(columnName));
				sc.setCover(res.getString(columnCover));
				categorys.add(sc);
				res.moveToNext();
			}
		}
		res.close();
		db.close();
		return categorys;
	}

	/**
	 * Only an uninstalled category becomes installed; installed or unknown ids are left unchanged.
	 */
	public void addToTap(String categoryId) {
		int status = categoryStatus(categoryId);
		if(status == CATEGORY_UNINSTALL) {
			SQLiteDatabase db = getDb();
			ContentValues values = new ContentValues();
			values.put("CategoryStatus", CATEGORY_INSTALL);
			String whereClause = "CategoryId=?";
			String whereArgs[] = { categoryId };
			db.update(TABLE_CATEGORY, values, whereClause, whereArgs);
			db.close();
		}
	}
	
	/**
	 * Hides an installed category from getAvailableCategory but keeps its row and file, so
	 * addToTap can bring it back.
	 */
	public void deleteFromTap(String categoryId) {
		int status = categoryStatus(categoryId);
		if(status == CATEGORY_INSTALL) {
			SQLiteDatabase db = getDb();
			ContentValues values = new ContentValues();
			values.put("CategoryStatus", CATEGORY_UNINSTALL);
			String whereClause = "CategoryId=?";
			String whereArgs[] = { categoryId };
			db.update(TABLE_CATEGORY, values, whereClause, whereArgs);
			db.close();
		}
	}
	
	/**
	 * Updates first and inserts only when no row matched. Adding an emotion that is already a
	 * favorite therefore just refreshes its create_time and moves it to the top of getFavorites.
	 */
	public void addToFavorites(Emotion emo) {
		SQLiteDatabase db = getDb();
		ContentValues values = new ContentValues();
		values.putAll(new EmotionDatabaseBuilder().deconstruct(emo));
		values.put("create_time", System.currentTimeMillis());

		String whereClause = "emotion_path=?";
		// Concatenation makes the path a String, and a null path becomes the text "null".
		String whereArgs[] = { emo.getPath() + "" };
		int row_count = db.update(TABLE_FAVORITES, values, whereClause, whereArgs);
		if (row_count == 0) {
			db.insert(TABLE_FAVORITES, null, values);
		}
		db.close();
	}
	
	/**
	 * Returns all favorites with the newest create_time first; an empty table gives an empty
	 * Category, never null.
	 */
	public Category getFavorites() {
		Category category = new Category();
		SQLiteDatabase db = getDb();
		Cursor cursor = db.query(TABLE_FAVORITES, null, null, null, null, null,
				"create_time DESC");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Emotion emotion = new EmotionDatabaseBuilder().build(cursor);
				category.addEmotion(emotion);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return category;
	}
	
	/**
	 * Matches on path, the same key addToFavorites uses, so the emotion's id plays no part.
	 */
	public void removeFromFavorites(Emotion emo) {
		SQLiteDatabase db = getDb();
		String whereClause = "emotion_path = ?";
		String[] whereArgs = { emo.getPath() + "" };
		db.delete(TABLE_FAVORITES, whereClause, whereArgs);
		db.close();
	}
	
	/**
	 * Uses the same update-then-insert as addToFavorites, on the recent table. Rows are never
	 * trimmed, so the list grows until clearRecent is called.
	 */
	public void addToRecent(Emotion emo) {
		SQLiteDatabase db = getDb();
		ContentValues values = new ContentValues();
		values.putAll(new EmotionDatabaseBuilder().deconstruct(emo));
		values.put("create_time", System.currentTimeMillis());

		String whereClause = "emotion_path=?";
		String whereArgs[] = { emo.getPath() + "" };
		int row_count = db.update(TABLE_RECENT_EMOTION, values, whereClause, whereArgs);
		if (row_count == 0) {
			db.insert(TABLE_RECENT_EMOTION, null, values);
		}
		db.close();
	}
	
	/**
	 * Returns recent emotions with the most recently used first, or an empty Category.
	 */
	public Category getRecent() {
		Category category = new Category();
		SQLiteDatabase db = getDb();
		Cursor cursor = db.query(TABLE_RECENT_EMOTION, null, null, null, null, null,
				"create_time DESC");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Emotion emotion = new EmotionDatabaseBuilder().build(cursor);
				category.addEmotion(emotion);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return category;
	}
	
	/**
	 * A null where clause deletes every row in the table.
	 */
	public void clearRecent() {
		SQLiteDatabase db = getDb();
		db.delete(TABLE_RECENT_EMOTION, null, null);
		db.close();
	}
	
	public void clearFavorites() {
		SQLiteDatabase db = getDb();
		db.delete(TABLE_FAVORITES, null, null);
		db.close();
	}
}
