/*
 * Wraps one Umeng UMSocialService controller, obtained with the descriptor "com.umeng.share",
 * together with the Activity that every SDK call receives. share sets the platform order and
 * removals, sets per-platform content through the three add helpers and opens the SDK share panel.
 * The shareTo methods each register one handler, set one content object and post straight to a
 * single platform. The login methods run OAuth through doOauthVerify, fetch profile data with
 * getPlatformInfo in its onComplete, and hand a filled MemberInfo to a ThirdLoginListener.
 * Handlers, media and listeners set on the controller's config stay there for later calls on the
 * same instance.
 */
package com.zalvavex.scale.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvavex.scale.bean.MemberInfo;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Map;
import java.util.Set;

public class UMSocial {
	private static final String TAG = "UMShare";
	private UMSocialService mController;
	private Activity mActivity;//上下文环境

	/**
	 * Callback for the login methods; it is only called when the profile request reports status
	 * 200 with a non-null map, so failures never reach it.
	 */
	public interface ThirdLoginListener{
		public void platformInfo(MemberInfo memberInfo);
	}

	/**
	 * The listener is registered on the controller config only when non-null; to remove it later,
	 * pass the same object to unregisterListener.
	 */
	public UMSocial(Activity activity, SocializeListeners.SnsPostListener snsPostListener) {
		this.mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		this.mActivity = activity;
		if(snsPostListener != null) {
			this.mController.getConfig().registerListener(snsPostListener);//注册监听器
		}
	}
	
	/**
	 * Does nothing when either the controller or the listener is null.
	 */
	public void unregisterListener(SocializeListeners.SnsPostListener snsPostListener) {
	    if(mController != null && snsPostListener != null) {
	        mController.getConfig().unregisterLisreners(snsPostListener);
	    }
	}
	
	public UMSocialService getController() {
		return mController;
	}
	
