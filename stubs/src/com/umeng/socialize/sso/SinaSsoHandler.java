/*
 * Stand-in for the Umeng share SDK, which no registry serves: the 新浪微博 platform (see UMSsoHandler).
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
