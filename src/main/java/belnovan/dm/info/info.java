/*
 * Holds station details and contact settings as public static fields, readable from anywhere
 * without an instance.
 */
package belnovan.dm.info;

public class info {
	/**
	 * None of these fields are final, so any class may reassign them at runtime and all readers
	 * see the new value.
	 */
	public static String StationName = "DEMO STATION";
	public static String StationURL = "http://203.0.113.10:8402";
	public static String WebviewURL =  "";
	public static String GooglePlayURL = "http://play.google.com/store/apps/details?id=belnovan.dm";
	public static String newWebviewURL = "";
	public static String EmailSubject = "From DEMOSTATION Android App";
	public static String EmailId = "contact@demostation.example";
	public static String MobileNo = "0000";
	public static String metaDataNoti = "";

}
