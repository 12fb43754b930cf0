/*
 * RadioServer: a small working stand-in for the app's own backend (the server under
 * confirm_nepali_radio/ that Constant's URLs name), which can't be had. It runs on the JDK alone
 * (com.sun.net.httpserver), bound to 127.0.0.1, and answers the calls that the app makes from its
 * own data: stations and categories held in Java lists, JSON written by the small escaping writer
 * below, PNG images and WAV streams generated in code.
 *
 *   services/api.php?get_recent_radio&api_key=...   {"nepali_fm_radio":[stations]}
 *   services/api.php?get_category_index&api_key=... [categories]
 *   services/api.php?category_id=ID&api_key=...     {"nepali_fm_radio":[stations of category ID]}
 *   services/api.php?get_dialog                     [{"title","msg_one","msg_two","photo_top","link_text","link_url"}]
 *   public/add-radio-req-form.php (POST form)       stored in radioRequests
 *   upload/NAME, upload/img_other/NAME              solid-colour PNGs
 *   stream/ID.wav                                   the station's live stream: a sine tone, sent paced
 *
 * Paths are normalised first, so the app's doubled slash (confirm_nepali_radio//services/...) is
 * accepted. Start it with `java stubs/server/stubserver/RadioServer.java [port]` (default 18089);
 * tests call ensureStarted(), which takes the port from the system property radio.server.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class RadioServer {

    public static final int DEFAULT_PORT = 18089;
    public static final String BASE = "/confirm_nepali_radio/";

    /** 16-bit mono PCM at this rate. */
    static final int SAMPLE_RATE = 22050;
    /** How long one stream connection lasts at most. */
    static final int STREAM_SECONDS = 600;
    /** Sent at once on connect (as radio servers do), so the player has enough to start at once. */
    static final int BURST_SECONDS = 3;

    // Robolectric loads this class once per sandbox class loader, so what must be shared across
    // loaders lives in System properties under JDK types: the running HttpServer and the list of
    // received requests.
    private static final String SERVER_KEY = "stubserver.RadioServer.server";
    private static final String REQUESTS_KEY = "stubserver.RadioServer.radioRequests";

    public record Category(String cid, String name, String image) {
    }

    public record Station(String id, String name, String frq, String adr, String image, String cid, int toneHz) {
    }

    public final int port;
    public final List<Category> categories = new ArrayList<>();
    public final List<Station> stations = new ArrayList<>();
    /** Each radio request form that arrived, as its fields (radio_namereq, radio_frqreq, ...). */
    public final List<Map<String, String>> radioRequests = sharedRequests();

    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, byte[]> otherUploads = new LinkedHashMap<>();
    private final HttpServer server;

    private RadioServer(int port, HttpServer server) {
        this.port = port;
        this.server = server;

        categories.add(new Category("1", "Kathmandu Valley", "category_1.png"));
        categories.add(new Category("2", "Gandaki", "category_2.png"));
        categories.add(new Category("3", "Koshi", "category_3.png"));

        stations.add(new Station("1", "Bagmati Tone FM", "100.1", "Kathmandu", "station_1.png", "1", 330));
        stations.add(new Station("2", "Lalitpur Stub Radio", "101.2", "Lalitpur", "station_2.png", "1", 440));
        stations.add(new Station("3", "Pokhara Tone FM", "102.3", "Pokhara", "station_3.png", "2", 550));
        stations.add(new Station("4", "Lakeside Stub Radio", "103.4", "Pokhara", "station_4.png", "2", 660));
        stations.add(new Station("5", "Koshi Tone FM", "104.5", "Biratnagar", "station_5.png", "3", 770));

        int[] colours = {0xC62828, 0x2E7D32, 0x1565C0, 0xEF6C00, 0x6A1B9A, 0x00838F, 0x9E9D24, 0x4E342E};
        int c = 0;
        for (Category category : categories) {
            uploads.put(category.image(), png(64, 64, colours[c++ % colours.length]));
        }
        for (Station station : stations) {
            uploads.put(station.image(), png(64, 64, colours[c++ % colours.length]));
        }
        otherUploads.put("dialog_top.png", png(120, 60, 0x1565C0));
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static RadioServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "radio-server");
            t.setDaemon(true);
            return t;
        });
        httpServer.setExecutor(executor);
        RadioServer radioServer = new RadioServer(httpServer.getAddress().getPort(), httpServer);
        httpServer.createContext("/", radioServer::handle);
        httpServer.start();
        return radioServer;
    }

    /**
     * Starts the server once per JVM on the port of the system property radio.server (default
     * 18089). A later call, from any class loader, gets a handle on the same port that shares
     * radioRequests. If the port is taken by another process, the handle serves nothing itself.
     */
    public static RadioServer ensureStarted() {
        int port = portFromSetting();
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(SERVER_KEY);
            if (running instanceof HttpServer httpServer) {
                return new RadioServer(httpServer.getAddress().getPort(), httpServer);
            }
            try {
                RadioServer radioServer = start(port);
                System.getProperties().put(SERVER_KEY, radioServer.server);
                return radioServer;
            } catch (BindException e) {
                return new RadioServer(port, null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void stop() {
        if (server == null) return;
        System.getProperties().remove(SERVER_KEY, server);
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        RadioServer radioServer = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Radio stub server on " + radioServer.baseUrl());
        System.out.println("  " + radioServer.baseUrl() + "services/api.php?get_recent_radio");
        System.out.println("  " + radioServer.baseUrl() + "services/api.php?get_category_index");
        System.out.println("  " + radioServer.baseUrl() + "services/api.php?category_id=1");
        System.out.println("  " + radioServer.baseUrl() + "services/api.php?get_dialog");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + BASE;
    }

    public String streamUrl(Station station) {
        return baseUrl() + "stream/" + station.id() + ".wav";
    }

    static int portFromSetting() {
        String setting = System.getProperty("radio.server");
        if (setting == null) return DEFAULT_PORT;
        int port = URI.create(setting).getPort();
        return port == -1 ? DEFAULT_PORT : port;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> sharedRequests() {
        return (List<Map<String, String>>) System.getProperties()
                .computeIfAbsent(REQUESTS_KEY, k -> new CopyOnWriteArrayList<Map<String, String>>());
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (!path.startsWith(BASE)) {
                notFound(ex);
                return;
            }
            path = path.substring(BASE.length());
            String method = ex.getRequestMethod();
            if (path.equals("services/api.php") && method.equals("GET")) {
                api(ex, parseForm(ex.getRequestURI().getRawQuery()));
            } else if (path.equals("public/add-radio-req-form.php") && method.equals("POST")) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                radioRequests.add(Collections.unmodifiableMap(form));
                send(ex, 200, "text/plain; charset=utf-8", "Radio request received: " + form.get("radio_namereq"));
            } else if (path.startsWith("upload/img_other/") && otherUploads.containsKey(path.substring(17))) {
                send(ex, 200, "image/png", otherUploads.get(path.substring(17)));
            } else if (path.startsWith("upload/") && uploads.containsKey(path.substring(7))) {
                send(ex, 200, "image/png", uploads.get(path.substring(7)));
            } else if (path.startsWith("stream/") && path.endsWith(".wav") && station(path.substring(7, path.length() - 4)) != null) {
                stream(ex, station(path.substring(7, path.length() - 4)));
            } else {
                notFound(ex);
            }
        }
    }

    private void api(HttpExchange ex, Map<String, String> query) throws IOException {
        Object answer;
        if (query.containsKey("get_recent_radio")) {
            answer = radioArray(stations);
        } else if (query.containsKey("get_category_index")) {
            List<Object> list = new ArrayList<>();
            for (Category category : categories) {
                list.add(categoryJson(category));
            }
            answer = list;
        } else if (query.containsKey("category_id")) {
            List<Station> list = new ArrayList<>();
            for (Station station : stations) {
                if (station.cid().equals(query.get("category_id"))) list.add(station);
            }
            answer = radioArray(list);
        } else if (query.containsKey("get_dialog")) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("title", "Namaste from the stub server");
            message.put("msg_one", "This message comes from the get_dialog call.");
            message.put("msg_two", "Stations, categories and streams here are served by stubs/server.");
            message.put("photo_top", "dialog_top.png");
            message.put("link_text", "Visit example.com");
            message.put("link_url", "https://example.com/");
            answer = List.of(message);
        } else {
            notFound(ex);
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", json(answer));
    }

    private Map<String, Object> radioArray(List<Station> list) {
        List<Object> array = new ArrayList<>();
        for (Station station : list) {
            array.add(stationJson(station));
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("nepali_fm_radio", array);
        return root;
    }

    private Map<String, Object> stationJson(Station station) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("radio_id", station.id());
        o.put("radio_name", station.name());
        o.put("radio_frq", station.frq());
        o.put("radio_adr", station.adr());
        o.put("radio_image", station.image());
        o.put("radio_url", streamUrl(station));
        o.put("category_name", category(station.cid()).name());
        o.put("cid", station.cid());
        return o;
    }

    private Map<String, Object> categoryJson(Category category) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("cid", category.cid());
        o.put("category_name", category.name());
        o.put("category_image", category.image());
        return o;
    }

    private Station station(String id) {
        for (Station station : stations) {
            if (station.id().equals(id)) return station;
        }
        return null;
    }

    private Category category(String cid) {
        for (Category category : categories) {
            if (category.cid().equals(cid)) return category;
        }
        return null;
    }

    /**
     * A live stream: the WAV header names the data of the whole STREAM_SECONDS, then the tone goes
     * out in 100 ms chunks, one every 100 ms after the first BURST_SECONDS, until the time is up or
     * the client closes the connection.
     */
    private void stream(HttpExchange ex, Station station) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, 0);
        int chunkSamples = SAMPLE_RATE / 10;
        try (OutputStream out = ex.getResponseBody()) {
            out.write(wavHeader(STREAM_SECONDS * SAMPLE_RATE));
            for (int i = 0; i < STREAM_SECONDS * 10; i++) {
                out.write(tone(station.toneHz(), (long) i * chunkSamples, chunkSamples));
                out.flush();
                if (i >= BURST_SECONDS * 10) Thread.sleep(100);
            }
        } catch (IOException e) {
            // the client closed the stream
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "Not found");
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Parses "a=1&b&c=x%20y" (a query or an urlencoded body); a key without '=' maps to "". */
    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    // ---- JSON ----

    /** Writes maps as objects, lists as arrays and anything else as a string. */
    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value instanceof Map<?, ?> map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List<?> list) {
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                writeJson(sb, list.get(i));
            }
            sb.append(']');
        } else {
            writeString(sb, String.valueOf(value));
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
                }
            }
        }
        sb.append('"');
    }

    // ---- audio ----

    /** The 44-byte header of a 16-bit mono PCM WAV holding the given number of samples. */
    static byte[] wavHeader(int samples) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        return b.array();
    }

    /** count samples of a sine tone, starting at sample number from (so chunks join smoothly). */
    static byte[] tone(int hz, long from, int count) {
        ByteBuffer b = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * hz * (from + i) / SAMPLE_RATE) * 8000));
        }
        return b.array();
    }

    // ---- images ----

    /** A solid RGB PNG of the colour 0xRRGGBB. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16 & 0xFF);
                    raw.write(rgb >> 8 & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
