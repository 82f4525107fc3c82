/*
 * Stand-in for the Baidu map SDK, which no registry serves: the answer to a geocode (the stand-in
 * makes none).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
