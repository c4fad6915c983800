package net.telredor.wechat.texttool.api;

import java.io.Serializable;

/**
 * The table row of a pack, without its emotions: what the main panel shows.
 */
public class SmallCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String cover;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
