package com.zalvavex.scale.bean;

import com.orm.SugarRecord;

/**
 * A banner of the discovery page (title, picture, link), kept for showing it offline.
 */
public class Carousels extends SugarRecord {

	private int type;
	private String title;
	private String titleImg;
	private String url;

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
