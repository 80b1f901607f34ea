/* Stand-in for the payment SDK's callback: each answer comes as a JSON string. */
package com.bridetra.platform.single.callback;

public interface IDKSDKCallBack {

	void onResponse(String paramString);
}
