// Stand-in for the old Umeng social SDK's QZoneShareContent: the QZone share.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
	public QZoneShareContent() {
	}
}
