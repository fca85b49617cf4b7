// Stand-in for Play Services' camera update factory (called here by its obfuscated name b_2).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class b_2 {
    private final LatLng target;
    private final float zoom;

    private b_2(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** Moves the camera to target, keeping the zoom. */
    public static b_2 a(LatLng target) {
        return new b_2(target, Float.NaN);
    }

    /** Zooms to zoom, keeping the target. */
    public static b_2 a(float zoom) {
        return new b_2(null, zoom);
    }

    CameraPosition apply(CameraPosition camera) {
        return new CameraPosition(target != null ? target : camera.a, Float.isNaN(zoom) ? camera.b : zoom);
    }
}
