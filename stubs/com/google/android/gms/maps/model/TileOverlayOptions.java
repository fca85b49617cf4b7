// Stand-in for Play Services' TileOverlayOptions (setters called here by their obfuscated name a).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider tileProvider;
    private boolean visible = true;

    public void a(TileProvider provider) {
        tileProvider = provider;
    }

    public void a(boolean visible) {
        this.visible = visible;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean isVisible() {
        return visible;
    }
}