	/**
	 * 弹出自带图标分享 平台排序：微信分享到朋友圈——微信分享到好友——新浪微博分享——QQ空间，去除了QQ分享
	 * @param title  标题
	 * @param url  网址
	 * @param bitmap  图片
	 * @param content  内容
	 */
	public void share(String title, String url, Bitmap bitmap, String content) {
		// 设置微信朋友圈、微信好友、新浪微博、QQ空间的分享顺序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA,
				SHARE_MEDIA.QZONE);
		// 去除不想要显示的的平台
		mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS, SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT);

		HLog.i(TAG, "share", "bitmap=" + bitmap);
		// One UMImage is built from the bitmap and reused as the default image and as the image of
		// every platform's content.
		UMImage u = new UMImage(mActivity, bitmap);
		mController.setShareContent(content);// 设置分享文字
		mController.setShareImage(u);// 设置分享图片
		// The helpers each call setShareMedia with a different content type (WEIXIN, circle, Sina,
		// QZone), so each platform in the panel gets its own title, text and target URL.
		addWXPlatform(title, url, u, content);

		// 添加新浪平台分享
		addSinaPlatform(title, url, u, content);
		
		// 添加QQ空间平台分享
		addQQPlatform(title, url, u, content);

		mController.openShare(mActivity, false);
	}
	
	/**
	 * 新浪分享
	 */
	private void addSinaPlatform(String title, String url, UMImage u, String content) {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		SinaShareContent sinaShare = new SinaShareContent();
		sinaShare.setTitle(title);// 设置分享标题。
		// The URL is appended straight after the text with no separator; for example content
		// "Weight 60kg" and url "u" give the text "Weight 60kgu".
		sinaShare.setShareContent(content + url);// 设置分享内容
		sinaShare.setShareImage(u);// 设置分享图片
		sinaShare.setTargetUrl(url);// 设置分享内容跳转URL
		mController.setShareMedia(sinaShare);
	}
	
	/**
	 * Qzone分享
	 */
	private void addQQPlatform(String title, String url, UMImage logo, String content){
		String qq_app_id = "YOUR_QQ_APP_ID";
		String qq_app_key = "YOUR_QQ_APP_KEY";
		// 参数1为当前Activity 参数2为开发者在QQ互联申请的APP ID 参数3为开发者在QQ互联申请的APP kEY.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, qq_app_id, qq_app_key);
		// The QZone handler is both added to the SDK and set as the config's SSO handler,
		// replacing the Sina handler set just before in share.
		qZoneSsoHandler.addToSocialSDK();

		mController.getConfig().setSsoHandler(qZoneSsoHandler);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(title);
		qzone.setShareImage(logo);
		qzone.setShareContent(content);
		qzone.setTargetUrl(url);
		mController.setShareMedia(qzone);
	}
	
	/**
	 * 微信分享
	 */
	private void addWXPlatform(String title, String url, UMImage logo, String content){
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mActivity, appId, appSecret);
		wxHandler.addToSocialSDK();
		
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置title
		weixinContent.setTitle(title);
		// 设置分享图片
		weixinContent.setShareImage(logo);
		//设置分享内容
		weixinContent.setShareContent(content);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(url);
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		//设置朋友圈title
		circleMedia.setTitle(title);
		circleMedia.setShareImage(logo);
		circleMedia.setShareContent(content);
		circleMedia.setTargetUrl(url);
		// Circle content is set as a separate media object, so friends and circle can carry
		// different content.
		mController.setShareMedia(circleMedia);
	}

	/**
	 * 分享到微信好友
	 * @param title 标题
	 * @param url 网址
	 * @param bitmap  图片
	 * @param content 内容
	 */
	public void shareToWeiXin(String title, String url, Bitmap bitmap, String content) {
		// Posts straight to WEIXIN without opening the panel; the listener given to postShare does
		// nothing on start or complete.
		UMImage logo = new UMImage(mActivity, bitmap);
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mActivity, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent(logo);
		weixinContent.setTitle(title);
		weixinContent.setShareContent(content);
		weixinContent.setTargetUrl(url);
		mController.setShareMedia(weixinContent);
		mController.postShare(mActivity, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
			}
		});
	}
	
	/**
	 * 分享到微信朋友圈
	 * @param title 标题
	 * @param url 网址
	 * @param bitmap  图片
	 * @param content 内容
	 */
	public void shareToCircle(String title, String url, Bitmap bitmap, String content) {
		// Same direct post as shareToWeiXin, but the handler is set to circle and the target is
		// WEIXIN_CIRCLE.
		UMImage logo = new UMImage(mActivity, bitmap);
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mActivity, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent(logo);
		circleMedia.setTitle(title);
		circleMedia.setShareContent(content);
		circleMedia.setTargetUrl(url);
		mController.setShareMedia(circleMedia);
		mController.postShare(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
			}
		});
	}
	
	/**
	 * 分享到QQ好友
	 * @param title 标题
	 * @param url 网址
	 * @param bitmap  图片
	 * @param content 内容
	 */
	public void shareToQQ(String title, String url, Bitmap bitmap, String content) {
		UMImage logo = new UMImage(mActivity, bitmap);
		//qq分享
		String qq_app_id = "YOUR_QQ_APP_ID";
		String qq_app_key = "YOUR_QQ_APP_KEY";		
		// The QQ handler is added to the SDK and set as the SSO handler before the post, so the
		// post to QQ can use it.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, qq_app_id, qq_app_key);
		qqSsoHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(qqSsoHandler);
        
        QQShareContent qqShare = new QQShareContent(logo);
        qqShare.setTitle(title);
        qqShare.setShareContent(content);
        qqShare.setTargetUrl(url);
        mController.setShareMedia(qqShare);
        mController.postShare(mActivity, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
			}
		});
	}
	
	/**
	 * 分享到新浪微博
	 * @param title 标题
	 * @param url 网址
	 * @param bitmap 图片
	 * @param content 分享内容
	 */
	public void shareToSina(String title, String url, Bitmap bitmap, String content) {
		UMImage logo = new UMImage(mActivity, bitmap);
		//新浪微博分享
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		SinaShareContent sinaShare = new SinaShareContent(logo);
		sinaShare.setTitle(title);
		// As in addSinaPlatform, the URL is appended to the text with no separator.
		sinaShare.setShareContent(content + url);
		sinaShare.setTargetUrl(url);
		mController.setShareMedia(sinaShare);
		mController.postShare(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
			}
		});
	}

	/**
	 * 获取授权
	 */
	public void qqLogin(final ThirdLoginListener listener) {
		final String qq_app_id = "YOUR_QQ_APP_ID";
		final String qq_app_key = "YOUR_QQ_APP_KEY";
		// Registers the QQ handler so doOauthVerify can authorise against QQ.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, qq_app_id, qq_app_key);
		qqSsoHandler.addToSocialSDK();

		mController.doOauthVerify(mActivity, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
			// One MemberInfo per qqLogin call, shared by the outer and inner callbacks: the id is
			// set after authorisation, the other fields after the profile request.
			MemberInfo memberInfo = new MemberInfo();
			@Override
			public void onStart(SHARE_MEDIA platform) {

			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
			}
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// String.valueOf turns a missing "openid" into the text "null" instead of null.
				memberInfo.setId(String.valueOf(value.get("openid")));
				mController.getPlatformInfo(mActivity, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if (status == 200 && info != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys) {
								sb.append(key + "=" + info.get(key).toString() + "\r\n");
							}
							HLog.d("qqLogin", "onComplete", sb.toString());
							// Gender is stored exactly as the profile map gives it, not mapped
							// like in weixinLogin and sinaLogin; missing keys become "null"
							// through String.valueOf.
							memberInfo.setSex(String.valueOf(info.get("gender")));
							memberInfo.setAvatar(String.valueOf(info.get("profile_image_url")));
							memberInfo.setNick(String.valueOf(info.get("screen_name")));
							listener.platformInfo(memberInfo);
						} else {
							HLog.d("qqLogin", "onComplete", "发生错误：" + status);
						}
					}
				});
			}
			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		});
	}

	public void weixinLogin(final ThirdLoginListener listener){
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(mActivity, appId, appSecret);
		wxHandler.addToSocialSDK();

		// Uses the same two-step flow as qqLogin, but the MemberInfo is built only inside the
		// profile callback.
		mController.doOauthVerify(mActivity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
			}
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				mController.getPlatformInfo(mActivity, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if (status == 200 && info != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys) {
								sb.append(key + "=" + info.get(key).toString() + "\r\n");
							}
							Log.i("TestData", sb.toString());
							MemberInfo memberInfo = new MemberInfo();
							// The id comes from "openid" in the profile map, not from the
							// authorisation bundle.
							memberInfo.setId(info.get("openid").toString());
							// Only a "sex" value of "1" gives "男"; any other value, such as "2" or
							// "0", gives "女".
							if(info.get("sex").toString().equals("1")) {
								memberInfo.setSex("男");
							} else {
								memberInfo.setSex("女");
							}
							memberInfo.setAvatar(info.get("headimgurl").toString());
							memberInfo.setNick(info.get("nickname").toString());
							listener.platformInfo(memberInfo);
						} else {
							Log.d("TestData", "发生错误：" + status);
						}
					}
				});
			}
			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		});
	}

	public void sinaLogin(final ThirdLoginListener listener){
		mController.doOauthVerify(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A null bundle or an empty "uid" is treated as failed authorisation and shows a
				// toast instead of requesting the profile.
				if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
					Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
				} else {
					mController.getPlatformInfo(mActivity, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
						}
						@Override
						public void onComplete(int status, Map<String, Object> info) {
							if (status == 200 && info != null) {
								StringBuilder sb = new StringBuilder();
								Set<String> keys = info.keySet();
								for (String key : keys) {
									sb.append(key + "=" + info.get(key).toString() + "\r\n");
								}
								Log.d("TestData", sb.toString());
								MemberInfo memberInfo = new MemberInfo();
								memberInfo.setId(info.get("uid").toString());
								// Only a "gender" value of "1" gives "男"; any other value gives
								// "女".
								if(info.get("gender").toString().equals("1")) {
									memberInfo.setSex("男");
								} else {
									memberInfo.setSex("女");
								}
								memberInfo.setAvatar(info.get("profile_image_url").toString());
								memberInfo.setNick(info.get("screen_name").toString());
								listener.platformInfo(memberInfo);
							} else {
								Log.d("TestData", "发生错误：" + status);
							}
						}
					});
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {

			}

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				// Authorisation errors show the same toast as a missing uid.
				Toast.makeText(mActivity, "授权失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Removes stored authorisation for WEIXIN and for QQ in two independent calls; each shows its
	 * own toast, "删除成功." on status 200 and "删除失败" otherwise, so two toasts appear.
	 */
	public void loginOutQQ() {
		mController.deleteOauth(mActivity, SHARE_MEDIA.WEIXIN, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {}
			@Override
			public void onComplete(int status, SocializeEntity entity) {
				if (status == 200) {
					Toast.makeText(mActivity, "删除成功.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mController.deleteOauth(mActivity, SHARE_MEDIA.QQ, new SocializeListeners.SocializeClientListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(int status, SocializeEntity entity) {
				if (status == 200) {
					Toast.makeText(mActivity, "删除成功.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
