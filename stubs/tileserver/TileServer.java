// Stand-in for the radar tile server: answers GET /tiles/{time}/{zoom}/{x}/{y}.png with a PNG that it
// draws from those values, and 404 for anything else. Run alone: java -cp target/classes
// tileserver.TileServer [port] (8080 by default); tests and examples start it in-process on port 0.
package tileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class TileServer implements HttpHandler {
    private static final Pattern TILE = Pattern.compile("/tiles/(\\d+)/(\\d+)/(\\d+)/(\\d+)\\.png");
    /** The paths of the tiles served, in order. */
    public final List<String> served = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new TileServer());
        System.out.println("Tiles on http://localhost:" + server.getAddress().getPort() + "/tiles/");
    }

    /** Serves handler on this machine's loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher tile = TILE.matcher(exchange.getRequestURI().getPath());
        if (!tile.matches()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] png = draw(Long.parseLong(tile.group(1)), Integer.parseInt(tile.group(2)),
                Integer.parseInt(tile.group(3)), Integer.parseInt(tile.group(4)));
        served.add(tile.group());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(png);
        }
    }

    /** A translucent rain cell whose size follows the zoom and whose place follows time and tile. */
    static byte[] draw(long time, int zoom, int x, int y) throws IOException {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0, 90 + (int) (time % 100), 255, 150));
        int size = 40 + 8 * zoom;
        graphics.fillOval((int) ((time + 37L * x) % (256 - size)), (int) ((time + 53L * y) % (256 - size)), size, size);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
