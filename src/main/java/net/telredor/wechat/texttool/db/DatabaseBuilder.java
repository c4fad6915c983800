/*
 * Maps one stored type between a cursor's current row and the column values used to insert or
 * update it.
 */
package net.telredor.wechat.texttool.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {
	public abstract T build(Cursor cursor);

	public abstract ContentValues deconstruct(T category);
}
