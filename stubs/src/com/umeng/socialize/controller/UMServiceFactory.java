/*
 * Stand-in for the Umeng share SDK, which no registry serves: hands out the share service (see
 * UMSocialService: there is none behind it here).
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
