/*
 * Stand-in for the payment SDK's settings: the SDK mode, and the SMS channel that its payment
 * dialog uses. The channel's server defaults to this machine.
 */
package com.bridetra.platform.single;

public class DKPlatformSettings {

	public enum SdkMode {
		SDK_PAY
	}

	/** 计费通道类型：rdo_online, cm_tcrdo2, cm_tcrdo1, cm_xfrdo, cu_ybk */
	public static String channelType = "rdo_online";
	/** 通道服务器地址 */
	public static String serverAddress = "http://127.0.0.1:8080/";
	/** 短信计费的服务号码 */
	public static String serviceNumber = "10658000";
	public static String cpId = "";
	public static String cpToken = "";
	public static String key = "";
}
