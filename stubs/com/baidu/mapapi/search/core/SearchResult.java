/*
 * Stand-in for the Baidu search SDK (a map renderer, location device and geocoding service that cannot
 * run here): the outcome of a search.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
