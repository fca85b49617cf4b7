// Stand-in for Play Services' tile overlay (called here by its obfuscated name d_2): while visible,
// it asks its provider for the tiles in the map's view and keeps what it gets.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.c_2;

import java.util.HashMap;
import java.util.Map;

public class d_2 {
    private final c_2 map;
    private final TileProvider provider;
    private boolean visible;
    /** The tiles got from the provider, by "zoom/x/y". */
    public final Map<String, Tile> tiles = new HashMap<>();

    public d_2(c_2 map, TileProvider provider) {
        this.map = map;
        this.provider = provider;
    }

    /** Shows or hides the overlay. */
    public void a(boolean visible) {
        this.visible = visible;
        fetch();
    }

    /** Clears the tile cache, so the tiles in view are asked for again. */
    public void a() {
        tiles.clear();
        fetch();
    }

    /** Removes the overlay from the map. */
    public void b() {
        map.overlays.remove(this);
    }

    public boolean isVisible() {
        return visible;
    }

    private void fetch() {
        if (!visible) {
            return;
        }
        for (int[] xyz : map.visibleTiles()) {
            Tile tile = provider.getTile(xyz[0], xyz[1], xyz[2]);
            if (tile != null) {
                tiles.put(xyz[2] + "/" + xyz[0] + "/" + xyz[1], tile);
            }
        }
    }
}
