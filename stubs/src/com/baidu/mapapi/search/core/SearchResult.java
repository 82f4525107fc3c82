/*
 * Stand-in for the Baidu map SDK, which no registry serves: what every search result has, whether
 * the search found something.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * Only two codes here, while the SDK's ERRORNO has more, such as NETWORK_ERROR.
	 */
	public enum ERRORNO {
		/** 检索成功 */
		NO_ERROR,
		/** 未找到结果 */
		RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
