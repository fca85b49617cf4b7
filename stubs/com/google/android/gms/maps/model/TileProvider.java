// Stand-in for Play Services' TileProvider: gives a tile overlay its tiles; null for none yet.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
