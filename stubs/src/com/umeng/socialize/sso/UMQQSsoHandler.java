/*
 * Stand-in for the Umeng share SDK, which no registry serves: the QQ platform (see UMSsoHandler).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	private final String mAppId;
	private final String mAppKey;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}
}
