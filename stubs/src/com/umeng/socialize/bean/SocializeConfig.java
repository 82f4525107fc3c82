/*
 * Stand-in for the Umeng share SDK, which no registry serves: the platforms set up for a share
 * service. The stand-in never starts a platform login, so no activity result belongs to one of them.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.add(handler);
	}

	/** the handler of the login started with this request code: none, as none is ever started */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
