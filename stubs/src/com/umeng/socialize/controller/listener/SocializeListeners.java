/*
 * Stand-in for the Umeng share SDK, which no registry serves: the listeners of the share service.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** @param eCode 200 when the share went out */
		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
