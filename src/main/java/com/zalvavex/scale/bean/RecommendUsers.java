/*
 * Stores one recommended user as a SugarRecord row with four string columns (id, message token,
 * nickname and image), each read and written through a plain getter and setter.
 */
package com.zalvavex.scale.bean;

import com.orm.SugarRecord;

/**
 * A recommended user of the discovery page, kept for showing it offline.
 */
public class RecommendUsers extends SugarRecord {

	private String userid;
	private String msgToken;
	private String nickName;
	private String userImg;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMsgToken() {
		return msgToken;
	}

	public void setMsgToken(String msgToken) {
		this.msgToken = msgToken;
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
}
