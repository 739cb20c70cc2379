/*
 * Holds what a recommendation dialog needs: its title and text, the package whose market page is
 * opened, and a version number that the dialog's Never button stores.
 */
package com.elnevio.data;

import java.io.Serializable;

/**
 * Another app recommended by the server; passed to RecommendActivity as the extra "obj".
 */
public class Recommend implements Serializable {

	/**
	 * A fixed value stops the JVM from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String packName;
	private int version;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
