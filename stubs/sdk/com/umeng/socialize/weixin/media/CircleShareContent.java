// Stand-in for the old Umeng social SDK's CircleShareContent: the WeChat moments share.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class CircleShareContent extends BaseShareContent {
	public CircleShareContent() {
	}

	public CircleShareContent(UMImage image) {
		super(image);
	}
}
