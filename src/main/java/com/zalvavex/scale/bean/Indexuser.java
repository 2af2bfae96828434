/*
 * One row of the Indexuser table, which Sugar ORM maps from these fields. Every body value,
 * including age, height, the weights, bmi and the girths, is kept as text just as it is set.
 * Callers therefore parse these values before doing any arithmetic or comparison.
 */
package com.zalvavex.scale.bean;

import com.orm.SugarRecord;

/**
 * A user of this account (the owner or a family member) as the "index" reply lists them.
 */
public class Indexuser extends SugarRecord {

	private String userid;
	private String username;
	private String msgToken;
	private String nickName;
	private String userImg;
	private String gender;
	/**
	 * These numbers are strings: an empty or non-numeric value makes a numeric parse throw, so
	 * check each one before converting it.
	 */
	private String age;
	private String height;
	private String weight;
	private String lastWeight;
	private String targetWeight;
	private String bmi;
	private String waistline;
	private String hipline;
	private boolean sign;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public void setLastWeight(String lastWeight) {
		this.lastWeight = lastWeight;
	}

	public String getTargetWeight() {
		return targetWeight;
	}

	public void setTargetWeight(String targetWeight) {
		this.targetWeight = targetWeight;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getWaistline() {
		return waistline;
	}

	public void setWaistline(String waistline) {
		this.waistline = waistline;
	}

	public String getHipline() {
		return hipline;
	}

	public void setHipline(String hipline) {
		this.hipline = hipline;
	}

	public boolean isSign() {
		return sign;
	}

	public void setSign(boolean sign) {
		this.sign = sign;
	}
}
