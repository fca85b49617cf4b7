package yo.host.ui.radar.tile;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

/**
 * Gives the map the radar tiles that TileManager has downloaded for one period. The map names the
 * zoom of each tile it asks for, so the zoom given here is not kept.
 */
public class RadarTileProvider implements TileProvider {

    private final TimePeriod mPeriod;
    private final TileManager mTileManager;

    public RadarTileProvider(TimePeriod period, float zoom, TileManager tileManager) {
        mPeriod = period;
        mTileManager = tileManager;
    }

    /**
     * Null while the tile is not downloaded yet.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        return mTileManager.getTile(mPeriod, zoom + "/" + x + "/" + y);
    }
}
