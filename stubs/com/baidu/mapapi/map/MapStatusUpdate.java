/*
 * Stand-in for the Baidu map SDK (a map renderer, location device and geocoding service that cannot
 * run here): a change of the map's status.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
