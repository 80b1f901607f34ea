/* Stand-in for the payment SDK's statistics event names. */
package com.bridetra.platform.single.util;

public class f {

	/** 验证码界面提交按钮点击 */
	public static final String ks = "ks";
}
