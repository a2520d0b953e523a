/*
 * Stand-in for the Baidu search SDK (a map renderer, location device and geocoding service that cannot
 * run here): a place: name, address and position.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
