// Stand-in for the old Umeng social SDK's SinaShareContent: the Sina Weibo share.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
	public SinaShareContent() {
	}

	public SinaShareContent(UMImage image) {
		super(image);
	}
}
