/*
 * Stand-in for the Umeng share SDK, which no registry serves. There is no sharing service here: a
 * share never reaches anyone, and the listener is told so (onStart, then onComplete with code
 * NO_SERVICE, not 200).
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

	/** the code a share ends with: no service to share through */
	private static final int NO_SERVICE = -1;

	private final SocializeConfig config = new SocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void directShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
			listener.onComplete(platform, NO_SERVICE, null);
		}
	}
}
