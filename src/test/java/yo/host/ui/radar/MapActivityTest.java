/*
 * Runs MapActivity under Robolectric against a local HTTP tile server on a free port. TileManager
 * reads the tile address property when it is constructed, so the property must be set before any
 * activity is built. Helpers launch the activity, drain or advance the main looper, where download
 * results and playback steps arrive, and read the time bar's label.
 */
package yo.host.ui.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.b_2;
import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.d_2;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tileserver.TileServer;
import yo.app.R;
import yo.host.ui.radar.tile.TileManager;
import yo.host.ui.radar.tile.TileOverlayController;
import yo.host.ui.radar.tile.TimePeriod;
import yo.host.ui.radar.tile.view.SeekBarWithLabel;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    final TileServer tiles = new TileServer();
    HttpServer server;

    @Before
    public void start() throws IOException {
        server = serveTiles(tiles);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Starts a tile server on a free port and points the app's tile address at it. */
    public static HttpServer serveTiles(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port. The property's two %s then take the period's
        // time string and the tile's zoom/x/y key.
        HttpServer server = TileServer.start(0, handler);
        System.setProperty(TileManager.TILE_URL_PROPERTY,
                "http://localhost:" + server.getAddress().getPort() + "/tiles/%s/%s.png");
        return server;
    }

    static MapActivity launch(boolean playServices) {
        // Installing a package with this name makes Play Services present; launch(false) leaves it
        // out to reach the error dialog.
        if (playServices) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.google.android.gms";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        // setup() takes the activity through create, start and resume; idle() then runs what was
        // posted meanwhile.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Launches with Play Services and waits until the live overlay holds the tiles in view. */
    static MapActivity launchLoaded() {
        MapActivity activity = launch(true);
        idleUntil(() -> hasTilesInView(map(activity), live(activity)));
        return activity;
    }

    static c_2 map(MapActivity activity) {
        return ((SupportMapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).map;
    }

    static d_2 live(MapActivity activity) {
        return map(activity).overlays.get(0);
    }

    static boolean hasTilesInView(c_2 map, d_2 overlay) {
        // Each visible tile array is read as x, y, zoom and rebuilt into TileManager's zoom/x/y
        // key.
        return map.visibleTiles().stream().allMatch(t -> overlay.tiles.containsKey(t[2] + "/" + t[0] + "/" + t[1]));
    }

    public static void idle() {
        // Runs the main-looper tasks due now without moving the clock, delivering downloads the
        // background thread has finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(BooleanSupplier done) {
        // At most 1000 rounds with a 10 ms pause each, about ten seconds, giving the download
        // thread real time between idles.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void tick() {
        // Moves the looper clock one second ahead and runs what falls due, such as a playback
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String label(MapActivity activity) {
        SeekBarWithLabel bar = activity.findViewById(R.id.sb_current_time);
        // This gives, for example, "12:00 2/7": the label, then the bar's progress over its max.
        return ((TextView) bar.getChildAt(0)).getText() + " " + ((SeekBar) bar.getChildAt(1)).getProgress()
                + "/" + ((SeekBar) bar.getChildAt(1)).getMax();
    }

    /** The live period's time, to the minute, from the first tile served. */
    static long liveTime(TileServer tiles) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Served paths have the form /tiles/<time>/<zoom>/<x>/<y>.png. Splitting on "/" leaves an
        // empty first part, so the UTC time string is at index 2; at least one tile must have been
        // served.
        return utc.parse(tiles.served.get(0).split("/")[2], new ParsePosition(0)).getTime();
    }

    static String frame(long liveTime, int minutesBack) {
        return new TimePeriod(liveTime - minutesBack * 60_000L).getFormatedTimeString();
    }

    @Test
    public void opensTheMapAtNewYorkWithTheLiveTiles() {
        // Play tapped before the map is asked for does nothing.
        Robolectric.buildActivity(MapActivity.class).create().get().findViewById(R.id.btn_play).performClick();
        MapActivity activity = launchLoaded();
        c_2 map = map(activity);

        assertNotNull(activity.findViewById(R.id.btn_play));
        assertEquals(40.705311, map.a().a.latitude, 1e-9);
        assertEquals(-74.2581954, map.a().a.longitude, 1e-9);
        assertEquals(6f, map.a().b, 0f);
        assertFalse(map.uiSettings.zoomGesturesEnabled);
        assertEquals(1, map.overlays.size());
        assertTrue(live(activity).isVisible());
        // One request per visible tile: nothing is fetched twice.
        assertEquals(map.visibleTiles().size(), tiles.served.size());
    }

    @Test
    public void withoutPlayServicesShowsTheErrorAndFinishesWhenItIsCancelled() {
        MapActivity activity = launch(false);

        assertNull(map(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Dialog.cancel delivers its listener through a message, so idle() must run before the
        // finishing check.
        dialog.cancel();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playLoadsTheLastHourThenShowsAFrameEachSecond() {
        MapActivity activity = launchLoaded();
        c_2 map = map(activity);
        long now = liveTime(tiles);
        int tilesInView = tiles.served.size();

        activity.findViewById(R.id.btn_play).performClick();
        TextView progress = activity.findViewById(R.id.tv_progress);
        assertNotNull(activity.findViewById(R.id.btn_cancel));
        // One live overlay plus six frame overlays, with the frames hidden while they load.
        assertEquals(7, map.overlays.size());
        map.overlays.subList(1, 7).forEach(frame -> assertFalse(frame.isVisible()));

        idleUntil(() -> activity.findViewById(R.id.sb_current_time) != null);
        assertTrue(progress.getText().toString().matches("Loaded: \\d+"));
        assertNotNull(activity.findViewById(R.id.btn_stop));
        // The first frame shown is 60 minutes back, with the bar at 2 of a maximum of 7.
        assertEquals(frame(now, 60) + " 2/7", label(activity));

        idleUntil(() -> tiles.served.size() == 7 * tilesInView);
        // Each of the periods 60, 50, 40, 30, 20 and 10 minutes back is fetched exactly once per
        // visible tile.
        for (int minutesBack = 60; minutesBack > 0; minutesBack -= 10) {
            String time = new TimePeriod(now - minutesBack * 60_000L).getTimeString();
            assertEquals(tilesInView, tiles.served.stream().filter(path -> path.contains("/" + time + "/")).count());
        }
        // Two one-second ticks move one step, to 50 minutes back at 3/7, with overlay 2 shown in
        // place of overlay 1.
        tick();
        tick();
        assertEquals(frame(now, 50) + " 3/7", label(activity));
        assertTrue(map.overlays.get(2).isVisible());
        assertFalse(map.overlays.get(1).isVisible());

        // After onDestroy a further tick leaves the label unchanged, so playback no longer steps.
        activity.onDestroy();
        tick();
        assertEquals(frame(now, 50) + " 3/7", label(activity));
    }

    @Test
    public void stopAndCancelBothReturnToTheLiveOverlay() {
        MapActivity activity = launchLoaded();
        c_2 map = map(activity);

        activity.findViewById(R.id.btn_play).performClick();
        activity.findViewById(R.id.btn_cancel).performClick();
        assertNotNull(activity.findViewById(R.id.btn_play));

        activity.findViewById(R.id.btn_play).performClick();
        idleUntil(() -> activity.findViewById(R.id.btn_stop) != null);
        activity.findViewById(R.id.btn_stop).performClick();
        assertNotNull(activity.findViewById(R.id.btn_play));
        assertTrue(live(activity).isVisible());
        assertEquals(1, map.overlays.size());

        // Played again within the second: still one frame a second.
        activity.findViewById(R.id.btn_play).performClick();
        idleUntil(() -> activity.findViewById(R.id.btn_stop) != null);
        // One tick after replaying, the first frame still shows, so the earlier run's timer adds
        // no extra step.
        tick();
        assertEquals(frame(liveTime(tiles), 60) + " 2/7", label(activity));
    }

    @Test
    public void aPanLoadsTheNewRegionAndAZoomStopsPlayback() {
        MapActivity activity = launchLoaded();
        c_2 map = map(activity);
        d_2 live = live(activity);

        map.a(b_2.a(new LatLng(40.705311, -64)));
        idleUntil(() -> hasTilesInView(map, live));

        activity.findViewById(R.id.btn_play).performClick();
        idleUntil(() -> activity.findViewById(R.id.btn_stop) != null);
        // Zooming to 7 ends playback and drops the frame overlays. The live overlay then refills
        // with zoom-7 tiles only, because the tile cache keeps one zoom.
        map.a(b_2.a(7f));
        idle();
        assertNotNull(activity.findViewById(R.id.btn_play));
        assertEquals(1, map.overlays.size());
        idleUntil(() -> hasTilesInView(map, live));
        assertTrue(live.tiles.keySet().stream().allMatch(key -> key.startsWith("7/")));
    }

    @Test
    public void refreshDownloadsTheLiveTilesAgain() {
        MapActivity activity = launchLoaded();
        // A second controller on a new map with the same camera, wired by hand so that refresh()
        // can be called directly.
        c_2 map = new c_2();
        map.a(b_2.a(new LatLng(40.705311, -74.2581954)));
        map.a(b_2.a(6f));
        TileOverlayController controller = new TileOverlayController();
        controller.setActivity(activity);
        controller.setMap(map);
        controller.setListener(activity);
        controller.showOverlay();
        d_2 live = map.overlays.get(0);
        idleUntil(() -> hasTilesInView(map, live));
        int served = tiles.served.size();

        controller.refresh();
        // refresh() empties the live overlay at once. Refilling it fetches every visible tile
        // again, which adds exactly that many requests.
        assertTrue(live.tiles.isEmpty());
        idleUntil(() -> hasTilesInView(map, live));
        assertEquals(served + map.visibleTiles().size(), tiles.served.size());
    }

    @Test
    public void playbackSkipsFramesThatDidNotLoad() throws IOException {
        server.stop(0);
        // Once a live tile has been served, requests for the period 50 minutes back get a 404 and
        // are not recorded as served.
        server = serveTiles(exchange -> {
            if (!tiles.served.isEmpty() && exchange.getRequestURI().getPath()
                    .contains("/" + new TimePeriod(liveTime(tiles) - 50 * 60_000L).getTimeString() + "/")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            } else {
                tiles.handle(exchange);
            }
        });
        MapActivity activity = launchLoaded();
        int tilesInView = tiles.served.size();
        long now = liveTime(tiles);

        activity.findViewById(R.id.btn_play).performClick();
        // The live tiles plus five past periods that load; the failed period adds nothing.
        idleUntil(() -> tiles.served.size() == 6 * tilesInView);
        idle();
        tick();
        tick();
        // Two ticks step straight from 60 to 40 minutes back, at 4/7, skipping the frame that did
        // not load.
        assertEquals(frame(now, 40) + " 4/7", label(activity));
    }
}
