package directions;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Directions web service, which can't be reached here: an HTTP server on
 * 127.0.0.1 on a free port. It answers /maps/api/directions/json?origin=…&destination=…&waypoints=…|…
 * with one route whose legs run from the origin through the waypoints to the destination in order,
 * each leg one step whose encoded polyline holds the leg's two ends. A request with a missing,
 * unreadable or impossible point gets status INVALID_REQUEST without routes.
 */
public class DirectionsServer implements Closeable {

    public static final String PATH = "/maps/api/directions/json";

    /** The query of every request, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    // A plain socket server: the requests hold a raw "|", which the JDK's HTTP server refuses.
    private final ServerSocket socket;

    public DirectionsServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "directions-server");
        thread.setDaemon(true);
        thread.start();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + PATH;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String target = in.readLine().split(" ")[1];
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            // headers are not needed
        }
        int mark = target.indexOf('?');
        String query = mark < 0 ? "" : target.substring(mark + 1);
        if (!(mark < 0 ? target : target.substring(0, mark)).equals(PATH)) {
            respond(client, "404 Not Found", "{}");
            return;
        }
        requests.add(query);
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parameters.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        try {
            List<double[]> stops = new ArrayList<>();
            stops.add(point(parameters.get("origin")));
            String waypoints = parameters.getOrDefault("waypoints", "");
            for (String waypoint : waypoints.isEmpty() ? new String[0] : waypoints.split("\\|")) {
                stops.add(point(waypoint));
            }
            stops.add(point(parameters.get("destination")));
            StringBuilder legs = new StringBuilder();
            for (int i = 1; i < stops.size(); i++) {
                legs.append(i > 1 ? "," : "").append("{\"steps\":[{\"polyline\":{\"points\":\"")
                        .append(encode(stops.get(i - 1), stops.get(i)).replace("\\", "\\\\")).append("\"}}]}");
            }
            respond(client, "200 OK", "{\"status\":\"OK\",\"routes\":[{\"legs\":[" + legs + "]}]}");
        } catch (RuntimeException e) {
            respond(client, "400 Bad Request", "{\"status\":\"INVALID_REQUEST\"}");
        }
    }

    private static void respond(Socket client, String status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        double latitude = Double.parseDouble(parts[0]), longitude = Double.parseDouble(parts[1]);
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw new IllegalArgumentException("not on earth: " + latLng);
        }
        return new double[] {latitude, longitude};
    }

    /**
     * The encoded polyline format: per point, the differences to the previous point in units of
     * 1e-5 degrees, zig-zag signed, in 5-bit groups from the lowest, each group plus 63 as one
     * character, 0x20 marking that another group follows.
     */
    private static String encode(double[]... points) {
        StringBuilder encoded = new StringBuilder();
        long previousLat = 0, previousLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[] {lat - previousLat, lng - previousLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            previousLat = lat;
            previousLng = lng;
        }
        return encoded.toString();
    }
}
