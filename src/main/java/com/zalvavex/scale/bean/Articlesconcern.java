package com.zalvavex.scale.bean;

/**
 * A post of the followed (type 2) or collected (type 3) feed, kept for showing it offline.
 */
public class Articlesconcern extends Articles {

	private String city;
	private boolean collection;
	private String userid;
	private String msgToken;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public boolean isCollection() {
		return collection;
	}

	public void setCollection(boolean collection) {
		this.collection = collection;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setMsgToken(String msgToken) {
		this.msgToken = msgToken;
	}
}
