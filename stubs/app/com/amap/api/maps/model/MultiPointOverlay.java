// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Many points drawn with one icon.
 */
public class MultiPointOverlay {
    private final MultiPointOverlayOptions options;
    private final List<MultiPointItem> items = new ArrayList<MultiPointItem>();

    /** Made by {@link com.amap.api.maps.AMap#addMultiPointOverlay(MultiPointOverlayOptions)}. */
    public MultiPointOverlay(MultiPointOverlayOptions options) {
        this.options = options;
    }

    public MultiPointOverlayOptions getOptions() {
        return options;
    }

    public void setItems(List<MultiPointItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public List<MultiPointItem> getItems() {
        return items;
    }
}
