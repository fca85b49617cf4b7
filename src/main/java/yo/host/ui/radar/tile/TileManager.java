package yo.host.ui.radar.tile;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import yo.host.ui.radar.utils.Logger;

/**
 * Downloads the radar tiles that cover a visible region and keeps them per TimePeriod, for one
 * zoom. Downloads run one at a time on a background thread, in the order asked; their results and
 * all bookkeeping run on the main thread.
 */
public class TileManager {

    /**
     * The system property that sets the tile address: a format taking the period's time string
     * and the tile's "zoom/x/y".
     */
    public static final String TILE_URL_PROPERTY = "yo.radar.tileUrl";
    private static final String DEFAULT_TILE_URL = "http://localhost:8080/tiles/%s/%s.png";
    private static final String LOG_TAG = "YoRadar::TileManager";
    private static final int TILE_SIZE = 256;
    private static final Executor DOWNLOADS = Executors.newSingleThreadExecutor();

    public interface TileManagerListener {

        void onLoadingProgress(int percent);

        void onLoadedForTimePeriod(TimePeriod period);

        void onLoadingFinished();
    }

    /**
     * A period's tiles by "zoom/x/y": those downloaded, those on their way and those of the region
     * last asked for.
     */
    private static class PeriodTiles {
        final Map<String, Tile> downloaded = new ConcurrentHashMap<>();
        final Set<String> pending = new HashSet<>();
        List<String> wanted;

        boolean isLoaded() {
            return downloaded.keySet().containsAll(wanted);
        }
    }

    private final String mTileUrl = System.getProperty(TILE_URL_PROPERTY, DEFAULT_TILE_URL);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, PeriodTiles> mPeriods = new ConcurrentHashMap<>();
    private TileManagerListener mListener;
    private int mZoom;
    /**
     * Raised by cancel(): downloads asked for before it are dropped.
     */
    private volatile int mGeneration;
    private int mRequested;
    private int mCompleted;

    public void setListener(TileManagerListener listener) {
        mListener = listener;
    }

    /**
     * Tiles are kept for one zoom, so a new zoom drops all tiles kept.
     */
    public void configureTileCache(int zoom) {
        mZoom = zoom;
        mPeriods.clear();
    }

    public void load(TimePeriod period, VisibleRegion region) {
        loadPeriods(Collections.singletonList(period), region);
    }

    /**
     * Tiles already downloaded or on their way are not asked for again.
     */
    public void loadPeriods(List<TimePeriod> periods, VisibleRegion region) {
        List<String> keys = getTileKeys(region);
        for (TimePeriod period : periods) {
            PeriodTiles tiles = mPeriods.get(period.getTimeString());
            if (tiles == null) {
                tiles = new PeriodTiles();
                mPeriods.put(period.getTimeString(), tiles);
            }
            tiles.wanted = keys;
            for (String key : keys) {
                if (!tiles.downloaded.containsKey(key) && tiles.pending.add(key)) {
                    download(period, tiles, key);
                }
            }
        }
    }

    /**
     * Drops the downloads not done yet; later loads ask for those tiles again.
     */
    public void cancel() {
        mGeneration++;
        for (PeriodTiles tiles : mPeriods.values()) {
            tiles.pending.clear();
        }
        mRequested = 0;
        mCompleted = 0;
    }

    public void clear(TimePeriod period) {
        mPeriods.remove(period.getTimeString());
    }

    /**
     * True once every tile of the region last asked for is downloaded.
     */
    public boolean isLoaded(TimePeriod period) {
        PeriodTiles tiles = mPeriods.get(period.getTimeString());
        return tiles != null && tiles.isLoaded();
    }

    /**
     * May be called from any thread; null while the tile is not downloaded.
     */
    public Tile getTile(TimePeriod period, String key) {
        PeriodTiles tiles = mPeriods.get(period.getTimeString());
        return tiles == null ? null : tiles.downloaded.get(key);
    }

    private void download(final TimePeriod period, final PeriodTiles tiles, final String key) {
        final int generation = mGeneration;
        final String url = String.format(mTileUrl, period.getTimeString(), key);
        mRequested++;
        DOWNLOADS.execute(new Runnable() {
            @Override
            public void run() {
                if (generation != mGeneration) {
                    return;
                }
                final byte[] data = fetch(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == mGeneration) {
                            onDownloaded(period, tiles, key, data);
                        }
                    }
                });
            }
        });
    }

    /**
     * A failed download (null data) leaves its period not loaded.
     */
    private void onDownloaded(TimePeriod period, PeriodTiles tiles, String key, byte[] data) {
        boolean wasLoaded = tiles.isLoaded();
        tiles.pending.remove(key);
        if (data != null) {
            tiles.downloaded.put(key, new Tile(TILE_SIZE, TILE_SIZE, data));
        }
        mCompleted++;
        mListener.onLoadingProgress(mCompleted * 100 / mRequested);
        if (!wasLoaded && tiles.isLoaded()) {
            mListener.onLoadedForTimePeriod(period);
        }
        if (mCompleted == mRequested) {
            mRequested = 0;
            mCompleted = 0;
            mListener.onLoadingFinished();
        }
    }

    /**
     * The "zoom/x/y" keys of the tiles that cover the region at the cache's zoom (Web Mercator).
     */
    private List<String> getTileKeys(VisibleRegion region) {
        int count = 1 << mZoom;
        int left = toTile((region.southwest.longitude + 180) / 360, count);
        int right = toTile((region.northeast.longitude + 180) / 360, count);
        int top = toTile(toMercatorY(region.northeast.latitude), count);
        int bottom = toTile(toMercatorY(region.southwest.latitude), count);
        List<String> keys = new ArrayList<>();
        for (int x = left; x <= right; x++) {
            for (int y = top; y <= bottom; y++) {
                keys.add(mZoom + "/" + x + "/" + y);
            }
        }
        return keys;
    }

    private static double toMercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /**
     * The tile at a fraction of the world's size, kept inside the world.
     */
    private static int toTile(double fraction, int count) {
        return Math.max(0, Math.min(count - 1, (int) Math.floor(fraction * count)));
    }

    private static byte[] fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                return out.toByteArray();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Logger.v(LOG_TAG, "fetch: %s failed: %s", url, e);
            return null;
        }
    }
}
