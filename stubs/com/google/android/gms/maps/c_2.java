// Stand-in for Play Services' map (called here by its obfuscated name c_2). It renders nothing, but
// keeps a camera over a fixed viewport (Web Mercator), tells its camera listener about moves, and
// its visible tile overlays ask their providers for the tiles in view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.android.gms.maps.model.d_2;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** The viewport, in pixels. */
    public static final int WIDTH = 512, HEIGHT = 768;
    private static final int TILE_SIZE = 256;

    public interface a_2 {
        void onCameraChange(CameraPosition position);
    }

    /** The overlays added, in order. */
    public final List<d_2> overlays = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private a_2 listener;

    public CameraPosition a() {
        return camera;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public d_2 a(TileOverlayOptions options) {
        d_2 overlay = new d_2(this, options.getTileProvider());
        overlays.add(overlay);
        overlay.a(options.isVisible());
        return overlay;
    }

    public void a(b_2 update) {
        camera = update.apply(camera);
        if (listener != null) {
            listener.onCameraChange(camera);
        }
    }

    /** The max zoom. */
    public float b() {
        return 21;
    }

    public UiSettings c() {
        return uiSettings;
    }

    public Projection d() {
        return new Projection();
    }

    /** The tiles in view at the rounded zoom, each {x, y, zoom}. */
    public List<int[]> visibleTiles() {
        double[] edges = edges();
        int zoom = Math.round(camera.b);
        int n = 1 << zoom;
        List<int[]> tiles = new ArrayList<>();
        for (int x = (int) Math.floor(edges[0] * n); x <= (int) Math.floor(edges[2] * n); x++) {
            for (int y = (int) Math.floor(edges[1] * n); y <= (int) Math.floor(edges[3] * n); y++) {
                tiles.add(new int[] {x, y, zoom});
            }
        }
        return tiles;
    }

    /** The viewport's left, top, right and bottom edges, as fractions of the world's size. */
    private double[] edges() {
        double scale = TILE_SIZE * Math.pow(2, camera.b);
        double x = (camera.a.longitude + 180) / 360;
        double sin = Math.sin(Math.toRadians(camera.a.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        double dx = WIDTH / 2.0 / scale, dy = HEIGHT / 2.0 / scale;
        return new double[] {x - dx, y - dy, x + dx, y + dy};
    }

    private static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    public static class UiSettings {
        public boolean zoomGesturesEnabled = true;

        public void a(boolean enabled) {
            zoomGesturesEnabled = enabled;
        }
    }

    public class Projection {
        public VisibleRegion a() {
            double[] edges = edges();
            return new VisibleRegion(latLng(edges[0], edges[3]), latLng(edges[2], edges[1]));
        }
    }
}
