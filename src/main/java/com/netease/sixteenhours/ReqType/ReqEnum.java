/*
 * Lists the two HTTP methods a network request can use: POST and GET.
 */
package com.netease.sixteenhours.ReqType;

/**网络请求类型
 */
public enum ReqEnum{

	POST,
	GET;
	
}
