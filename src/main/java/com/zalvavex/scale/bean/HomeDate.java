/*
 * Carries one user's summary figures (weight, bmi, height, ytb and tzl) plus a photo URL, all as
 * unconverted Strings set and read through plain getters and setters. GVariable.userList keeps a
 * process-wide list of these objects.
 */
package com.zalvavex.scale.bean;

public class HomeDate {
	private String weight;//体重
	private String bmi;//体质参数
	private String height;//身高
	private String ytb;
	private String tzl;
	private String photourl;
	
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getYtb() {
		return ytb;
	}
	public void setYtb(String ytb) {
		this.ytb = ytb;
	}
	public String getTzl() {
		return tzl;
	}
	public void setTzl(String tzl) {
		this.tzl = tzl;
	}
	public String getPhotourl() {
		return photourl;
	}
	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getBmi() {
		return bmi;
	}
	public void setBmi(String bmi) {
		this.bmi = bmi;
	}
}
