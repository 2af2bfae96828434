// Stand-in for the old Umeng social SDK's SocializeException: an error reported to an auth listener.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
	public SocializeException(String message) {
		super(message);
	}
}
