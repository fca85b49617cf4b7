/*
 * Drives TileManager against an in-process TileServer and records each listener callback as a
 * string, so a test can compare the whole order of events. REGION covers two tiles at zoom 2, so
 * each period needs two downloads. The tests check the progress steps and the loaded event for
 * each period, that a tile is downloaded once, and that cancel leaves a period unloaded without
 * blocking later loads.
 */
package yo.host.ui.radar.tile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tileserver.TileServer;
import yo.host.ui.radar.MapActivityTest;

@RunWith(RobolectricTestRunner.class)
public class TileManagerTest implements TileManager.TileManagerListener {
    /** Two tiles across and one down at zoom 2. */
    static final VisibleRegion REGION = new VisibleRegion(new LatLng(10, -100), new LatLng(20, -80));
    final TimePeriod first = new TimePeriod(0);
    final TimePeriod second = new TimePeriod(600000);
    /**
     * Listener events in the order they arrive, such as "25%", "loaded <time>" and "finished".
     */
    final List<String> calls = new ArrayList<>();
    final TileServer tiles = new TileServer();
    HttpServer server;
    TileManager manager;

    @Before
    public void start() throws IOException {
        server = MapActivityTest.serveTiles(tiles);
        manager = new TileManager();
        manager.setListener(this);
        manager.configureTileCache(2);
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Override
    public void onLoadingProgress(int percent) {
        calls.add(percent + "%");
    }

    @Override
    public void onLoadedForTimePeriod(TimePeriod period) {
        calls.add("loaded " + period.getTimeString());
    }

    @Override
    public void onLoadingFinished() {
        calls.add("finished");
    }

    @Test
    public void reportsProgressAndEachLoadedPeriodAndDownloadsATileOnce() {
        manager.load(first, REGION);
        // The first period is asked for twice. There are 4 tiles across both periods, so progress
        // moves in 25% steps and only 4 requests reach the server.
        manager.loadPeriods(Arrays.asList(first, second), REGION);
        MapActivityTest.idleUntil(() -> calls.contains("finished"));

        assertEquals(Arrays.asList("25%", "50%", "loaded " + first.getTimeString(), "75%", "100%",
                "loaded " + second.getTimeString(), "finished"), calls);
        // The first two requests are the first period's tiles, with paths
        // /tiles/{time}/{zoom}/{x}/{y}.png: x is 0 and then 1, both at y 1.
        assertEquals(Arrays.asList("/tiles/" + first.getTimeString() + "/2/0/1.png",
                "/tiles/" + first.getTimeString() + "/2/1/1.png"), tiles.served.subList(0, 2));
        assertEquals(4, tiles.served.size());
        assertTrue(manager.isLoaded(second));
        assertTrue(manager.getTile(second, "2/1/1").data.length > 0);
    }

    @Test
    public void cancelDropsPendingDownloadsAndLaterLoadsStillWork() {
        manager.load(first, REGION);
        manager.cancel();
        manager.load(second, REGION);
        MapActivityTest.idleUntil(() -> calls.contains("finished"));
        // After cancel, only the second period's two tiles count, so progress steps by 50%.
        assertEquals(Arrays.asList("50%", "100%", "loaded " + second.getTimeString(), "finished"), calls);
        assertFalse(manager.isLoaded(first));

        manager.load(first, REGION);
        MapActivityTest.idleUntil(() -> manager.isLoaded(first));
    }
}
