/*
 * Copies an emotion's id and path to and from the emotion_id and emotion_path columns, which the
 * favorites and recent tables share.
 */
package net.telredor.wechat.texttool.db;

import android.content.ContentValues;
import android.database.Cursor;

import net.telredor.wechat.texttool.api.Emotion;

public class EmotionDatabaseBuilder extends DatabaseBuilder<Emotion> {

	private static final String EMOTION_ID = "emotion_id";
	private static final String EMOTION_PATH = "emotion_path";

	@Override
	public Emotion build(Cursor cursor) {
		// Columns are looked up by name, so any column order works as long as both columns are
		// selected; create_time is not read.
		int columnPath = cursor.getColumnIndex(EMOTION_PATH);
		int columnId = cursor.getColumnIndex(EMOTION_ID);

		Emotion emotion = new Emotion();
		emotion.setId(cursor.getString(columnId));
		emotion.setPath(cursor.getString(columnPath));
		return emotion;
	}

	@Override
	public ContentValues deconstruct(Emotion emotion) {
		ContentValues values = new ContentValues();
		values.put(EMOTION_ID, emotion.getId());
		values.put(EMOTION_PATH, emotion.getPath());
		return values;
	}
}
