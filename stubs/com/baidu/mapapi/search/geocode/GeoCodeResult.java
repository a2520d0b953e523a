/*
 * Stand-in for the Baidu search SDK (a map renderer, location device and geocoding service that cannot
 * run here): the outcome of geocoding an address.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
