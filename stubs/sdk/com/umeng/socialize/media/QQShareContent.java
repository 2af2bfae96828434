// Stand-in for the old Umeng social SDK's QQShareContent: the QQ share.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
	public QQShareContent(UMImage image) {
		super(image);
	}
}
