/*
 * Carries one member's figures between screens as a Parcelable. writeToParcel writes the eleven
 * strings in a fixed order, and CREATOR rebuilds the object through the private constructor, which
 * reads them back in that same order. The public constructor and setters fill a fresh instance
 * before it is sent. Every value stays a string, numbers included, exactly as set.
 */
package com.zalvavex.scale.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of the account in the older screens (id, nick, avatar, sex and body figures), handed
 * between screens as the "memberInfo" extra.
 */
public class MemberInfo implements Parcelable {

	private String id;
	private String nick;
	private String avatar;
	private String sex;
	private String age;
	private String height;
	private String weight;
	private String lastWeight;
	private String waistline;
	private String hipline;
	private String target;

	public MemberInfo() {
	}

	/**
	 * Parcel values carry no names, so these reads must follow writeToParcel's order one for one.
	 * Swapping two lines on one side alone would shift every later value into the wrong field.
	 */
	private MemberInfo(Parcel in) {
		id = in.readString();
		nick = in.readString();
		avatar = in.readString();
		sex = in.readString();
		age = in.readString();
		height = in.readString();
		weight = in.readString();
		lastWeight = in.readString();
		waistline = in.readString();
		hipline = in.readString();
		target = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the layout the private constructor reads back. A new field must be added
		// at the same position in both methods.
		dest.writeString(id);
		dest.writeString(nick);
		dest.writeString(avatar);
		dest.writeString(sex);
		dest.writeString(age);
		dest.writeString(height);
		dest.writeString(weight);
		dest.writeString(lastWeight);
		dest.writeString(waistline);
		dest.writeString(hipline);
		dest.writeString(target);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * Android looks up this static field by name when it rebuilds a MemberInfo from an Intent
	 * extra. newArray only allocates an empty typed array.
	 */
	public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
		@Override
		public MemberInfo createFromParcel(Parcel in) {
			return new MemberInfo(in);
		}

		@Override
		public MemberInfo[] newArray(int size) {
			return new MemberInfo[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setLastWeight(String lastWeight) {
		this.lastWeight = lastWeight;
	}

	public void setWaistline(String waistline) {
		this.waistline = waistline;
	}

	public void setHipline(String hipline) {
		this.hipline = hipline;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
