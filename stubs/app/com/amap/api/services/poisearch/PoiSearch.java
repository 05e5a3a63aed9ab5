// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
// Place search over the local place data (com.amap.api.services.core.LocalPlaces). A place matches
// when its name, address or type holds the keyword (an empty keyword matches every place) and its
// type holds the category; a city, when given, must be the county's city, district or one of their
// codes. With a bound, only the places within its radius count, nearest first when the bound says
// so. Pages start at 0. The result comes with code 1000 (the SDK's success code), posted to the
// main looper as the SDK delivers it.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPlaces;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static final int SUCCESS = 1000;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, SUCCESS);
                }
            }
        });
    }

    private PoiResult search() {
        String keyword = query.getQueryString().toLowerCase();
        String city = query.getCity();
        boolean inCity = city.length() == 0 || LocalPlaces.city().startsWith(city) || LocalPlaces.district().startsWith(city)
                || city.equals(LocalPlaces.cityCode()) || city.equals(LocalPlaces.adCode());
        final List<LocalPlaces.Place> found = new ArrayList<LocalPlaces.Place>();
        for (LocalPlaces.Place place : inCity ? LocalPlaces.all() : new ArrayList<LocalPlaces.Place>()) {
            boolean matches = (place.name + "\n" + place.address + "\n" + place.type).toLowerCase().contains(keyword)
                    && place.type.contains(query.getCategory());
            if (matches && (bound == null || place.distanceTo(bound.getCenter().getLatitude(),
                    bound.getCenter().getLongitude()) <= bound.getRange())) {
                found.add(place);
            }
        }
        if (bound != null && bound.isDistanceSort()) {
            final LatLonPoint centre = bound.getCenter();
            Collections.sort(found, new Comparator<LocalPlaces.Place>() {
                @Override
                public int compare(LocalPlaces.Place a, LocalPlaces.Place b) {
                    return Float.compare(a.distanceTo(centre.getLatitude(), centre.getLongitude()),
                            b.distanceTo(centre.getLatitude(), centre.getLongitude()));
                }
            });
        }
        int size = query.getPageSize();
        int from = Math.min(found.size(), query.getPageNum() * size);
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (LocalPlaces.Place place : found.subList(from, Math.min(found.size(), from + size))) {
            page.add(place.toPoiItem(bound == null ? null : bound.getCenter()));
        }
        return new PoiResult(query, bound, (found.size() + size - 1) / size, page);
    }

    /** What to search: a keyword, a category and a city (each may be ""), and the page. */
    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString == null ? "" : queryString;
            this.category = category == null ? "" : category;
            this.city = city == null ? "" : city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Query)) return false;
            Query other = (Query) o;
            return queryString.equals(other.queryString) && category.equals(other.category) && city.equals(other.city)
                    && pageSize == other.pageSize && pageNum == other.pageNum;
        }

        @Override
        public int hashCode() {
            return ((queryString.hashCode() * 31 + category.hashCode()) * 31 + city.hashCode()) * 31 + pageSize * 31 + pageNum;
        }
    }

    /** A circle to search in: centre, radius in metres, and whether results come nearest first. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.range = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return range;
        }

        public boolean isDistanceSort() {
            return distanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }
}
