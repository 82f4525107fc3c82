/*
 * Stand-in for the Umeng share SDK, which no registry serves: a platform that shares go to and that
 * logs in through its own app. There is no share service here to add it to, and no login is ever
 * started, so it only keeps what it is given.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	private String mTargetUrl;

	/** the page a share links to */
	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	/** there is no share service to add the platform to */
	public void addToSocialSDK() {
	}

	/** the result of a platform login; none is ever started here */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
