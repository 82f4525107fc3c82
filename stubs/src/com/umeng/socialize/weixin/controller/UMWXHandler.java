/*
 * Stand-in for the Umeng share SDK, which no registry serves: the WeChat platform, to friends or to
 * the circle (see UMSsoHandler).
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	private final String mAppId;
	private final String mAppSecret;
	private String mTitle;
	private boolean mShowCompressToast = true;
	private boolean mToCircle = false;

	public UMWXHandler(Context context, String appId, String appSecret) {
		mAppId = appId;
		mAppSecret = appSecret;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void showCompressToast(boolean show) {
		mShowCompressToast = show;
	}

	/** 分享到朋友圈 instead of to a friend */
	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}
}
