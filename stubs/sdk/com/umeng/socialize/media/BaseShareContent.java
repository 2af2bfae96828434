// Stand-in for the old Umeng social SDK's BaseShareContent: what one platform's share holds.
package com.umeng.socialize.media;

public class BaseShareContent {
	private String title;
	private String shareContent;
	private UMImage shareImage;
	private String targetUrl;

	public BaseShareContent() {
	}

	public BaseShareContent(UMImage image) {
		shareImage = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}
}
