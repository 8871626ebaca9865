// Stand-in for the app's server (_host_name) and for the network probe: written from the app's callers
// (the paths it serves and the replies the app parses). Test code only, on 127.0.0.1; data in stubs/server/data.
package com.syverel.rsplay.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 and a free port. Every account is unpaid: the subscription dates it sends
 * lie in the past, and only a test's own call to {@link #setSubscriptionEndDate(long)} sets another date.
 */
public class StandinServer {
    private static final String CRLF = "\r\n";

    private final File data;
    private final Map<String, String[]> accounts = new LinkedHashMap<>();   // deviceId -> line
    private final List<String[]> categories, stations, ads;
    private final Map<Integer, String[]> tracks = new LinkedHashMap<>();    // catalogId -> line
    private final Map<String, List<Integer>> suppressed = new ConcurrentHashMap<>();
    private final Map<String, Integer> playIndex = new ConcurrentHashMap<>();
    private final Queue<String> commands = new ConcurrentLinkedQueue<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> historyPosts = new CopyOnWriteArrayList<>();
    private final List<String> tracePosts = new CopyOnWriteArrayList<>();
    private final List<String> statusCalls = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private volatile boolean available = true;
    private volatile Long endDate;             // null: unpaid, a date in the past
    private volatile int updateVersion = 411;  // the app's own versionCode: no update
    private volatile String refusal;
    private volatile String suppressedReply;   // null: the list's JSON
    private volatile int refusalSubcode;
    private volatile boolean truncateUpdate;   // the next update package comes short of its Content-Length
    private HttpServer http;
    private ExecutorService pool;
    private int port;                          // kept, so a stopped stand-in starts again on the same port

    public StandinServer() throws IOException {
        this(new File("stubs/server/data"));
    }

    public StandinServer(File dataDir) throws IOException {
        data = dataDir;
        for (String[] a : read("accounts.txt")) accounts.put(a[0], a);
        for (String[] t : read("tracks.txt")) tracks.put(Integer.parseInt(t[0]), t);
        categories = read("categories.txt");
        stations = read("stations.txt");
        ads = read("ads.txt");
    }

