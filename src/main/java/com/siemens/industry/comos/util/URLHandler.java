/*
 * Supplies fixed credential strings; VideoLoader sends the service pair as HTTP Basic
 * authentication.
 */
package com.siemens.industry.comos.util;

public class URLHandler {
	
	public static String username() { return "<USERNAME>"; }
	public static String password() { return "<PASSWORD>"; }

	
	public static String serviceUsername() { return "<USERNAME>"; }
	public static String servicePassword() { return "<PASSWORD>"; }

}
