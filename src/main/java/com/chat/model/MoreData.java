package com.chat.model;

/**
 * One item of the chat's "+" panel: its key, its name and its icon (a drawable id).
 */
public class MoreData {

	private int key;
	private String name;
	private int drawable;

	public MoreData(int key, String name, int drawable) {
		this.key = key;
		this.name = name;
		this.drawable = drawable;
	}

	public String getName() {
		return name;
	}

	public int getDrawable() {
		return drawable;
	}
}
