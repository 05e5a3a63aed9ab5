// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
// In place of the vendor's place servers: the places of Lingqiu county (its towns and the offices,
// hospitals, schools and sites in them), read once from the classpath file amap/lingqiu_places.json
// (stubs/app-data), which also holds the county's province, city, district and region codes.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocalPlaces {
    private static final String FILE = "amap/lingqiu_places.json";
    /** A point farther than this from every place is outside the county: it gets no address. */
    private static final float ADDRESS_RANGE = 20000f;

    private static JSONObject region;
    private static List<Place> places;

    private LocalPlaces() {
    }

    /** One place of the data file. */
    public static final class Place {
        public final String id;
        public final String name;
        public final String type;
        public final String town;
        /** The address below the district, e.g. "武灵镇东关街". */
        public final String address;
        public final String businessArea;
        public final double latitude;
        public final double longitude;

        Place(JSONObject o) throws JSONException {
            id = o.getString("id");
            name = o.getString("name");
            type = o.getString("type");
            town = o.getString("town");
            address = o.getString("address");
            businessArea = o.optString("businessArea", "");
            latitude = o.getDouble("lat");
            longitude = o.getDouble("lng");
        }

        public float distanceTo(double lat, double lng) {
            return AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(lat, lng));
        }

        /** This place as a search result; its distance is taken from the centre, when there is one. */
        public PoiItem toPoiItem(LatLonPoint centre) {
            PoiItem item = new PoiItem(id, new LatLonPoint(latitude, longitude), name, address);
            item.typeDes = type;
            if (centre != null) {
                item.distance = Math.round(distanceTo(centre.getLatitude(), centre.getLongitude()));
            }
            item.setProvinceName(province());
            item.setCityName(city());
            item.setAdName(district());
            item.setCityCode(cityCode());
            item.setAdCode(adCode());
            item.setBusinessArea(businessArea);
            return item;
        }
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            InputStream in = LocalPlaces.class.getClassLoader().getResourceAsStream(FILE);
            if (in == null) {
                throw new IllegalStateException("place data not on the classpath: " + FILE);
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                JSONObject root = new JSONObject(bytes.toString("UTF-8"));
                JSONArray array = root.getJSONArray("places");
                List<Place> list = new ArrayList<Place>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(new Place(array.getJSONObject(i)));
                }
                region = root;
                places = Collections.unmodifiableList(list);
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read " + FILE, e);
            }
        }
        return places;
    }

    /** The place nearest to the point, or null when the point is outside the county. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        float bestDistance = ADDRESS_RANGE;
        for (Place place : all()) {
            float d = place.distanceTo(lat, lng);
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    public static String province() {
        return regionField("province");
    }

    public static String city() {
        return regionField("city");
    }

    public static String district() {
        return regionField("district");
    }

    public static String cityCode() {
        return regionField("cityCode");
    }

    public static String adCode() {
        return regionField("adCode");
    }

    private static String regionField(String name) {
        all();
        return region.optString(name, "");
    }
}
