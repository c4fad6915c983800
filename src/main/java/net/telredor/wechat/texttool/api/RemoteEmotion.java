/*
 * A plain serializable holder with a getter and setter for each field, filled from the server's
 * catalogue and read by the store's list rows; every field is kept as a String, counts and prices
 * included.
 */
package net.telredor.wechat.texttool.api;

import java.io.Serializable;

/**
 * One emotion pack of the server's catalogue, as RemoteEmotionBuilder reads it. It travels to
 * EmotionListActivity as the "list" extra.
 */
public class RemoteEmotion implements Serializable {
	/**
	 * Keeps the serialized form stable while lists of these travel inside Intent extras.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String cover;
	/**
	 * Download count as text; the store test sees it go from 1520 to 1521 after an install.
	 */
	private String download_times;
	private String name;
	private String path;
	private String price;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDownload_times() {
		return download_times;
	}

	public void setDownload_times(String download_times) {
		this.download_times = download_times;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
