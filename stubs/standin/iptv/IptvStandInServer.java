// Stands for the IPTV provider and its hosts (Xtream Codes panel: player_api.php, get.php, xmltv.php,
// stream paths; plain M3U/XMLTV file hosts; the mac.php remote-activation queue). Serves a data folder.
package standin.iptv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A small HTTP server on 127.0.0.1 that answers like an IPTV provider, from the files of a data folder:
 * <ul>
 * <li>accounts.json: the accounts (username, password, status, exp_date, max_connections)</li>
 * <li>{live,vod,series}_categories.json, live_streams.json, vod_streams.json, series.json: the catalogue</li>
 * <li>series_info.json: seasons and episodes by series_id</li>
 * <li>epg.xml: the XMLTV guide (xmltv.php); {today} and {tomorrow} in it are those days (UTC, yyyyMMdd), as a
 * provider's guide is always current</li>
 * <li>mac_queue.json: remote-activation jobs by MAC address (mac.php)</li>
 * <li>ratings.json: OMDb-style answers of the ratings proxy by IMDb id ({@code ?r=json&i=<imdb>})</li>
 * <li>servers.json: the server list of the intro's picker (/servers.json; name and url each, {base} is this server)</li>
 * <li>update.json: the app's update manifest (/update.json; {base} is replaced by this server's URL)</li>
 * <li>files/: plain files served as they are under /files/ ({base} is replaced by this server's URL, the days
 * as in epg.xml, {now+N} / {now-N} by the time N minutes from the request)</li>
 * </ul>
 * Start: {@code new IptvStandInServer(dataDir).start(0)} (0 = a free port), then {@link #baseUrl()};
 * or run {@code main(dataDir, port)}.
 */
public final class IptvStandInServer {
    private final File dataDir;
    private HttpServer server;
    private final Map<String, JSONArray> macQueue = new HashMap<>();
    /** Acknowledgements received by mac.php, in order. */
    public final List<JSONObject> acks = new ArrayList<>();

    public IptvStandInServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        IptvStandInServer s = new IptvStandInServer(new File(args.length > 0 ? args[0] : "stubs/iptv-data"));
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("IPTV stand-in at " + s.baseUrl());
    }

    public IptvStandInServer start(int port) throws Exception {
        String queue = read("mac_queue.json");
        if (queue != null) {
            JSONObject q = new JSONObject(queue);
            for (Iterator<String> it = q.keys(); it.hasNext(); ) {
                String mac = it.next();
                macQueue.put(mac.toUpperCase(), q.getJSONArray(mac));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.endsWith("/player_api.php")) {
                playerApi(ex, q);
            } else if (path.endsWith("/get.php")) {
                JSONObject account = account(q.get("username"), q.get("password"));
                if (account == null) {
                    send(ex, 401, "text/plain", "");
                } else {
                    send(ex, 200, "audio/x-mpegurl", m3u(q.get("username"), q.get("password"), q.get("output")));
                }
            } else if (path.endsWith("/xmltv.php")) {
                String epg = read("epg.xml");
                if (account(q.get("username"), q.get("password")) == null || epg == null) {
                    send(ex, account(q.get("username"), q.get("password")) == null ? 401 : 404, "text/plain", "");
                } else {
                    send(ex, 200, "application/xml", dated(epg));
                }
            } else if (path.endsWith("/mac.php")) {
                mac(ex, q);
            } else if ("json".equals(q.get("r")) && q.get("i") != null) {
                // Ratings proxy: an unknown id gets what OMDb answers, Response False.
                JSONObject ratings = new JSONObject(orEmpty(read("ratings.json"), "{}")).optJSONObject(q.get("i"));
                send(ex, 200, "application/json", ratings != null ? ratings.toString() : "{\"Response\":\"False\"}");
            } else if (path.startsWith("/live/") || path.startsWith("/movie/") || path.startsWith("/series/")
                    || path.startsWith("/timeshift/")) {
                stream(ex, path);
            } else if (path.startsWith("/tmdb/") && !path.contains("..")) {
                // TMDB through a keyless proxy (TmdbApi.baseUrl = baseUrl() + "/tmdb"): each list or
                // record is the data folder's tmdb/<path>.json; language and page are not looked at. A search
                // answers from its query: the file's results whose name holds it (case aside).
                String json = read("tmdb/" + path.substring("/tmdb/".length()) + ".json");
                if (json != null && path.startsWith("/tmdb/search/")) {
                    JSONObject all = new JSONObject(json);
                    JSONArray found = new JSONArray();
                    String wanted = orEmpty(q.get("query"), "").toLowerCase(java.util.Locale.ROOT);
                    for (int i = 0; i < all.getJSONArray("results").length(); i++) {
                        JSONObject result = all.getJSONArray("results").getJSONObject(i);
                        if (result.optString("name").toLowerCase(java.util.Locale.ROOT).contains(wanted)) {
                            found.put(result);
                        }
                    }
                    json = all.put("results", found).put("total_results", found.length()).toString();
                }
                send(ex, json == null ? 404 : 200, "application/json", json == null ? "{\"success\":false}" : json);
            } else if (path.equals("/servers.json")) {
                // The app's server list (its picker on the intro): {base} is this server.
                String text = read("servers.json");
                send(ex, text == null ? 404 : 200, "application/json", text == null ? "" : text.replace("{base}", baseUrl()));
            } else if (path.equals("/update.json")) {
                // The app's update manifest (IPTVPrefs app_update_url): versionCode, versionName, apkUrl.
                String json = read("update.json");
                send(ex, json == null ? 404 : 200, "application/json", json == null ? "" : json.replace("{base}", baseUrl()));
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                String text = read(path.substring(1));
                if (text == null) {
                    send(ex, 404, "text/plain", "");
                } else {
                    send(ex, 200, path.endsWith(".xml") ? "application/xml" : "audio/x-mpegurl", dated(text.replace("{base}", baseUrl())));
                }
            } else {
                send(ex, 404, "text/plain", "");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- Xtream player_api.php ----

    private void playerApi(HttpExchange ex, Map<String, String> q) throws Exception {
        String user = q.get("username");
        String pass = q.get("password");
        JSONObject account = account(user, pass);
        String action = q.get("action");
        if (account == null) {
            // What panels answer to wrong credentials.
            send(ex, 200, "application/json", action == null ? "{\"user_info\":{\"auth\":0}}" : "[]");
            return;
        }
        String body;
        if (action == null) {
            JSONObject info = new JSONObject(account.toString());
            info.remove("password");
            info.put("auth", 1);
            info.put("password", pass);
            JSONObject serverInfo = new JSONObject();
            serverInfo.put("url", "127.0.0.1");
            serverInfo.put("port", String.valueOf(port()));
            serverInfo.put("server_protocol", "http");
            serverInfo.put("timezone", "UTC");
            JSONObject out = new JSONObject();
            out.put("user_info", info);
            out.put("server_info", serverInfo);
            body = out.toString();
        } else if (!"Active".equalsIgnoreCase(account.optString("status"))) {
            body = "[]";
        } else {
            switch (action) {
                case "get_live_categories": body = array("live_categories.json").toString(); break;
                case "get_vod_categories": body = array("vod_categories.json").toString(); break;
                case "get_series_categories": body = array("series_categories.json").toString(); break;
                case "get_live_streams": body = byCategory(array("live_streams.json"), q.get("category_id")).toString(); break;
                case "get_vod_streams": body = byCategory(array("vod_streams.json"), q.get("category_id")).toString(); break;
                case "get_series": body = byCategory(array("series.json"), q.get("category_id")).toString(); break;
                case "get_series_info": {
                    JSONObject all = new JSONObject(orEmpty(read("series_info.json"), "{}"));
                    JSONObject info = all.optJSONObject(String.valueOf(q.get("series_id")));
                    JSONObject serie = find(array("series.json"), "series_id", q.get("series_id"));
                    if (info == null || serie == null) {
                        body = "[]";
                    } else {
                        JSONObject out = new JSONObject(info.toString());
                        out.put("info", serie);
                        body = out.toString();
                    }
                    break;
                }
                case "get_vod_info": {
                    JSONObject vod = find(array("vod_streams.json"), "stream_id", q.get("vod_id"));
                    if (vod == null) {
                        body = "[]";
                    } else {
                        JSONObject out = new JSONObject();
                        JSONObject info = new JSONObject();
                        info.put("name", vod.optString("name"));
                        info.put("plot", vod.optString("plot"));
                        info.put("rating", vod.optString("rating"));
                        info.put("tmdb_id", vod.optString("tmdb_id"));
                        out.put("info", info);
                        out.put("movie_data", vod);
                        body = out.toString();
                    }
                    break;
                }
                default: body = "[]";
            }
        }
        send(ex, 200, "application/json", body);
    }

    /** get.php: the account's catalogue as an M3U playlist (live, films, then series episodes). */
    private String m3u(String user, String pass, String output) throws Exception {
        String ext = output == null || output.isEmpty() ? "ts" : output;
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        Map<String, String> live = names(array("live_categories.json"));
        for (JSONObject s : list(array("live_streams.json"))) {
            entry(sb, s.optString("epg_channel_id"), s.optString("name"), s.optString("stream_icon"),
                    live.get(s.optString("category_id")),
                    baseUrl() + "/live/" + user + "/" + pass + "/" + s.optString("stream_id") + "." + ext);
        }
        Map<String, String> vod = names(array("vod_categories.json"));
        for (JSONObject s : list(array("vod_streams.json"))) {
            entry(sb, "", s.optString("name"), s.optString("stream_icon"), vod.get(s.optString("category_id")),
                    baseUrl() + "/movie/" + user + "/" + pass + "/" + s.optString("stream_id") + "."
                            + s.optString("container_extension", "mp4"));
        }
        Map<String, String> series = names(array("series_categories.json"));
        JSONObject infos = new JSONObject(orEmpty(read("series_info.json"), "{}"));
        for (JSONObject s : list(array("series.json"))) {
            JSONObject info = infos.optJSONObject(s.optString("series_id"));
            JSONObject episodes = info == null ? null : info.optJSONObject("episodes");
            if (episodes == null) {
                continue;
            }
            for (Iterator<String> it = episodes.keys(); it.hasNext(); ) {
                String season = it.next();
                for (JSONObject e : list(episodes.getJSONArray(season))) {
                    String title = String.format("%s S%02d E%02d", s.optString("name"), Integer.parseInt(season),
                            e.optInt("episode_num"));
                    entry(sb, "", title, s.optString("cover"), series.get(s.optString("category_id")),
                            baseUrl() + "/series/" + user + "/" + pass + "/" + e.optString("id") + "."
                                    + e.optString("container_extension", "mp4"));
                }
            }
        }
        return sb.toString();
    }

    private static void entry(StringBuilder sb, String tvgId, String name, String logo, String group, String url) {
        sb.append("#EXTINF:-1 tvg-id=\"").append(tvgId).append("\" tvg-name=\"").append(name)
                .append("\" tvg-logo=\"").append(logo).append("\" group-title=\"").append(group == null ? "" : group)
                .append("\",").append(name).append('\n').append(url).append('\n');
    }

    /**
     * /live|movie|series/user/pass/id.ext, /timeshift/user/pass/minutes/start/id.ext: a known stream of a valid
     * account is a generated MPEG-TS ({@link #transportStream}); /live/user/pass/id.m3u8 is its HLS form, a playlist
     * of 10-second segments /live/user/pass/id/n.ts.
     */
    private void stream(HttpExchange ex, String path) throws Exception {
        String[] p = path.split("/");
        boolean timeshift = "timeshift".equals(p[1]);
        boolean segment = "live".equals(p[1]) && p.length == 6;
        if (p.length != (timeshift ? 7 : segment ? 6 : 5) || account(p[2], p[3]) == null) {
            send(ex, 401, "text/plain", "");
            return;
        }
        String file = segment ? p[4] : p[p.length - 1];
        String id = file.contains(".") ? file.substring(0, file.indexOf('.')) : file;
        boolean known;
        String subtitles = ""; // a live channel's subtitle_language: its stream declares a DVB subtitle track
        if ("live".equals(p[1]) || timeshift) {
            JSONObject channel = find(array("live_streams.json"), "stream_id", id);
            known = channel != null;
            subtitles = known ? channel.optString("subtitle_language") : "";
        } else if ("movie".equals(p[1])) {
            known = find(array("vod_streams.json"), "stream_id", id) != null;
        } else {
            known = orEmpty(read("series_info.json"), "").contains("\"id\":\"" + id + "\"");
        }
        if (known && ("live".equals(p[1]) || timeshift) && !segment) {
            // A live channel or its catch-up starts as a live server's does, after its tune-in delay (the player's first bytes).
            Thread.sleep(LIVE_START_MILLIS);
        }
        if (!known) {
            send(ex, 404, "text/plain", "");
        } else if (segment) {
            int n = Integer.parseInt(p[5].replace(".ts", ""));
            send(ex, 200, "video/mp2t", transportStream(n * SEGMENT_SECONDS, SEGMENT_SECONDS, subtitles));
        } else if (file.endsWith(".m3u8")) {
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int n = 0; n < STREAM_SECONDS / SEGMENT_SECONDS; n++) {
                m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(id).append('/').append(n).append(".ts\n");
            }
            send(ex, 200, "application/vnd.apple.mpegurl", m3u8.append("#EXT-X-ENDLIST\n").toString());
        } else {
            send(ex, 200, "video/mp2t", transportStream(0, STREAM_SECONDS, subtitles));
        }
    }

    // ---- generated streams ----

    /** Length of every stream, pictures a second, HLS segment length. */
    private static final int STREAM_SECONDS = 300;
    private static final int FPS = 2;
    private static final int SEGMENT_SECONDS = 10;
    /** How long a live channel or its catch-up takes to start answering (a live server tunes in first). */
    private static final long LIVE_START_MILLIS = 1000;

    /**
     * An MPEG-TS (PAT, PMT, one H.264 video stream on PID 0x100 carrying the PCR) of 160x96 pictures from second
     * {@code from} for {@code seconds}: each picture an access unit delimiter, SPS, PPS and an IDR slice header with
     * no picture data, in one PES and one TS packet. A decoder on a device would reject the empty slices; the test
     * host's stand-in decoders pass samples through. An English AC-3 stereo track on PID 0x101 (a silent 48 kHz
     * frame each second) is the audio a receiver passes through: the test host has no decoder for it. With a
     * subtitle language (3 letters) the PMT also lists a DVB subtitle stream in it on PID 0x102 (its subtitling
     * descriptor, pages 1; no subtitle is sent), a text track the player lists and can select.
     */
    static byte[] transportStream(int from, int seconds, String subtitles) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] counters = new int[4];
        byte[] sps = bits("01100111" + "01000010" + "11000000" + "00011110" // nal 7, Baseline, constraints 0+1, level 3.0
                + ue(0) + ue(0) + ue(2) + ue(1) + "0" + ue(9) + ue(5) + "1100"); // 10x6 macroblocks, frames, no VUI
        byte[] pps = bits("01101000" + ue(0) + ue(0) + "00" + ue(0) + ue(0) + ue(0) + "000" + "1" + "1" + "1" + "000");
        for (int frame = from * FPS; frame < (from + seconds) * FPS; frame++) {
            if (frame % FPS == 0) {
                packet(out, 0, counters, 0, -1, section(0x00, new byte[] {0, 1, (byte) 0xF0, 0x00}));
                byte[] pmt = {(byte) 0xE1, 0x00, (byte) 0xF0, 0x00, 0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00,
                        (byte) 0x81, (byte) 0xE1, 0x01, (byte) 0xF0, 0x06, 0x0A, 0x04, 'e', 'n', 'g', 0,
                        0x06, (byte) 0xE1, 0x02, (byte) 0xF0, 0x0A, 0x59, 0x08, 0, 0, 0, 0x10, 0, 1, 0, 1};
                for (int i = 0; i < 3 && subtitles.length() == 3; i++) {
                    pmt[27 + i] = (byte) subtitles.charAt(i);
                }
                packet(out, 0x1000, counters, 1, -1, section(0x02, java.util.Arrays.copyOf(pmt, subtitles.length() == 3 ? pmt.length : 20)));
            }
            byte[] idr = bits("01100101" + ue(0) + ue(7) + ue(0) + "0000" + ue(frame % 2) + "00" + "1");
            ByteArrayOutputStream es = new ByteArrayOutputStream();
            for (byte[] nal : new byte[][] {{0x09, (byte) 0xF0}, sps, pps, idr}) {
                es.write(new byte[] {0, 0, 0, 1}, 0, 4);
                es.write(nal, 0, nal.length);
            }
            long pts = 90_000L + frame * 90_000L / FPS;
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            pes.write(new byte[] {0, 0, 1, (byte) 0xE0, 0, (byte) (8 + es.size()), (byte) 0x80, (byte) 0x80, 5,
                    (byte) (0x21 | (pts >> 29) & 0x0E), (byte) (pts >> 22), (byte) ((pts >> 14) | 1), (byte) (pts >> 7),
                    (byte) ((pts << 1) | 1)}, 0, 14);
            pes.write(es.toByteArray(), 0, es.size());
            packet(out, 0x100, counters, 2, pts, pes.toByteArray());
            if (frame % FPS == 0) {
                byte[] ac3 = new byte[128]; // sync word, CRC, 48 kHz at 32 kbit/s, bsid 8, stereo
                System.arraycopy(new byte[] {0x0B, 0x77, 0, 0, 0, 0x40, 0x40}, 0, ac3, 0, 7);
                ByteArrayOutputStream audio = new ByteArrayOutputStream();
                audio.write(new byte[] {0, 0, 1, (byte) 0xBD, 0, (byte) (8 + ac3.length), (byte) 0x80, (byte) 0x80, 5,
                        (byte) (0x21 | (pts >> 29) & 0x0E), (byte) (pts >> 22), (byte) ((pts >> 14) | 1), (byte) (pts >> 7),
                        (byte) ((pts << 1) | 1)}, 0, 14);
                audio.write(ac3, 0, ac3.length);
                packet(out, 0x101, counters, 3, -1, audio.toByteArray());
            }
        }
        return out.toByteArray();
    }

    /** One 188-byte TS packet starting a payload; a PCR (and random access) in its adaptation field when pcr >= 0. */
    private static void packet(ByteArrayOutputStream out, int pid, int[] counters, int counter, long pcr, byte[] payload) {
        byte[] packet = new byte[188];
        java.util.Arrays.fill(packet, (byte) 0xFF);
        int fill = 184 - payload.length;
        packet[0] = 0x47;
        packet[1] = (byte) (0x40 | pid >> 8);
        packet[2] = (byte) pid;
        packet[3] = (byte) ((pcr >= 0 ? 0x30 : 0x10) | counters[counter]++ & 0x0F);
        if (pcr >= 0) {
            packet[4] = (byte) (fill - 1);
            byte[] field = {0x50, (byte) (pcr >> 25), (byte) (pcr >> 17), (byte) (pcr >> 9), (byte) (pcr >> 1),
                    (byte) (pcr << 7 | 0x7E), 0};
            System.arraycopy(field, 0, packet, 5, field.length);
            System.arraycopy(payload, 0, packet, 4 + fill, payload.length);
        } else {
            System.arraycopy(payload, 0, packet, 4, payload.length); // PSI and audio: 0xFF after the section or the PES
        }
        out.write(packet, 0, 188);
    }

    /** A PSI section (pointer field first) of program 1 / stream 1, with its CRC-32/MPEG-2. */
    private static byte[] section(int tableId, byte[] body) {
        int length = 5 + body.length + 4;
        byte[] s = new byte[4 + length];
        byte[] head = {0, (byte) tableId, (byte) (0xB0 | length >> 8), (byte) length, 0, 1, (byte) 0xC1, 0, 0};
        System.arraycopy(head, 0, s, 0, head.length);
        System.arraycopy(body, 0, s, head.length, body.length);
        int crc = 0xFFFFFFFF;
        for (int i = 1; i < s.length - 4; i++) {
            crc ^= (s[i] & 0xFF) << 24;
            for (int b = 0; b < 8; b++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        for (int i = 0; i < 4; i++) {
            s[s.length - 4 + i] = (byte) (crc >> (24 - 8 * i));
        }
        return s;
    }

    /** Exp-Golomb code of v. */
    private static String ue(int v) {
        String b = Integer.toBinaryString(v + 1);
        return "0".repeat(b.length() - 1) + b;
    }

    /** A NAL unit from its bits, with the RBSP stop bit (no byte pair of these units is 00 00). */
    private static byte[] bits(String s) {
        s += "1";
        byte[] out = new byte[(s.length() + 7) / 8];
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '1') {
                out[i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return out;
    }

    // ---- mac.php: remote activation ----

    private void mac(HttpExchange ex, Map<String, String> q) throws Exception {
        JSONObject req = new JSONObject(q);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                req.put(k, json.get(k));
            }
        }
        String mac = req.optString("macAddress").toUpperCase();
        JSONObject out = new JSONObject();
        synchronized (macQueue) {
            JSONArray jobs = macQueue.containsKey(mac) ? macQueue.get(mac) : new JSONArray();
            if (req.has("jobId")) {
                // Acknowledgement: the job leaves the queue.
                JSONArray left = new JSONArray();
                boolean found = false;
                for (JSONObject job : list(jobs)) {
                    if (job.optString("jobId").equals(req.optString("jobId"))) {
                        found = true;
                    } else {
                        left.put(job);
                    }
                }
                macQueue.put(mac, left);
                if (found) {
                    acks.add(req);
                }
                out.put("success", found);
            } else {
                out.put("success", true);
                out.put("jobs", jobs);
            }
        }
        send(ex, 200, "application/json", out.toString().replace("{base}", baseUrl()));
    }

    // ---- data ----

    private JSONObject account(String user, String pass) throws Exception {
        if (user == null || pass == null) {
            return null;
        }
        for (JSONObject a : list(array("accounts.json"))) {
            if (user.equals(a.optString("username")) && pass.equals(a.optString("password"))) {
                return a;
            }
        }
        return null;
    }

    private JSONArray array(String name) throws Exception {
        return new JSONArray(orEmpty(read(name), "[]"));
    }

    private String read(String name) throws Exception {
        File f = new File(dataDir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static String dated(String text) {
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
        // {now+N} / {now-N}: N minutes from the time of the request (UTC, yyyyMMddHHmmss).
        java.util.regex.Matcher now = java.util.regex.Pattern.compile("\\{now([+-]\\d+)\\}").matcher(text);
        StringBuffer timed = new StringBuffer();
        while (now.find()) {
            now.appendReplacement(timed, java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).plusMinutes(Long.parseLong(now.group(1)))
                    .format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        }
        now.appendTail(timed);
        return timed.toString().replace("{today}", today.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE))
                .replace("{tomorrow}", today.plusDays(1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE));
    }

    private static String orEmpty(String s, String empty) {
        return s == null ? empty : s;
    }

    private static List<JSONObject> list(JSONArray a) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private static JSONArray byCategory(JSONArray items, String categoryId) throws Exception {
        if (categoryId == null) {
            return items;
        }
        JSONArray out = new JSONArray();
        for (JSONObject o : list(items)) {
            if (categoryId.equals(o.optString("category_id"))) {
                out.put(o);
            }
        }
        return out;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (JSONObject o : list(items)) {
            if (o.optString(key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static Map<String, String> names(JSONArray categories) throws Exception {
        Map<String, String> out = new HashMap<>();
        for (JSONObject c : list(categories)) {
            out.put(c.optString("category_id"), c.optString("category_name"));
        }
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }
}
