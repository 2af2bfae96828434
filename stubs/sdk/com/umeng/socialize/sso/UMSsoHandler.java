// Stand-in for the old Umeng social SDK's UMSsoHandler: a platform's single sign-on handler; offline
// there is no platform app to hand over to, so adding it to the SDK changes nothing.
package com.umeng.socialize.sso;

public class UMSsoHandler {
	public void addToSocialSDK() {
	}
}
