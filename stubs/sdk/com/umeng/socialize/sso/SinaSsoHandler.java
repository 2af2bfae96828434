// Stand-in for the old Umeng social SDK's SinaSsoHandler: the Sina Weibo SSO handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
	}
}
