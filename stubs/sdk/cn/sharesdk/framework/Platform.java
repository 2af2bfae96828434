// Stand-in for ShareSDK's Platform: works without a network. showUser answers at once with a user
// made from the platform's name (stable id, nickname, gender "m", no icon), stored in getDb() and
// passed to the listener's onComplete.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Locale;

public class Platform {
	/** The action code ShareSDK reports for a user-info request. */
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void removeAccount(boolean removeCookie) {
		db.clear();
	}

	public void showUser(String account) {
		String userId = name.toLowerCase(Locale.US) + "_user";
		String userName = name + " user";
		db.put("userID", userId);
		db.put("nickname", userName);
		db.put("gender", "m");
		db.put("icon", "");
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("id", userId);
		userInfo.put("nickname", userName);
		userInfo.put("gender", "m");
		userInfo.put("icon", "");
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, userInfo);
		}
	}
}
