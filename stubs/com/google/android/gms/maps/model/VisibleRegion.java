// Stand-in for Play Services' VisibleRegion: the corners of the map's viewport.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng southwest;
    public final LatLng northeast;

    public VisibleRegion(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