    private List<String[]> read(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\\|", -1));
        }
        return rows;
    }

    // ---- the Java API for tests ----

    /** Starts it on a free port, or again on its old port after stop(). */
    public synchronized StandinServer start() throws IOException {
        if (http != null) return this;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        port = http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    /** Closes the port: every call, the probe included, then fails to connect. */
    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
    }

    /** e.g. http://127.0.0.1:40123 (no trailing slash: the app appends paths that start with "/"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The network probe (the app's stand-in for https://www.google.com/); it answers even when unavailable. */
    public String probeUrl() {
        return baseUrl() + "/probe/";
    }

    /** false: every server call answers 503 with an empty body (the probe still answers). */
    public void setAvailable(boolean value) {
        available = value;
    }

    /** The test's own call: the subscription end date (ms since 1970) that authCheck, rsPlay and play send. */
    public void setSubscriptionEndDate(long ticks) {
        endDate = ticks;
    }

    /** The RSPLAYAndroidVersion that rsPlay and play send (default 411, the app's own versionCode). */
    public void setUpdateVersion(int versionCode) {
        updateVersion = versionCode;
    }

    /** Test-only: the next update package arrives cut to half, while its Content-Length names the whole size. */
    public void truncateNextUpdate() {
        truncateUpdate = true;
    }

    /** authCheck, rsPlay and play answer 427 with this message and subcode header (-1: none); null: accept again. */
    public void refuse(String message, int subcode) {
        refusalSubcode = subcode;
        refusal = message;
    }

    /** The body of the next status update reply (PLAY, STOP, RESET DATA, CACHE CLEAR, INFO...). */
    public void queueCommand(String command) {
        commands.add(command);
    }

    /** Every request as "METHOD /path", in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The raw bodies posted to HistLogging.cfm. */
    public List<String> historyPosts() {
        return new ArrayList<>(historyPosts);
    }

    /** The raw bodies posted to the trace log. */
    public List<String> tracePosts() {
        return new ArrayList<>(tracePosts);
    }

    /** The paths of the status update calls. */
    public List<String> statusCalls() {
        return new ArrayList<>(statusCalls);
    }

    /** The account's suppressed catalog IDs (live list; a test may add to it). */
    public List<Integer> suppressed(String deviceId) {
        return suppressed.computeIfAbsent(deviceId, k -> new CopyOnWriteArrayList<>());
    }

    /** The raw body tracksSuppressedList answers (e.g. with a non-numeric entry); null: the account's list. */
    public void setSuppressedReply(String body) {
        suppressedReply = body;
    }

    /** Length of the audio files in ms (all have the same length). */
    public int trackMillis() throws IOException {
        return wavMillis(audio(1001));
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(ex.getRequestMethod() + " " + path);
            // Every path under /probe answers 200 with the plain body OK, even while
            // setAvailable(false) holds. The public page it stands in for answers with an HTML
            // page instead of this body.
            if (path.startsWith("/probe")) {
                text(ex, 200, "OK");
            } else if (!available) {
                text(ex, 503, "");
            } else {
                answer(ex, path, body);
            }
        } catch (Exception e) {
            text(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, String path, String body) throws IOException {
        int cfm = path.indexOf(".cfm");
        if (cfm < 0) {
            files(ex, path);
            return;
        }
        String script = path.substring(0, cfm + 4);
        Map<String, String> p = new HashMap<>();
        for (String seg : path.substring(cfm + 4).split("/")) {
            int dot = seg.indexOf('.');
            if (dot > 0) p.put(seg.substring(0, dot), seg.substring(dot + 1));
        }
        String did = p.getOrDefault("did", "");
        switch (script) {
            case "/str/statusCheck.cfm":
                text(ex, 200, "OK");
                break;
            case "/str/authCheck.cfm":
                if (licence(ex, p)) text(ex, 200, ini("AuthCheck", "TraceLog", trace(did),
                        "SubscriptionEndDate", endDate(), "VolumeAds", "10", "AppSettingsEnabled", "0"));
                break;
            case "/str/rsPlay.cfm":
                if (licence(ex, p)) text(ex, 200, ini("RSPlay", "TraceLog", trace(did), "VolumeAds", "10",
                        "EndDate", endDate(), "AppSettingsEnabled", "0", "RSPLAYAndroidVersion", "" + updateVersion));
                break;
            case "/str/play.cfm":
                if (licence(ex, p)) play(ex, did, p);
                break;
            case "/str/stations/categoryList.cfm":
                categoryList(ex);
                break;
            case "/str/stations/stationList.cfm":
                stationList(ex);
                break;
            case "/str/stationTracks.cfm":
                stationTracks(ex, p.getOrDefault("station", ""));
                break;
            case "/str/adsini.cfm":
                adsIni(ex);
                break;
            case "/api-01/tracksSuppressedList.cfm": {
                StringBuilder ids = new StringBuilder();
                for (Integer id : suppressed(did)) ids.append(ids.length() > 0 ? "," : "").append('"').append(id).append('"');
                text(ex, 200, suppressedReply != null ? suppressedReply : "{\"DATA\":{\"SOUND_IID\":[" + ids + "]}}");
                break;
            }
            case "/api-01/trackSuppress.cfm": {
                int id = Integer.parseInt(p.get("sound_iid"));
                List<Integer> list = suppressed(did);
                if (!list.contains(id)) list.add(id);
                text(ex, 200, "OK");
                break;
            }
            case "/rsc/str/HistLogging.cfm":
                historyPosts.add(body);
                text(ex, 200, "OK");
                break;
            case "/rsc/module/syverel/trace/log_data.cfm":
                tracePosts.add(body);
                text(ex, 200, "OK");
                break;
            case "/rsc/module/acmestream/monitor/status/update.cfm": {
                statusCalls.add(path);
                String command = commands.poll();
                text(ex, 200, command == null ? "" : command);
                break;
            }
            default:
                text(ex, 404, "Not found: " + path);
        }
    }

    /** The sign-in/licence rule of authCheck, rsPlay and play: known device ID and token pairs pass. */
    private boolean licence(HttpExchange ex, Map<String, String> p) throws IOException {
        String[] account = accounts.get(p.getOrDefault("did", ""));
        String message = refusal;
        int subcode = refusalSubcode;
        if (message == null && (account == null || !account[1].equals(p.get("tok")))) {
            message = "Invalid device ID or token";
            subcode = -1;
        }
        if (message == null) return true;
        if (subcode >= 0) ex.getResponseHeaders().set("subcode", "" + subcode);
        ex.getResponseHeaders().set("statusdescription", message);
        text(ex, 427, message);
        return false;
    }

    private void play(HttpExchange ex, String did, Map<String, String> p) throws IOException {
        String stationId = p.getOrDefault("pl", "");
        String[] station = find(stations, stationId);
        if (station == null) {
            text(ex, 404, "Unknown station " + stationId);
            return;
        }
        List<Integer> ids = ids(station[5]);
        List<Integer> skip = suppressed(did);
        int index = 0;
        int start = playIndex.getOrDefault(did + "/" + stationId, 0);
        for (int n = 0; n < ids.size(); n++) {    // in order, or at random with /random.1; suppressed skipped
            index = "1".equals(p.get("random")) ? random.nextInt(ids.size()) : (start + n) % ids.size();
            if (!skip.contains(ids.get(index))) break;
        }
        playIndex.put(did + "/" + stationId, index + 1);    // in order goes on after the track given
        String[] t = tracks.get(ids.get(index));
        text(ex, 200, ini("PLAYLIST", "TraceLog", trace(did), "SubscriptionEndDate", endDate(), "VolumeAds", "10",
                "AppSettingsEnabled", "0", "RSPLAYAndroidVersion", "" + updateVersion, "Artist1", t[1],
                "CatalogId1", t[0], "Length1", "" + seconds(t), "Playtype", "0", "Title1", t[2],
                "File1", trackUrl(t), "StationName", station[2], "Gain", t[4]));
    }

    private void categoryList(HttpExchange ex) throws IOException {
        StringBuilder b = new StringBuilder(ini("CATEGORIES", "NumberOfCategories", "" + categories.size()));
        for (int i = 0; i < categories.size(); i++) {
            String[] c = categories.get(i);
            b.append(ini("CATEGORY_" + (i + 1), "ID", c[0], "Name", c[1], "ShortName", c[2],
                    "StationsPrimary", c[3], "FilepathL", imageUrl(c[4])));
        }
        text(ex, 200, b.toString());
    }

    private void stationList(HttpExchange ex) throws IOException {
        StringBuilder b = new StringBuilder(ini("STATIONS", "NumberOfStations", "" + stations.size()));
        for (int i = 0; i < stations.size(); i++) {
            String[] s = stations.get(i);
            b.append(ini("STATION_" + (i + 1), "Category", s[1], "ID", s[0], "Name", s[2],
                    "Filepath2", imageUrl(s[3]), "Filepath", imageUrl(s[4]), "QtyTracks", "" + ids(s[5]).size()));
        }
        text(ex, 200, b.toString());
    }

    private void stationTracks(HttpExchange ex, String stationId) throws IOException {
        String[] station = find(stations, stationId);
        if (station == null) {
            text(ex, 404, "Unknown station " + stationId);
            return;
        }
        List<Integer> ids = ids(station[5]);
        StringBuilder b = new StringBuilder(ini("STATION", "Name", station[2], "NumberOfTracks", "" + ids.size()));
        for (int i = 0; i < ids.size(); i++) {
            String[] t = tracks.get(ids.get(i));
            b.append(ini("TRACK_" + (i + 1), "CatalogId", t[0], "Title", t[2], "Artist", t[1], "ArtistFile", "",
                    "File", trackUrl(t), "EncodingDateTime", "01/15/2024 10:00:00", "Length", "" + seconds(t), "Gain", t[4]));
        }
        text(ex, 200, b.toString());
    }

    private void adsIni(HttpExchange ex) throws IOException {
        StringBuilder b = new StringBuilder(ini("ADS", "NumberOfAds", "" + ads.size()));
        for (int i = 0; i < ads.size(); i++) {
            String[] a = ads.get(i);
            String[] t = tracks.get(Integer.parseInt(a[0]));
            b.append(ini("AD_" + (i + 1), "Status", a[1], "Interval", a[2], "StartDate", a[3], "EndDate", a[4],
                    "StartTime", a[5], "EndTime", a[6], "WeekDays", a[7], "ID", a[0], "Title", t[2], "File", trackUrl(t)));
        }
        text(ex, 200, b.toString());
    }

    /** Track files at /media/track/<id> (any suffix, e.g. /filetype.4/method.4), images, the update package. */
    private void files(HttpExchange ex, String path) throws IOException {
        String[] seg = path.split("/");
        File f = null;
        if (path.startsWith("/media/track/") && seg.length > 3 && tracks.containsKey(Integer.valueOf(seg[3]))) {
            f = audio(Integer.parseInt(seg[3]));
        } else if (path.startsWith("/media/images/") && seg.length == 4) {
            f = new File(data, "images/" + seg[3]);
        } else if (path.equals("/str/app/rsplay.apk")) {
            f = new File(data, "rsplay.apk");
        }
        if (f == null || !f.isFile()) {
            text(ex, 404, "Not found: " + path);
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", f.getName().endsWith(".png") ? "image/png"
                : f.getName().endsWith(".wav") ? "audio/wav" : "application/vnd.android.package-archive");
        if (path.equals("/str/app/rsplay.apk") && truncateUpdate) {
            truncateUpdate = false;
            // Sent chunked, so the short body ends cleanly; the header still names the whole size.
            ex.getResponseHeaders().set("Content-Length", "" + bytes.length);
            ex.sendResponseHeaders(200, 0);
            bytes = java.util.Arrays.copyOf(bytes, bytes.length / 2);
        } else {
            ex.sendResponseHeaders(200, bytes.length);    // the exact Content-Length
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- helpers ----

    private static void text(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String ini(String section, String... keyValues) {
        StringBuilder b = new StringBuilder("[").append(section).append("]").append(CRLF);
        for (int i = 0; i < keyValues.length; i += 2) b.append(keyValues[i]).append('=').append(keyValues[i + 1]).append(CRLF);
        return b.toString();
    }

    private String endDate() {
        long ticks = endDate != null ? endDate : System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date(ticks));
    }

    private String trace(String did) {
        String[] a = accounts.get(did);
        return a != null && "1".equals(a[2]) ? "1" : "0";
    }

    private static String[] find(List<String[]> rows, String id) {
        for (String[] r : rows) if (r[0].equals(id)) return r;
        return null;
    }

    private static List<Integer> ids(String csv) {
        List<Integer> ids = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.isBlank()) ids.add(Integer.parseInt(s.trim()));
        return ids;
    }

    private String trackUrl(String[] track) {
        return baseUrl() + "/media/track/" + track[0];
    }

    private String imageUrl(String name) {
        return name.isEmpty() ? "" : baseUrl() + "/media/images/" + name;
    }

    private File audio(int catalogId) {
        return new File(data, "audio/" + tracks.get(catalogId)[3]);
    }

    private int seconds(String[] track) throws IOException {
        return Math.max(1, Math.round(wavMillis(audio(Integer.parseInt(track[0]))) / 1000f));
    }

    private static int wavMillis(File wav) throws IOException {
        byte[] b = Files.readAllBytes(wav.toPath());
        int byteRate = (b[28] & 255) | (b[29] & 255) << 8 | (b[30] & 255) << 16 | (b[31] & 255) << 24;
        return (int) ((b.length - 44) * 1000L / byteRate);
    }

    /** Runs it alone for a check: prints the base and probe URLs, then serves until killed. */
    public static void main(String[] args) throws Exception {
        StandinServer server = new StandinServer().start();
        System.out.println(server.baseUrl());
        System.out.println(server.probeUrl());
        Thread.currentThread().join();
    }
}
