/*
 * Stand-in for the app's remote side in JVM tests: the game server (game-backend.example and
 * staging.game-backend.example), the S3 catalogue host (media-bucket.example), the image hosts
 * (images.example, stock.tiles-cdn.example, stock.photos.example) and S3 object uploads.
 * The app reaches it through http.proxyHost/http.proxyPort, so requests carry absolute URIs;
 * other requests are routed by their Host header. All state is kept in memory.
 *
 * Settings (system properties): standin.appRes (folder with bundles.json and difficulty.json,
 * default src/main/res/raw), standin.assets (folder with episodes.plist, default
 * src/main/assets), standin.bucket (upload bucket handed out, default standin-uploads),
 * standin.challengeSeconds (challenge lifetime, default 3 days).
 */
package com.torvolia.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class StandInServer {

    private static final Set<String> GAME_HOSTS = Set.of("game-backend.example", "staging.game-backend.example");
    private static final String CATALOGUE_HOST = "media-bucket.example";
    private static final Set<String> IMAGE_HOSTS =
            Set.of("images.example", "stock.tiles-cdn.example", "stock.photos.example");
    private static final Set<String> PLIST_PATHS = Set.of("/episodes.plist", "/__test__/episodes.plist");
    private static final String OBJECT_URL = "http://" + CATALOGUE_HOST + "/";
    private static final String SHARE_URL = "http://tilegame.example/p/";
    /** The difficulty of every daily challenge: an easy board. */
    private static final int DAILY_DIFFICULTY = 30;
    /** Bulbs for places 1, 2, 3 once a challenge has expired. */
    private static final int[] PLACE_REWARDS = {3, 2, 1};

    private static final Set<String> OPEN_PATHS = Set.of("/auth/authorize_with_device_id",
            "/auth/authorize_with_facebook_mobile", "/system/add_blip", "/user/get_ranking", "/puzzle/get");
    private static final Set<String> USER_PATHS = Set.of("/auth/set_android_notif_token",
            "/user/set_progress", "/user/on_active", "/user/notify_purchase", "/user/claim_gift", "/event/inc",
            "/challenge/create", "/challenge/create_with_social_puzzle", "/challenge/activate",
            "/challenge/remove_nobody_invited_if_inactive", "/challenge/leave_challenge", "/challenge/add_me",
            "/challenge/update_score", "/challenge/get", "/challenge/all_participated",
            "/challenge/set_bulb_reward_claimed", "/social_puzzle/submit", "/social_puzzle/set_ready",
            "/social_puzzle/set_difficulty", "/social_puzzle/delete", "/social_puzzle/all",
            "/puzzle/submit", "/puzzle/set_ready", "/puzzle/solved", "/puzzle/rland");

    private static final Pattern LEVEL_IMAGE = Pattern.compile("image-(\\d+)-(169|23|34)\\.jpg");
    private static final Pattern LEVEL_THUMB = Pattern.compile("thumb512-(\\d+)\\.jpg");
    private static final Pattern BUNDLE_THUMB = Pattern.compile("(.+)-thumb\\.jpg");

    private static final class Account {
        long id;
        String scce;
        String deviceId;
        final Map<String, Object> info = new LinkedHashMap<>();
        final Set<String> completed = new LinkedHashSet<>();
    }

    private static final class Contest {
        long id;
        long ownerId;
        long expiresAt;
        String eplev;
        Photo social;
        int difficulty;
        boolean active;
        /** The day's challenge ("puzzli"), owned by no account. */
        boolean daily;
        /** Participants in joining order, each with the fields of its best score, or null. */
        final Map<Long, Map<String, Object>> entries = new LinkedHashMap<>();
        final Set<Long> claimed = new HashSet<>();
    }

    /** A social puzzle, or a photo puzzle of the /puzzle calls. */
    private static final class Photo {
        long id;
        long ownerId;
        String code;
        String origin;
        String kind;
        int difficulty;
        boolean ready;
        Long numTiles;
        Long srandKey;
    }

    private static final class StoredObject {
        byte[] data;
        String type;
        String etag;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path resDir = Paths.get(System.getProperty("standin.appRes", "src/main/res/raw"));
    private final Path assetsDir = Paths.get(System.getProperty("standin.assets", "src/main/assets"));
    private final String bucket = System.getProperty("standin.bucket", "standin-uploads");
    private final long lifetimeMillis = Long.getLong("standin.challengeSeconds", 3 * 24 * 3600L) * 1000L;
    private final SecureRandom random = new SecureRandom();

    private long nextId = 1000;
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<Long, Contest> contests = new LinkedHashMap<>();
    private final Map<Long, Photo> socialPuzzles = new LinkedHashMap<>();
    private final Map<Long, Photo> photoPuzzles = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    private final Map<String, StoredObject> objects = new HashMap<>();
    private Contest daily;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("StandInServer listening on 127.0.0.1:" + s.getPort());
    }

    // ---- read-only views for tests ----

    /** The account of a device id (id, scce, device_id, fields the client sent, completed eplevs), or null. */
    public synchronized Map<String, Object> userForDevice(String deviceId) {
        Account a = byDevice.get(deviceId);
        if (a == null) return null;
        Map<String, Object> m = map("id", a.id, "scce", a.scce, "device_id", a.deviceId);
        m.putAll(a.info);
        m.put("completed", List.copyOf(a.completed));
        return Collections.unmodifiableMap(m);
    }

    /** A challenge's state; "scores" maps user id to the fields of that player's best update_score. */
    public synchronized Map<String, Object> challenge(long id) {
        Contest c = contests.get(id);
        if (c == null) return null;
        Map<Long, Object> scores = new LinkedHashMap<>();
        c.entries.forEach((user, score) -> {
            if (score != null) scores.put(user, Collections.unmodifiableMap(new LinkedHashMap<>(score)));
        });
        return Collections.unmodifiableMap(map("id", c.id, "owner_id", c.ownerId, "eplev", c.eplev,
                "social_puzzle_id", c.social == null ? null : c.social.id, "difficulty", c.difficulty,
                "active", c.active, "expires_at_ts", c.expiresAt / 1000,
                "participants", List.copyOf(c.entries.keySet()), "scores", scores,
                "rewards_claimed", List.copyOf(c.claimed)));
    }

    /** A social puzzle as the client receives it, or null. */
    public synchronized Map<String, Object> socialPuzzle(long id) {
        Photo s = socialPuzzles.get(id);
        return s == null ? null : Collections.unmodifiableMap(socialJson(s));
    }

    /** What was posted, by kind: "event", "purchase", "blip", "progress", "solve". */
    public synchronized List<Map<String, Object>> records(String kind) {
        return List.copyOf(records.getOrDefault(kind, List.of()));
    }

    /** The bytes stored under "bucket/key", or null. */
    public synchronized byte[] storedObject(String bucketAndKey) {
        StoredObject o = objects.get(bucketAndKey);
        return o == null ? null : o.data.clone();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = hostOf(ex);
            String path = ex.getRequestURI().getPath() == null || ex.getRequestURI().getPath().isEmpty()
                    ? "/" : ex.getRequestURI().getPath();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            if (GAME_HOSTS.contains(host)) {
                handleGame(ex, path);
            } else if (method.equals("PUT")) {
                putObject(ex, host, path);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                serveFile(ex, host, path);
            } else {
                // Every method other than PUT, GET and HEAD gets 405 here. S3 also serves DELETE
                // and POST on objects.
                send(ex, 405, "text/plain", bytes("method not allowed"));
            }
        } catch (RuntimeException | IOException e) {
            send(ex, 500, "text/plain", bytes("stand-in failure: " + e));
        } finally {
            ex.close();
        }
    }

    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        if (host == null && (host = ex.getRequestHeaders().getFirst("Host")) != null) {
            int end = host.startsWith("[") ? host.indexOf(']') + 1 : host.lastIndexOf(':');
            host = end > 0 ? host.substring(0, end) : host;
        }
        return host == null ? "" : host.trim().toLowerCase(Locale.ROOT);
    }

    private void handleGame(HttpExchange ex, String path) throws IOException {
        Map<String, Object> params;
        try {
            params = readParams(ex);
        } catch (IllegalArgumentException e) {
            sendJson(ex, 400, error("bad request: " + e.getMessage()));
            return;
        }
        if (path.startsWith("/challenge/reward_schedule/")) {
            String page = rewardPage(path.substring("/challenge/reward_schedule/".length()), params);
            send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                    bytes(page != null ? page : "<!DOCTYPE html>\n<html><body><p>No such challenge for this user.</p></body></html>\n"));
        } else if (path.equals("/system/app_config")) {
            sendJson(ex, 200, appConfig());
        } else {
            Map<String, Object> reply;
            synchronized (this) {
                reply = call(path, params);
            }
            sendJson(ex, reply == null ? 404 : 200, reply == null ? error("unknown path " + path) : reply);
        }
    }

    private Account authorize(Map<String, Object> p) {
        Account a = accounts.get(longParam(p, "current_user_id"));
        return a != null && a.scce.equals(str(p, "scce")) ? a : null;
    }

    /** Answers one game-server call; null for an unknown path. Runs under the server's lock. */
    private Map<String, Object> call(String path, Map<String, Object> p) {
        boolean open = OPEN_PATHS.contains(path);
        if (!open && !USER_PATHS.contains(path)) return null;
        Account u = authorize(p);
        if (u == null && (!open || p.containsKey("current_user_id"))) return error("not authorized");
        boolean byId = path.equals("/challenge/update_score") || path.equals("/challenge/get");
        Contest c = contests.get(longParam(p, byId ? "id" : "challenge_id"));
        Photo s = socialPuzzles.get(longParam(p, "social_puzzle_id"));
        Photo x = photoPuzzles.get(longParam(p, path.equals("/puzzle/solved") ? "id" : "puzzle_id"));
        boolean ownS = s != null && u != null && s.ownerId == u.id;
        boolean ownX = x != null && u != null && x.ownerId == u.id;
        switch (path) {
            case "/auth/authorize_with_device_id": {
                if (blank(p, "device_id")) return error("device_id missing");
                Account a = accountFor(str(p, "device_id"));
                copy(p, a.info, "locale", "timezone");
                return ok("user", userRef(a));
            }
            case "/auth/authorize_with_facebook_mobile": {
                if (blank(p, "device_id") || blank(p, "token")) return error("token and device_id required");
                Account a = accountFor(str(p, "device_id"));
                a.info.put("facebook_token", str(p, "token"));
                copy(p, a.info, "expiry", "app_id");
                return ok("user", userRef(a));
            }
            case "/system/add_blip":
                return record("blip", p);
            case "/user/get_ranking":
                // Friends are matched by facebook uid, which the stand-in never learns, so the
                // list holds just the caller when one is signed in.
                if (u == null) return ok("friends", List.of());
                return ok("friends", List.of(map("id", u.id, "name", nameOf(u.id), "me", true,
                        "xp", u.completed.size(), "episode", intParam(u.info, "episode", -1),
                        "level", intParam(u.info, "level", -1), "difficulty", intParam(u.info, "difficulty", -1))));
            case "/auth/set_android_notif_token":
                if (blank(p, "token")) return error("token missing");
                u.info.put("notif_token", str(p, "token"));
                return ok();
            case "/user/set_progress":
                copy(p, u.info, "episode", "level", "eplev", "difficulty", "remaining_moves",
                        "total_puzzling_time", "puzzling_time");
                if (!blank(p, "eplev")) u.completed.add(str(p, "eplev"));
                return record("progress", p);
            case "/user/on_active":
                u.info.put("last_active_ts", System.currentTimeMillis() / 1000);
                return ok();
            case "/user/notify_purchase":
                return blank(p, "product_id") ? error("product_id missing") : record("purchase", p);
            case "/user/claim_gift":
                // Every claim is kept and refused: the stand-in never grants a gift.
                record("gift", p);
                return error("gift code not accepted");
            case "/event/inc":
                return blank(p, "name") ? error("name missing") : record("event", p);

            case "/challenge/create": {
                String eplev = str(p, "eplev");
                if (eplev == null || !eplev.matches(".+-\\d+")) return error("eplev must be <episode>-<level>");
                return ok("challenge_id", newContest(u, eplev, null, intParam(p, "difficulty", 0)).id);
            }
            case "/challenge/create_with_social_puzzle":
                if (!ownS) return error("social puzzle not found");
                return ok("challenge", challengeJson(newContest(u, null, s, intParam(p, "difficulty", s.difficulty)), u, 0));
            case "/challenge/activate":
                if (c == null || !c.entries.containsKey(u.id)) return error("challenge not found");
                c.active = true;
                return ok();
            case "/challenge/remove_nobody_invited_if_inactive": {
                if (c == null || c.ownerId != u.id) return error("challenge not found");
                boolean remove = !c.active && c.entries.keySet().equals(Set.of(u.id));
                if (remove) contests.remove(c.id);
                return ok("removed", remove);
            }
            case "/challenge/leave_challenge":
                if (c == null || !c.entries.containsKey(u.id)) return error("not in this challenge");
                c.entries.remove(u.id);
                return ok();
            case "/challenge/add_me":
                if (c == null) return error("challenge not found");
                if (expired(c)) return error("challenge expired");
                c.entries.putIfAbsent(u.id, null);
                return ok();
            case "/challenge/update_score": {
                if (c == null) return error("challenge not found");
                if (expired(c)) return error("challenge expired");
                Double time = doubleParam(p, "time");
                if (time == null || time < 0) return error("time missing or invalid");
                // The best (lowest) time counts; a slower run is answered but not kept.
                Map<String, Object> old = c.entries.get(u.id);
                if (old == null || time < doubleParam(old, "time")) c.entries.put(u.id, withoutSecret(p));
                // The client reads the reply as a puzzle answer: the challenge's picture and size.
                Map<String, Object> reply = ok("place", placeOf(ranked(c), u.id));
                String[] eplev = c.eplev == null ? null : c.eplev.split("-");
                reply.put("puzzle", map("id", c.id, "num_tiles", c.difficulty, "src", eplev == null
                        ? socialJson(c.social).get("src") : "http://images.example/" + eplev[0] + "/image-" + eplev[1] + "-169.jpg"));
                return reply;
            }
            case "/challenge/get":
                if (c == null && !blank(p, "code")) {
                    for (Contest each : contests.values()) {
                        if (each.social != null && each.social.code.equalsIgnoreCase(str(p, "code"))) c = each;
                    }
                }
                if (c == null) return error("challenge not found");
                return ok("challenge", challengeJson(c, u, intParam(p, "include_ranking_for_num_lines", 0)));
            case "/challenge/all_participated": {
                // Every signed-in user takes part in the day's challenge, listed first.
                Contest today = daily();
                if (today != null) today.entries.putIfAbsent(u.id, null);
                List<Object> list = new ArrayList<>();
                for (Contest each : contests.values()) {
                    if (each.entries.containsKey(u.id) && each != today) list.add(0, challengeJson(each, u, 0));
                }
                if (today != null) list.add(0, challengeJson(today, u, 0));
                return ok("challenges", list);
            }
            case "/challenge/set_bulb_reward_claimed":
                if (c == null || rewardFor(c, placeOf(ranked(c), u.id)) == 0 || !c.claimed.add(u.id)) {
                    return error("no reward to claim");
                }
                return ok();

            case "/social_puzzle/submit":
                if (p.containsKey("social_puzzle_id") && !ownS) return error("social puzzle not found");
                if (s == null) s = newPhoto(socialPuzzles, u);
                s.origin = p.containsKey("origin") ? str(p, "origin") : s.origin;
                s.difficulty = intParam(p, "difficulty", s.difficulty);
                return ok("social_puzzle", socialJson(s));
            case "/social_puzzle/set_ready":
                if (!ownS) return error("social puzzle not found");
                s.ready = true;
                return ok();
            case "/social_puzzle/set_difficulty": {
                int difficulty = intParam(p, "difficulty", -1);
                if (!ownS || difficulty < 0) return error("social puzzle or difficulty not valid");
                s.difficulty = difficulty;
                Contest adjust = contests.get(longParam(p, "also_adjust_challenge_id"));
                if (adjust != null && adjust.social == s && adjust.ownerId == u.id) adjust.difficulty = difficulty;
                return ok();
            }
            case "/social_puzzle/delete":
                if (!ownS) return error("social puzzle not found");
                socialPuzzles.remove(s.id);
                return ok();
            case "/social_puzzle/all": {
                List<Object> list = new ArrayList<>();
                for (Photo each : socialPuzzles.values()) {
                    if (each.ownerId == u.id) list.add(0, socialJson(each));
                }
                return ok("social_puzzles", list);
            }

            case "/puzzle/submit": {
                if (p.containsKey("puzzle_id") && !ownX) return error("puzzle not found");
                if (x == null) x = newPhoto(photoPuzzles, u);
                x.numTiles = p.containsKey("num_tiles") ? longParam(p, "num_tiles") : x.numTiles;
                x.srandKey = p.containsKey("srand_key") ? longParam(p, "srand_key") : x.srandKey;
                x.kind = p.containsKey("kind") ? str(p, "kind") : x.kind;
                return ok("puzzle", map("id", x.id, "slug", x.code, "photo_bucket_name_src", bucket,
                        "photo_bucket_name_thumb", bucket + "-thumbs", "photo_file_name", x.code + ".jpg"));
            }
            case "/puzzle/set_ready":
                if (!ownX) return error("puzzle not found");
                x.ready = true;
                return ok();
            case "/puzzle/get":
                for (Photo each : photoPuzzles.values()) {
                    if (each.ready && each.code.equals(str(p, "slug_id"))) return ok("puzzle", photoJson(each));
                }
                return error("puzzle not found");
            case "/puzzle/solved":
                return x == null ? error("puzzle not found") : record("solve", p);
            case "/puzzle/rland":
                return error("no landing recorded for this user");
            default:
                return null;
        }
    }

    // ---- state helpers ----

    private Account accountFor(String deviceId) {
        return byDevice.computeIfAbsent(deviceId, d -> {
            Account a = new Account();
            a.id = nextId++;
            a.scce = hex(randomBytes(12));
            a.deviceId = d;
            accounts.put(a.id, a);
            return a;
        });
    }

    private Contest newContest(Account owner, String eplev, Photo social, int difficulty) {
        Contest c = new Contest();
        c.id = nextId++;
        c.ownerId = owner.id;
        c.eplev = eplev;
        c.social = social;
        c.difficulty = difficulty;
        c.expiresAt = System.currentTimeMillis() + lifetimeMillis;
        c.entries.put(owner.id, null);
        contests.put(c.id, c);
        return c;
    }

    /**
     * The day's challenge, made on first use each UTC day: a catalogue level picked by the day,
     * active, ending at the day's end. Null when the catalogue has no levels.
     */
    private Contest daily() {
        long day = LocalDate.now(ZoneOffset.UTC).toEpochDay();
        long dayEnd = (day + 1) * 24 * 3600 * 1000L;
        if (daily != null && daily.expiresAt == dayEnd) return daily;
        Map<String, Integer> levelCounts = new TreeMap<>();
        readCatalogue(levelCounts, new HashSet<>());
        List<String> eplevs = new ArrayList<>();
        levelCounts.forEach((episode, count) -> {
            for (int i = 0; i < count; i++) eplevs.add(episode + "-" + i);
        });
        if (eplevs.isEmpty()) return null;
        daily = new Contest();
        daily.id = nextId++;
        daily.daily = true;
        daily.eplev = eplevs.get((int) (day % eplevs.size()));
        daily.difficulty = DAILY_DIFFICULTY;
        daily.active = true;
        daily.expiresAt = dayEnd;
        contests.put(daily.id, daily);
        return daily;
    }

    private Photo newPhoto(Map<Long, Photo> into, Account owner) {
        Photo x = new Photo();
        x.id = nextId++;
        x.ownerId = owner.id;
        String alphabet = "abcdefghijkmnpqrstuvwxyz23456789";
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 7; i++) code.append(alphabet.charAt(random.nextInt(alphabet.length())));
            x.code = code.toString();
        } while (codeTaken(x.code));
        into.put(x.id, x);
        return x;
    }

    private boolean codeTaken(String code) {
        return socialPuzzles.values().stream().anyMatch(each -> each.code.equals(code))
                || photoPuzzles.values().stream().anyMatch(each -> each.code.equals(code));
    }

    private Map<String, Object> record(String kind, Map<String, Object> p) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(Collections.unmodifiableMap(withoutSecret(p)));
        return ok();
    }

    private boolean expired(Contest c) {
        return System.currentTimeMillis() >= c.expiresAt;
    }

    private int rewardFor(Contest c, int place) {
        return expired(c) && place >= 1 && place <= PLACE_REWARDS.length ? PLACE_REWARDS[place - 1] : 0;
    }

    /** Finished participants, fastest first; equal times keep the joining order. */
    private static List<Map.Entry<Long, Map<String, Object>>> ranked(Contest c) {
        List<Map.Entry<Long, Map<String, Object>>> list = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> e : c.entries.entrySet()) {
            if (e.getValue() != null) list.add(e);
        }
        list.sort((a, b) -> Double.compare(doubleParam(a.getValue(), "time"), doubleParam(b.getValue(), "time")));
        return list;
    }

    private static int placeOf(List<Map.Entry<Long, Map<String, Object>>> ranked, long userId) {
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getKey() == userId) return i + 1;
        }
        return -1;
    }

    // ---- JSON shapes the client parses ----

    private Map<String, Object> challengeJson(Contest c, Account viewer, int lines) {
        List<Map.Entry<Long, Map<String, Object>>> ranked = ranked(c);
        int place = placeOf(ranked, viewer.id);
        Map<String, Object> j = map("id", c.id, "kind", c.daily ? "puzzli" : c.social == null ? "level" : "social",
                "difficulty", c.difficulty, "active", c.active, "expired", expired(c),
                "expires_at_ts", c.expiresAt / 1000, "num_participants", c.entries.size());
        if (!c.daily) j.put("user", playerJson(accounts.get(c.ownerId), c.ownerId == viewer.id));
        if (c.eplev != null) j.put("eplev", c.eplev);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> e : ranked) {
            rows.add(map("user_id", e.getKey(), "user_name", nameOf(e.getKey()), "place", rows.size() + 1,
                    "time", doubleParam(e.getValue(), "time")));
        }
        if (!rows.isEmpty()) {
            j.put("best_time", rows.get(0).get("time"));
            j.put("best_user_name", rows.get(0).get("user_name"));
        }
        j.put("place", place);
        if (place > 0) j.put("my_time", rows.get(place - 1).get("time"));
        j.put("bulb_reward_for_me", rewardFor(c, place));
        j.put("bulb_reward_claimed", c.claimed.contains(viewer.id));
        if (c.social != null) j.put("social_puzzle", socialJson(c.social));
        // With a line limit the top rows are kept, and a caller ranked below the limit takes
        // the last line.
        if (lines > 0 && rows.size() > lines) {
            Map<String, Object> mine = place > lines ? rows.get(place - 1) : null;
            rows = new ArrayList<>(rows.subList(0, lines));
            if (mine != null) rows.set(lines - 1, mine);
        }
        j.put("challenge_results_compact", rows);
        return j;
    }

    private static Map<String, Object> playerJson(Account a, boolean me) {
        return map("id", a.id, "name", nameOf(a.id), "me", me);
    }

    private static String nameOf(long userId) {
        return "Player-" + userId;
    }

    private Map<String, Object> socialJson(Photo s) {
        String src = "social/" + s.code + ".jpg";
        String thumb = "social/" + s.code + "-thumb.jpg";
        return map("id", s.id, "user_id", s.ownerId, "user_name", nameOf(s.ownerId), "ready", s.ready,
                "origin", s.origin == null ? "" : s.origin, "code", s.code, "difficulty", s.difficulty,
                "src", OBJECT_URL + bucket + "/" + src, "thumb", OBJECT_URL + bucket + "/" + thumb,
                "url", SHARE_URL + s.code, "bucket_name", bucket, "bucket_path_src", src, "bucket_path_thumb", thumb);
    }

    private Map<String, Object> photoJson(Photo x) {
        Map<String, Object> j = map("id", x.id, "slug", x.code, "src", OBJECT_URL + bucket + "/" + x.code + ".jpg",
                "num_tiles", x.numTiles == null ? 0 : x.numTiles);
        if (x.numTiles != null && x.srandKey != null) {
            j.put("options", map("complexity", x.numTiles, "srand_key", x.srandKey));
        }
        return j;
    }

    /** The reward schedule page of a challenge, or null when the caller or challenge is unknown. */
    private synchronized String rewardPage(String idText, Map<String, Object> p) {
        Account u = authorize(p);
        Contest c = idText.matches("\\d{1,18}") ? contests.get(Long.parseLong(idText)) : null;
        if (u == null || c == null) return null;
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">");
        List<Map.Entry<Long, Map<String, Object>>> ranked = ranked(c);
        int place = placeOf(ranked, u.id);
        html.append("<title>Challenge ").append(c.id).append(" rewards</title></head><body>\n");
        html.append("<h1>Challenge ").append(c.id).append("</h1>\n<p>")
                .append(c.social != null ? "Photo puzzle " + escape(c.social.code) : "Puzzle " + escape(c.eplev))
                .append(", difficulty ").append(c.difficulty).append(", ").append(c.entries.size())
                .append(" participant(s), ").append(expired(c) ? "ended " : "ends ")
                .append(Instant.ofEpochMilli(c.expiresAt)).append("</p>\n<table><tr><th>Place</th><th>Bulbs</th></tr>\n");
        for (int i = 0; i < PLACE_REWARDS.length; i++) {
            html.append("<tr><td>").append(i + 1).append("</td><td>").append(PLACE_REWARDS[i]).append("</td></tr>\n");
        }
        html.append("</table>\n<ol>\n");
        for (Map.Entry<Long, Map<String, Object>> e : ranked) {
            html.append("<li>").append(nameOf(e.getKey())).append(": ")
                    .append(doubleParam(e.getValue(), "time")).append(" s</li>\n");
        }
        return html.append("</ol>\n<p>Your place: ").append(place > 0 ? String.valueOf(place) : "none")
                .append(", your bulbs: ").append(rewardFor(c, place)).append("</p>\n</body></html>\n").toString();
    }

    private Map<String, Object> appConfig() {
        // Scalar settings mirror the app's built-in defaults, but banner ads are on (the ad
        // stand-in never loads one); difficulties and bundles are read from the app's res/raw
        // files on every request.
        return map("status", "ok", "which_ad", "admob", "autostart_initial_puzzle", false,
                "ranking_between_episodes", false, "pause_before_text_shows_on_puzzle_complete", 2,
                "unlock_mode", "timer", "show_interstitial", false, "minimum_time_between_two_interstitials", 180,
                "purchase_all_enabled", true, "starting_help_packs", 5, "unlock_episode_timer_array", List.of(60),
                "difficulty_map", readJsonArray(resDir.resolve("difficulty.json")),
                "bundles", readJsonArray(resDir.resolve("bundles.json")));
    }

    // ---- catalogue, images and uploaded objects ----

    private void serveFile(HttpExchange ex, String host, String path) throws IOException {
        Path plist = assetsDir.resolve("episodes.plist");
        if (host.equals(CATALOGUE_HOST) && PLIST_PATHS.contains(path)) {
            boolean present = Files.isRegularFile(plist);
            send(ex, present ? 200 : 404, present ? "application/x-plist" : "text/plain",
                    present ? Files.readAllBytes(plist) : bytes("no episodes.plist"));
            return;
        }
        // A path-style address with a bucket but no key gives null and so a 404 here. S3 would
        // list that bucket's objects instead.
        String name = objectName(host, path);
        StoredObject o;
        synchronized (this) {
            o = objects.get(name);
        }
        byte[] image = o == null && IMAGE_HOSTS.contains(host) ? placeholderFor(path) : null;
        // Any Range header is ignored and the whole object comes back with 200. S3 answers a range
        // request with 206 and just those bytes.
        if (o != null) {
            ex.getResponseHeaders().set("ETag", o.etag);
            send(ex, 200, o.type, o.data);
        } else if (image != null) {
            send(ex, 200, "image/jpeg", image);
        } else {
            // S3's NoSuchKey error body also carries Message, RequestId and HostId elements; this
            // one has only Code and Key.
            send(ex, 404, "application/xml", bytes("<Error><Code>NoSuchKey</Code><Key>" + escape(path) + "</Key></Error>"));
        }
    }

    /** A placeholder for a catalogue image path, or null when the episode, level or bundle is unknown. */
    private byte[] placeholderFor(String path) throws IOException {
        String[] parts = path.substring(1).split("/");
        if (parts.length != 2) return null;
        Map<String, Integer> levelCounts = new HashMap<>();
        Set<String> bundleIds = new HashSet<>();
        readCatalogue(levelCounts, bundleIds);
        Matcher m = BUNDLE_THUMB.matcher(parts[1]);
        if (parts[0].equals("bundles") && m.matches()) {
            return bundleIds.contains(m.group(1)) ? placeholder(path, 256, 256) : null;
        }
        Integer levels = levelCounts.get(parts[0]);
        if (levels == null) return null;
        if (parts[1].equals("thumb512.jpg")) return placeholder(path, 256, 256);
        m = LEVEL_THUMB.matcher(parts[1]);
        if (m.matches()) return Integer.parseInt(m.group(1)) < levels ? placeholder(path, 256, 256) : null;
        m = LEVEL_IMAGE.matcher(parts[1]);
        if (!m.matches() || Integer.parseInt(m.group(1)) >= levels) return null;
        return placeholder(path, m.group(2).equals("169") ? 640 : m.group(2).equals("23") ? 540 : 480, 360);
    }

    /** A solid disc on a contrasting ground; the colours follow the path, so images differ. */
    private static byte[] placeholder(String seed, int width, int height) throws IOException {
        float hue = (seed.hashCode() & 0xffff) / 65536f;
        int ground = Color.HSBtoRGB(hue, 0.35f, 0.95f);
        int shape = Color.HSBtoRGB(hue + 0.5f, 0.8f, 0.45f);
        double r = Math.min(width, height) * 0.3;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double dx = x - width / 2.0;
                double dy = y - height / 2.0;
                img.setRGB(x, y, dx * dx + dy * dy <= r * r ? shape : ground);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Episode ids with their level counts from episodes.plist; bundle ids from bundles.json and the plist. */
    private void readCatalogue(Map<String, Integer> levelCounts, Set<String> bundleIds) {
        for (Object b : readJsonArray(resDir.resolve("bundles.json"))) {
            if (b instanceof Map && ((Map<?, ?>) b).get("bundle_id") != null) {
                bundleIds.add(String.valueOf(((Map<?, ?>) b).get("bundle_id")));
            }
        }
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = f.newDocumentBuilder().parse(assetsDir.resolve("episodes.plist").toFile());
            XPath xp = XPathFactory.newInstance().newXPath();
            NodeList episodes = (NodeList) xp.evaluate("/plist/array/dict", doc, XPathConstants.NODESET);
            for (int i = 0; i < episodes.getLength(); i++) {
                String id = xp.evaluate("key[.='episode_id']/following-sibling::*[1]", episodes.item(i)).trim();
                Number levels = (Number) xp.evaluate("count(key[.='levels']/following-sibling::*[1]/dict)",
                        episodes.item(i), XPathConstants.NUMBER);
                if (!id.isEmpty()) levelCounts.put(id, levels.intValue());
                NodeList bundles = (NodeList) xp.evaluate("key[.='bundle_ids']/following-sibling::*[1]/string",
                        episodes.item(i), XPathConstants.NODESET);
                for (int k = 0; k < bundles.getLength(); k++) bundleIds.add(bundles.item(k).getTextContent().trim());
            }
        } catch (Exception e) {
            // No readable plist: no episodes.
        }
    }

    /**
     * Unlike S3, no request signature or credentials are checked. An x-amz-content-sha256 digest
     * is never compared with the body. Only a Content-MD5, when sent, is verified, giving
     * BadDigest on a mismatch as S3 does.
     */
    private void putObject(HttpExchange ex, String host, String path) throws IOException {
        String name = objectName(host, path);
        byte[] body = ex.getRequestBody().readAllBytes();
        Headers h = ex.getRequestHeaders();
        String sha = h.getFirst("x-amz-content-sha256");
        String encoding = h.getFirst("Content-Encoding");
        if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
            // Chunk signatures are dropped without being verified, where S3 checks each one
            // against the request's signing key.
            body = decodeAwsChunked(body);
        }
        byte[] digest = md5(body);
        String sentMd5 = h.getFirst("Content-MD5");
        if (name == null || (sentMd5 != null && !Arrays.equals(Base64.getMimeDecoder().decode(sentMd5), digest))) {
            send(ex, 400, "application/xml", bytes("<Error><Code>" + (name == null ? "InvalidURI" : "BadDigest") + "</Code></Error>"));
            return;
        }
        StoredObject o = new StoredObject();
        o.data = body;
        // With no Content-Type the object is stored as application/octet-stream, where S3 uses
        // binary/octet-stream.
        o.type = h.getFirst("Content-Type") == null ? "application/octet-stream" : h.getFirst("Content-Type");
        o.etag = "\"" + hex(digest) + "\"";
        synchronized (this) {
            objects.put(name, o);
        }
        ex.getResponseHeaders().set("ETag", o.etag);
        send(ex, 200, null, new byte[0]);
    }

    /** "bucket/key" for a path-style or virtual-host-style address, or null. */
    private static String objectName(String host, String path) {
        String key = path.startsWith("/") ? path.substring(1) : path;
        boolean virtual = host.indexOf('.') > 0 && !host.matches("[0-9.]+") && !host.equals(CATALOGUE_HOST)
                && !IMAGE_HOSTS.contains(host) && !GAME_HOSTS.contains(host);
        if (virtual) {
            // bucket.s3-region.amazonaws.com, bucket.localhost, bucket.media-bucket.example, bucket.any.host
            int s3 = host.indexOf(".s3");
            String bucketName = s3 > 0 ? host.substring(0, s3)
                    : host.endsWith(".localhost") ? host.substring(0, host.length() - ".localhost".length())
                    : host.endsWith("." + CATALOGUE_HOST) ? host.substring(0, host.length() - CATALOGUE_HOST.length() - 1)
                    : host.substring(0, host.indexOf('.'));
            return key.isEmpty() ? null : bucketName + "/" + key;
        }
        int slash = key.indexOf('/');
        return slash > 0 && slash < key.length() - 1 ? key : null;
    }

    /** Strips aws-chunked framing: "hex-size;chunk-signature=...\r\n" data "\r\n", ending with size 0. */
    private static byte[] decodeAwsChunked(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < in.length) {
            int eol = pos;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String header = new String(in, pos, eol - pos, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";", 2)[0].trim(), 16);
            pos = eol + 2;
            if (size == 0 || pos + size > in.length) break;
            out.write(in, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    // ---- plumbing ----

    private static Map<String, Object> readParams(HttpExchange ex) throws IOException {
        Map<String, Object> p = new LinkedHashMap<>();
        Json.parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json") || body.startsWith("{")) {
            Object v = body.isEmpty() ? Map.of() : Json.parse(body);
            if (!(v instanceof Map)) throw new IllegalArgumentException("body is not a JSON object");
            ((Map<?, ?>) v).forEach((k, val) -> p.put(String.valueOf(k), val));
        } else {
            Json.parseForm(body, p);
        }
        return p;
    }

    private static List<?> readJsonArray(Path file) {
        try {
            Object v = Json.parse(Files.readString(file, StandardCharsets.UTF_8));
            return v instanceof List ? (List<?>) v : List.of();
        } catch (IOException | IllegalArgumentException e) {
            return List.of();
        }
    }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? null : v.toString();
    }

    private static boolean blank(Map<String, Object> p, String key) {
        return str(p, key) == null || str(p, key).trim().isEmpty();
    }

    private static Double doubleParam(Map<String, Object> p, String key) {
        try {
            return str(p, key) == null ? null : Double.valueOf(str(p, key).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long longParam(Map<String, Object> p, String key) {
        Double d = doubleParam(p, key);
        return d == null || d != Math.rint(d) ? null : Long.valueOf(d.longValue());
    }

    private static int intParam(Map<String, Object> p, String key, int fallback) {
        Long v = longParam(p, key);
        return v == null ? fallback : v.intValue();
    }

    private static void copy(Map<String, Object> from, Map<String, Object> to, String... keys) {
        for (String key : keys) {
            if (from.containsKey(key)) to.put(key, from.get(key));
        }
    }

    private static Map<String, Object> withoutSecret(Map<String, Object> p) {
        Map<String, Object> copy = new LinkedHashMap<>(p);
        copy.remove("scce");
        return copy;
    }

    /** An ordered, mutable map from alternating keys and values. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> userRef(Account a) {
        return map("id", a.id, "scce", a.scce);
    }

    private static Map<String, Object> ok() {
        return map("status", "ok");
    }

    private static Map<String, Object> ok(String key, Object value) {
        return map("status", "ok", key, value);
    }

    private static Map<String, Object> error(String message) {
        return map("status", "error", "error", message);
    }

    private static void sendJson(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", bytes(Json.write(body)));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
