/*
 * Stand-in for the Umeng share SDK, which no registry serves: the 腾讯微博 platform (see UMSsoHandler).
 */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
