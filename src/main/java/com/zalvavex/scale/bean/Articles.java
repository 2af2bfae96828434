/*
 * Plain fields that Sugar ORM maps to the columns of the Articles table, one instance per saved
 * row. Saving and finding rows come from SugarRecord, so this class only holds and exposes the
 * values.
 */
package com.zalvavex.scale.bean;

import com.orm.SugarRecord;

/**
 * A post of the discovery feed, kept for showing the feed offline. type 0 is a post of the
 * top strip and 1 a post of the grid ("select * from Articles where type=?").
 */
public class Articles extends SugarRecord {

	private String infoid;
	/**
	 * This column selects the feed in queries. Articles uses 0 and 1, and Articlesconcern stores 2
	 * and 3 through the same setter.
	 */
	private int type;
	private String txt;
	private String createDate;
	private boolean praise;
	private int ups;
	private int commentCounts;
	private String nickName;
	private String userImg;
	private String userSignature;
	private String imgPath;

	public String getInfoid() {
		return infoid;
	}

	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public boolean isPraise() {
		return praise;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	public int getUps() {
		return ups;
	}

	public void setUps(int ups) {
		this.ups = ups;
	}

	public int getCommentCounts() {
		return commentCounts;
	}

	public void setCommentCounts(int commentCounts) {
		this.commentCounts = commentCounts;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getUserSignature() {
		return userSignature;
	}

	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
