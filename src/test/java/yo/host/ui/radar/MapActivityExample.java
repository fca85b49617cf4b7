package yo.host.ui.radar;

import android.widget.Button;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.d_2;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tileserver.TileServer;
import yo.app.R;

/**
 * Does the host's part: starts the stand-in tile server, installs Play Services on the device,
 * launches MapActivity, waits for the live tiles and prints what the screen shows:
 * mvn -q test -Dtest=MapActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class MapActivityExample {

    @Test
    public void showTheRadarScreen() throws IOException {
        TileServer tiles = new TileServer();
        HttpServer server = MapActivityTest.serveTiles(tiles);
        MapActivity activity = MapActivityTest.launchLoaded();
        c_2 map = MapActivityTest.map(activity);
        d_2 live = MapActivityTest.live(activity);

        Button play = activity.findViewById(R.id.btn_play);
        System.out.println("Scene: main, with the button \"" + play.getText() + "\"");
        System.out.println("Camera: " + map.a().a.latitude + ", " + map.a().a.longitude + " at zoom " + map.a().b
                + ", zoom gestures " + (map.uiSettings.zoomGesturesEnabled ? "on" : "off"));
        System.out.println("Live overlay: " + (live.isVisible() ? "visible" : "hidden") + ", with "
                + live.tiles.size() + " tiles: " + live.tiles.keySet());
        System.out.println("Tiles from the tile server: " + tiles.served);
        server.stop(0);
    }
}
