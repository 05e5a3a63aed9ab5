// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * One page of a place search: the query it answers, the number of pages and the places of the
 * page (never null).
 */
public class PoiResult {
    private final PoiSearch.Query query;
    private final PoiSearch.SearchBound bound;
    private final int pageCount;
    private final ArrayList<PoiItem> pois;

    PoiResult(PoiSearch.Query query, PoiSearch.SearchBound bound, int pageCount, ArrayList<PoiItem> pois) {
        this.query = query;
        this.bound = bound;
        this.pageCount = pageCount;
        this.pois = pois;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public PoiSearch.SearchBound getBound() {
        return bound;
    }

    public int getPageCount() {
        return pageCount;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
