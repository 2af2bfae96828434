package com.zalvavex.scale.bean;

/**
 * A user signed in through a third-party platform (QQ, WeChat, Weibo): the platform's
 * user id, name, avatar (avter) and sex.
 */
public class ThreadLogin {

	private String platformName;
	private String id;
	private String name;
	private String avter;
	private String sex;

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvter() {
		return avter;
	}

	public void setAvter(String avter) {
		this.avter = avter;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
