package com.zalvavex.scale.network;

/**
 * The server. Every request goes to this one address and names its action in the "method"
 * parameter (query string or form body).
 */
public class Urls {

	/** Set with the system property "scale.server"; by default the stand-in server on this machine. */
	public static String address = System.getProperty("scale.server", "http://127.0.0.1:8088/api");
}
