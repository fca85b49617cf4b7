// Stand-in for Play Services' map-ready callback (called here by its obfuscated name e).
package com.google.android.gms.maps;

public interface e {
    void onMapReady(c_2 map);
}
