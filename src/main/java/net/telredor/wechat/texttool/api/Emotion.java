package net.telredor.wechat.texttool.api;

import java.io.Serializable;

/**
 * One emotion image of a pack: its id and the path of its file.
 */
public class Emotion implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
