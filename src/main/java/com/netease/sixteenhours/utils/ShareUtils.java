/*
 * Sets up the share controller obtained for DESCRIPTOR. It registers Sina and Tencent Weibo SSO
 * handlers, plus QQ, QZone, WeChat and WeChat moments handlers that all use one target URL. The
 * constructor does all of this setup, so getController returns a controller that is already
 * configured.
 */
package com.netease.sixteenhours.utils;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class ShareUtils {
	private Context mContext;
	public static final String DESCRIPTOR = "com.umeng.share";
	private final UMSocialService mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);

	private String mAddressUrl;

	/**
	 * The context must be an Activity, because the QQ and QZone handlers cast it.
	 */
	public ShareUtils(Context pContext, String url) {
		mContext = pContext;
		mAddressUrl = url;

		init();
	}

	private void init() {

		configPlatforms();
	}

	public UMSocialService getController() {

		return mController;
	}

	private void configPlatforms() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	    mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		addQQZonePlatform();
		addWXPlatform();
	}

	private void addWXPlatform() {
	
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// The chat and moments handlers share the same credentials, title and URL; only the second
		// calls setToCircle(true).
		UMWXHandler wxHandler = new UMWXHandler(mContext, appId, appSecret);

		wxHandler.setTitle("16小时网看房直通车APP");
		wxHandler.setTargetUrl(mAddressUrl);
		wxHandler.addToSocialSDK();
		wxHandler.showCompressToast(false);
		// 支持WX朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appId, appSecret);

		wxCircleHandler.setTitle("16小时网看房直通车APP");
		wxCircleHandler.setTargetUrl(mAddressUrl);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.showCompressToast(false);
		wxCircleHandler.addToSocialSDK();
	}

	private void addQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// QQ and QZone are two separate handlers built from the same app id and key.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext, appId, appKey);
		qqSsoHandler.setTargetUrl(mAddressUrl);
		qqSsoHandler.addToSocialSDK();

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity) mContext, appId, appKey);
		qZoneSsoHandler.setTargetUrl(mAddressUrl);
		qZoneSsoHandler.addToSocialSDK();
	}
}
