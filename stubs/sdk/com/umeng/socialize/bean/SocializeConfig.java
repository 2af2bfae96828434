// Stand-in for the old Umeng social SDK's SocializeConfig (what UMSocialService.getConfig gives):
// the registered post listeners, the panel's platform order and the SSO handler.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();
	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private UMSsoHandler ssoHandler;

	public void registerListener(SocializeListeners.SnsPostListener listener) {
		listeners.add(listener);
	}

	/** The SDK's own spelling. */
	public void unregisterLisreners(SocializeListeners.SnsPostListener listener) {
		listeners.remove(listener);
	}

	public void setPlatformOrder(SHARE_MEDIA... order) {
		platforms.removeAll(Arrays.asList(order));
		platforms.addAll(0, Arrays.asList(order));
	}

	public void removePlatform(SHARE_MEDIA... removed) {
		platforms.removeAll(Arrays.asList(removed));
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandler = handler;
	}

	public List<SocializeListeners.SnsPostListener> getListeners() {
		return new ArrayList<SocializeListeners.SnsPostListener>(listeners);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(platforms);
	}
}
