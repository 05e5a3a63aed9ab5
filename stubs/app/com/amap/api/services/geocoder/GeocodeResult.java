// Stand-in for the AMap SDK (com.amap.api.*): its map renderer, the device's location and the vendor's search servers cannot run here.
package com.amap.api.services.geocoder;

/**
 * The result of a forward geocoding (address to point), which this stand-in never runs.
 */
public class GeocodeResult {
}
