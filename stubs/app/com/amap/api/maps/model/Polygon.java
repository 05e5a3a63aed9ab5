// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
package com.amap.api.maps.model;

import java.util.List;

/**
 * A polygon on the map; shown unless it is made invisible.
 */
public final class Polygon {
    private final PolygonOptions options;
    private boolean visible = true;

    /** Made by {@link com.amap.api.maps.AMap#addPolygon(PolygonOptions)}. */
    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
