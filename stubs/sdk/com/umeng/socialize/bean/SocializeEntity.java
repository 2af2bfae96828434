// Stand-in for the old Umeng social SDK's SocializeEntity: the service's descriptor handed to callbacks.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
