/*
 * Stand-in for the Umeng share SDK, which no registry serves: what was shared. The stand-in shares
 * nothing, so its listeners get none (null).
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

	private SocializeEntity() {
	}
}
