package net.telredor.wechat.texttool.api;

import java.util.ArrayList;

/**
 * An installed emotion pack with its emotions. DatabaseImpl stores it whole with
 * ObjectOutputStream.
 */
public class Category extends SmallCategory {
	private static final long serialVersionUID = 1L;

	private ArrayList<Emotion> emotions = new ArrayList<Emotion>();

	public ArrayList<Emotion> getEmotions() {
		return emotions;
	}

	public void addEmotion(Emotion emotion) {
		emotions.add(emotion);
	}
}
