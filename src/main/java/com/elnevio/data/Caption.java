/*
 * A plain mutable holder for one caption, with a public shallow clone so a caller can copy a
 * caption and change the copy's fields without touching the original.
 */
package com.elnevio.data;

/**
 * A caption: capId is the server's id, 0 for a bundled caption.
 */
public class Caption implements Cloneable {

	private int capId;
	private String lang;
	private String author;
	private String text;
	private int count;

	public int getCapId() {
		return capId;
	}

	public void setCapId(int capId) {
		this.capId = capId;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public Caption clone() throws CloneNotSupportedException {
		return (Caption) super.clone();
	}
}
