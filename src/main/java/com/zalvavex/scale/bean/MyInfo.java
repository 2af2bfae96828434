/*
 * Stores the signed-in user's profile as a SugarRecord row, with each private field as a column.
 * Every value, the three counts included, is a plain string kept exactly as it was set. Nothing
 * here parses or checks a value, so callers convert the counts and figures themselves.
 */
package com.zalvavex.scale.bean;

import com.orm.SugarRecord;

/**
 * The signed-in user's profile and counts, as the "mine" screens show them.
 */
public class MyInfo extends SugarRecord {

	/**
	 * userid and msgToken have setters only, and no getter in this class reads them.
	 */
	private String userid;
	private String msgToken;
	private String nickName;
	private String userImg;
	private String gender;
	/**
	 * age and birthday are separate columns, and nothing here keeps one in step with the other.
	 */
	private String age;
	private String birthday;
	private String height;
	private String weight;
	private String comeFrom;
	private String userSignature;
	/**
	 * The counts are strings, so they must be parsed before any arithmetic, and a non-number is
	 * stored unchanged.
	 */
	private String discoverCount;
	private String followerCount;
	private String attentionCount;

	public void setUserid(String userid) {
		this.userid = userid;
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

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getComeFrom() {
		return comeFrom;
	}

	public void setComeFrom(String comeFrom) {
		this.comeFrom = comeFrom;
	}

	public String getUserSignature() {
		return userSignature;
	}

	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}

	public String getDiscoverCount() {
		return discoverCount;
	}

	public void setDiscoverCount(String discoverCount) {
		this.discoverCount = discoverCount;
	}

	public String getFollowerCount() {
		return followerCount;
	}

	public void setFollowerCount(String followerCount) {
		this.followerCount = followerCount;
	}

	public String getAttentionCount() {
		return attentionCount;
	}

	public void setAttentionCount(String attentionCount) {
		this.attentionCount = attentionCount;
	}
}
