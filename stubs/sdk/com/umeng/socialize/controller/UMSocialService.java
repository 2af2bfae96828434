// Stand-in for the old Umeng social SDK's UMSocialService: works without a network. A share
// reports success (status 200) to its listener and the registered ones; an auth answers with a
// Bundle and the profile call with a user made from the platform's name (stable id, nickname,
// gender, no picture), in the keys each platform uses.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {
	private static final int OK = 200;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity;
	private final HashMap<Class<?>, BaseShareContent> shareMedia = new HashMap<Class<?>, BaseShareContent>();
	private String shareContent;
	private UMImage shareImage;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia.put(media.getClass(), media);
	}

	/** Lists the configured platforms; the one picked is shared to. */
	public void openShare(final Activity activity, boolean forceLogin) {
		final List<SHARE_MEDIA> platforms = config.getPlatforms();
		String[] items = new String[platforms.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = platforms.get(i).name();
		}
		new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				postShare(activity, platforms.get(which), null);
			}
		}).show();
	}

	public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		List<SocializeListeners.SnsPostListener> listeners = config.getListeners();
		if (listener != null) {
			listeners.add(0, listener);
		}
		for (SocializeListeners.SnsPostListener l : listeners) {
			l.onStart();
		}
		for (SocializeListeners.SnsPostListener l : listeners) {
			l.onComplete(platform, OK, entity);
		}
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", userId(platform));
		value.putString("openid", userId(platform));
		value.putString("access_token", userId(platform) + "_token");
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		String nickname = platform.name() + " user";
		if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			info.put("openid", userId(platform));
			info.put("nickname", nickname);
			info.put("sex", 1);
			info.put("headimgurl", "");
		} else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
			info.put("screen_name", nickname);
			info.put("gender", "男");
			info.put("profile_image_url", "");
		} else {
			info.put("uid", userId(platform));
			info.put("screen_name", nickname);
			info.put("gender", 1);
			info.put("profile_image_url", "");
		}
		listener.onComplete(OK, info);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(OK, entity);
	}

	private static String userId(SHARE_MEDIA platform) {
		return platform.name().toLowerCase(Locale.US) + "_user";
	}
}
