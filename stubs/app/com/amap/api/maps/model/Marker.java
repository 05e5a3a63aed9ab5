// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * A marker on the map: its position, title and snippet, and whether its info window is open.
 * The info window is opened and closed by the map, which asks the map's InfoWindowAdapter for
 * its view.
 */
public final class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean removed;

    /** Made by {@link AMap#addMarker(MarkerOptions)}. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        if (!removed) {
            map.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            map.showInfoWindow(null);
        }
    }

    public boolean isInfoWindowShown() {
        return map.getInfoWindowMarker() == this;
    }

    /** Takes the marker off the map, with its info window. */
    public void remove() {
        hideInfoWindow();
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
