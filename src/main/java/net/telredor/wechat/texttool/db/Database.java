/*
 * Declares storage for favorite emotions and for categories kept under a string id: favorites can
 * be added, listed and removed, and categories checked, saved, loaded, deleted and listed.
 */
package net.telredor.wechat.texttool.db;

import java.util.ArrayList;

import net.telredor.wechat.texttool.api.Category;
import net.telredor.wechat.texttool.api.Emotion;

public interface Database {
	public void addToFavorites(Emotion emo);

	public Category getFavorites();

	public void removeFromFavorites(Emotion emo);

	public boolean categoryExists(String categoryId);

	public void saveCategory(Category category, String categoryId);

	public Category getCategory(String categoryId);

	public void deleteCategory(String categoryId);

	public ArrayList<String> getAvailableCategory();
}
