// Stand-in for the old Umeng social SDK's RequestType: the kind of service asked of UMServiceFactory.
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL, ANALYTICS
}
