// Stand-in for the old Umeng social SDK's SHARE_MEDIA: the platforms it shares to and signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN_CIRCLE, WEIXIN, SINA, QZONE, QQ, TENCENT, DOUBAN, EMAIL, SMS
}
