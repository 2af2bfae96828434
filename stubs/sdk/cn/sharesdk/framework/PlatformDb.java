// Stand-in for ShareSDK's PlatformDb: the signed-in user of a Platform stand-in, kept in memory.
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
	private final HashMap<String, String> values = new HashMap<String, String>();

	void put(String key, String value) {
		values.put(key, value);
	}

	void clear() {
		values.clear();
	}

	public String getUserId() {
		return values.get("userID");
	}

	public String getUserName() {
		return values.get("nickname");
	}

	public String getUserGender() {
		return values.get("gender");
	}

	public String getUserIcon() {
		return values.get("icon");
	}
}
