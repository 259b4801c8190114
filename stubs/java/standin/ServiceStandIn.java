/*
 * A stand-in (small working replacement) for the photo-sharing service's private API and for the
 * third-party user-info API, for local runs and tests. Only the JDK (com.sun.net.httpserver); it binds
 * to 127.0.0.1. State comes from a seed file; changes (follow, unfollow, remove) are kept in memory
 * while it runs.
 *
 * Start: java -cp target/classes standin.ServiceStandIn <port> <seed.json> <signing-key> <access-key>
 * (port 0 picks a free one). The app is pointed at it with -Dinstagram.api.url=http://127.0.0.1:<port>/api/v1/,
 * -Dinstagram.signing.key=<signing-key>, USER_INFO_URL=http://127.0.0.1:<port>/user-info and
 * USER_ACCESS_TOKEN=<access-key>.
 *
 * Seed (JSON):
 *   { "page_size": 4,                      users per list page (default 10)
 *     "hourly_action_limit": 20,           follow/unfollow/remove actions per account per hour (default 60)
 *     "accounts": [ { "pk": "1001", "username": "alice", "full_name": "Alice", "is_private": false,
 *                     "is_verified": false, "profile_pic_url": "{base}/pic/1001.png" (optional; "{base}"
 *                     becomes http://127.0.0.1:<port>; default {base}/pic/<pk>.png),
 *                     "cookies": {"sessionid": "..", "ds_user_id": "1001", "csrftoken": "..", "mid": ".."},
 *                     "hourly_action_limit": 3 (optional, this account only),
 *                     "challenge": true (optional: users/<pk>/info/ answers challenge_required) } ],
 *     "following": { "1001": ["1002", "1003"] },    who each account follows
 *     "requested": { "1001": ["1005"] } }           pending follow requests (optional)
 * pk values are digit strings; they are sent as JSON numbers like the service does.
 *
 * Answers (API under /api/v1/):
 *   GET  users/<pk>/info/              any valid session -> 200 {"status":"ok","user":{pk, username, full_name,
 *                                      profile_pic_url, is_private, is_verified, follower_count, following_count}}
 *                                      a "challenge" account -> 400 {"status":"fail","message":"challenge_required",
 *                                      "challenge":{"url":"<base>/challenge/<pk>/"}}
 *   GET  friendships/<pk>/following/   session of <pk>; pages of page_size; later pages
 *   GET  friendships/<pk>/followers/   ?max_id=<next_max_id>&ig_sig_key_version=4&rank_token=.. ->
 *                                      {"users":[{pk, username, full_name, profile_pic_url}], "big_list":bool,
 *                                      "next_max_id":"<offset>" (only while big_list), "status":"ok"}
 *   POST friendships/create/<pk>/      form ig_sig_key_version=4&signed_body=<hex HMAC-SHA256(json)>.<json>,
 *   POST friendships/destroy/<pk>/     json {_uuid, _uid (acting account), user_id (= <pk>), _csrftoken, ..};
 *   POST friendships/remove_follower/<pk>/   session of _uid -> {"status":"ok","friendship_status":{following,
 *                                      followed_by, outgoing_request, incoming_request, is_private, blocking}}
 *                                      (following a private account leaves a request: following false,
 *                                      outgoing_request true). Bad signature or form -> 400 fail JSON.
 *   bad/missing sessionid+ds_user_id cookies -> 403 {"status":"fail","message":"login_required","logout_reason":2,
 *                                      "error_title":..,"error_body":..}
 *   too many actions in the last hour  -> 400 {"status":"fail","message":"feedback_required","spam":true,
 *                                      "feedback_title":..,"feedback_message":..}
 *   unknown pk                         -> 404 {"status":"fail","message":"User not found"}
 * User-info API:
 *   GET /user-info?username=<name>&access_key=<key> -> 200 {"status":"ok","user":{same fields as users/<pk>/info/}}
 *                                      wrong key -> 403 {"status":"fail","message":"invalid access key"};
 *                                      unknown username -> 404 {"status":"fail","message":"User not found"}
 * Also: GET /pic/<anything>.png (a small solid PNG) and GET /challenge/<pk>/ (a plain HTML page).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs a fake HTTP back end on the loopback interface, built from a parsed seed. Every request
 * goes through handle, which logs it and then runs route while holding the instance lock, so the
 * follow graph, pending requests, session map and action timestamps are read and changed by one
 * thread at a time. Follows and requests are kept as "a b" strings in insertion-ordered sets. The
 * helper side derives follower and following lists, counts and page contents from those sets.
 * Tests use the synchronized public methods to inspect or alter the same state between calls.
 */
public final class ServiceStandIn {
    public static final String API_PATH = "/api/v1/";
    public static final String USER_INFO_PATH = "/user-info";
    private static final long HOUR = 3600_000L;

    /** One account of the seed. */
    public static final class Account {
        public final String pk, username, fullName, profilePicUrl;
        public final boolean isPrivate, isVerified, challenge;
        /** The cookies a browser login holds for this account (sessionid, ds_user_id, csrftoken, mid). */
        public final Map<String, String> cookies = new LinkedHashMap<>();
        int actionLimit;

        Account(Map<String, Object> m, int defaultLimit) {
            pk = text(m.get("pk"));
            if (pk == null || !pk.matches("[0-9]+")) throw new IllegalArgumentException("seed: pk must be digits: " + pk);
            username = text(m.get("username"));
            fullName = m.containsKey("full_name") ? text(m.get("full_name")) : "";
            profilePicUrl = m.containsKey("profile_pic_url") ? text(m.get("profile_pic_url")) : "{base}/pic/" + pk + ".png";
            isPrivate = Boolean.TRUE.equals(m.get("is_private"));
            isVerified = Boolean.TRUE.equals(m.get("is_verified"));
            challenge = Boolean.TRUE.equals(m.get("challenge"));
            actionLimit = m.containsKey("hourly_action_limit") ? ((Number) m.get("hourly_action_limit")).intValue() : defaultLimit;
            Object c = m.get("cookies");
            if (c instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) c).entrySet()) cookies.put(text(e.getKey()), text(e.getValue()));
            }
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String signingKey;
    private final String accessKey;
    private final int pageSize;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** "a b": a follows b, in the order the edges were made. */
    private final LinkedHashSet<String> follows = new LinkedHashSet<>();
    /** "a b": a asked to follow private b. */
    private final LinkedHashSet<String> requests = new LinkedHashSet<>();
    /** Times of each account's accepted actions. */
    private final Map<String, List<Long>> actions = new HashMap<>();
    /** Session ids the server accepts now (a copy of the seed's; expireSession changes one). */
    private final Map<String, String> sessions = new HashMap<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<>());

    private ServiceStandIn(String seedJson, int port, String signingKey, String accessKey) throws IOException {
        this.signingKey = signingKey;
        this.accessKey = accessKey;
        @SuppressWarnings("unchecked")
        Map<String, Object> seed = (Map<String, Object>) Json.parse(seedJson);
        pageSize = seed.containsKey("page_size") ? ((Number) seed.get("page_size")).intValue() : 10;
        int limit = seed.containsKey("hourly_action_limit") ? ((Number) seed.get("hourly_action_limit")).intValue() : 60;
        for (Object o : (List<?>) seed.get("accounts")) {
            @SuppressWarnings("unchecked")
            Account a = new Account((Map<String, Object>) o, limit);
            accounts.put(a.pk, a);
            sessions.put(a.pk, a.cookies.get("sessionid"));
        }
        edges(seed.get("following"), follows);
        edges(seed.get("requested"), requests);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "service-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    private void edges(Object map, LinkedHashSet<String> into) {
        if (!(map instanceof Map)) return;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) map).entrySet()) {
            String from = text(e.getKey());
            for (Object to : (List<?>) e.getValue()) {
                if (!accounts.containsKey(from) || !accounts.containsKey(text(to))) {
                    throw new IllegalArgumentException("seed names an unknown account: " + from + " -> " + to);
                }
                into.add(from + " " + text(to));
            }
        }
    }

    /** Starts a server on port (0: a free one) with the seed's text. */
    public static ServiceStandIn start(String seedJson, int port, String signingKey, String accessKey) throws IOException {
        return new ServiceStandIn(seedJson, port, signingKey, accessKey);
    }

    public static ServiceStandIn start(InputStream seed, int port, String signingKey, String accessKey) throws IOException {
        return start(new String(seed.readAllBytes(), StandardCharsets.UTF_8), port, signingKey, accessKey);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: ServiceStandIn <port> <seed.json> <signing-key> <user-info-access-key>");
            System.exit(2);
        }
        String seed = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        ServiceStandIn s = start(seed, Integer.parseInt(args[0]), args[2], args[3]);
        System.out.println("service stand-in at " + s.apiUrl() + " ; user-info API at " + s.userInfoUrl());
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The value for instagram.api.url: baseUrl() + "/api/v1/". */
    public String apiUrl() {
        return baseUrl() + API_PATH;
    }

    /** The value for USER_INFO_URL. */
    public String userInfoUrl() {
        return baseUrl() + USER_INFO_PATH;
    }

    public synchronized Account account(String pk) {
        return accounts.get(pk);
    }

    /** The account's profile picture URL as the server sends it. */
    public String profilePicUrl(String pk) {
        return accounts.get(pk).profilePicUrl.replace("{base}", baseUrl());
    }

    public synchronized boolean follows(String a, String b) {
        return follows.contains(a + " " + b);
    }

    public synchronized boolean requested(String a, String b) {
        return requests.contains(a + " " + b);
    }

    /** Changes the graph from a test (e.g. someone unfollows between two syncs). */
    public synchronized void setFollows(String a, String b, boolean on) {
        if (on) follows.add(a + " " + b);
        else follows.remove(a + " " + b);
    }

    public synchronized List<String> followingOf(String pk) {
        return side(pk, true);
    }

    public synchronized List<String> followersOf(String pk) {
        return side(pk, false);
    }

    /** Accepted follow/unfollow/remove actions of the account in the last hour. */
    public synchronized int actionCount(String pk) {
        return recentActions(pk).size();
    }

    /** Changes the account's hourly action limit (e.g. 0: its next action gets feedback_required). */
    public synchronized void setHourlyActionLimit(String pk, int limit) {
        accounts.get(pk).actionLimit = limit;
    }

    /** From now on the account's stored sessionid is refused (403 login_required). */
    public synchronized void expireSession(String pk) {
        sessions.put(pk, "expired-" + System.nanoTime());
    }

    /** "METHOD /path?query" of every request so far. */
    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    private List<String> side(String pk, boolean following) {
        List<String> out = new ArrayList<>();
        for (String e : follows) {
            String[] ab = e.split(" ");
            if (following && ab[0].equals(pk)) out.add(ab[1]);
            if (!following && ab[1].equals(pk)) out.add(ab[0]);
        }
        return out;
    }

    private List<Long> recentActions(String pk) {
        List<Long> l = actions.computeIfAbsent(pk, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        l.removeIf(t -> t < now - HOUR);
        return l;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            requestLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                r = route(ex, new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            r = json(500, fail(String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    private Reply route(HttpExchange ex, String body) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        Map<String, String> cookies = cookies(ex.getRequestHeaders().get("Cookie"));
        if (path.equals(USER_INFO_PATH) && method.equals("GET")) return userInfoApi(query);
        if (path.startsWith("/pic/")) return new Reply(200, "image/png", png(path));
        if (path.startsWith("/challenge/")) {
            return new Reply(200, "text/html; charset=utf-8",
                    "<html><body><p>Security check (stand-in)</p></body></html>".getBytes(StandardCharsets.UTF_8));
        }
        if (!path.startsWith(API_PATH)) return json(404, fail("not found"));
        String[] p = path.substring(API_PATH.length()).split("/");
        if (p.length == 3 && p[0].equals("users") && p[2].equals("info") && method.equals("GET")) {
            return info(p[1], cookies);
        }
        if (p.length == 3 && p[0].equals("friendships") && (p[2].equals("following") || p[2].equals("followers"))
                && method.equals("GET")) {
            return list(p[1], p[2].equals("following"), query, cookies);
        }
        if (p.length == 3 && p[0].equals("friendships") && method.equals("POST")
                && (p[1].equals("create") || p[1].equals("destroy") || p[1].equals("remove_follower"))) {
            return action(p[1], p[2], form(body), cookies);
        }
        return json(404, fail("not found"));
    }

    private Reply info(String pk, Map<String, String> cookies) {
        Account a = accounts.get(pk);
        if (a == null) return json(404, fail("User not found"));
        if (sessionOwner(cookies) == null) return loginRequired();
        if (a.challenge) {
            Map<String, Object> m = fail("challenge_required");
            m.put("challenge", Map.of("url", baseUrl() + "/challenge/" + pk + "/"));
            return json(400, m);
        }
        return json(200, ok("user", user(a, true)));
    }

    private Reply userInfoApi(Map<String, String> query) {
        if (!accessKey.equals(query.get("access_key"))) return json(403, fail("invalid access key"));
        String name = query.get("username");
        for (Account a : accounts.values()) {
            if (a.username.equalsIgnoreCase(name)) return json(200, ok("user", user(a, true)));
        }
        return json(404, fail("User not found"));
    }

    private Reply list(String pk, boolean following, Map<String, String> query, Map<String, String> cookies) {
        Account a = accounts.get(pk);
        if (a == null) return json(404, fail("User not found"));
        if (!validSession(cookies, a)) return loginRequired();
        List<String> ids = side(pk, following);
        int from = 0;
        if (query.containsKey("max_id")) {
            try {
                from = Integer.parseInt(query.get("max_id"));
            } catch (NumberFormatException e) {
                return json(400, fail("invalid max_id"));
            }
        }
        from = Math.max(0, Math.min(from, ids.size()));
        int to = Math.min(from + pageSize, ids.size());
        List<Object> users = new ArrayList<>();
        for (String id : ids.subList(from, to)) users.add(user(accounts.get(id), false));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("users", users);
        m.put("big_list", to < ids.size());
        if (to < ids.size()) m.put("next_max_id", String.valueOf(to));
        m.put("page_size", pageSize);
        m.put("status", "ok");
        return json(200, m);
    }

    private Reply action(String kind, String pk, Map<String, String> form, Map<String, String> cookies) {
        String signed = form.get("signed_body");
        if (!"4".equals(form.get("ig_sig_key_version")) || signed == null || signed.indexOf('.') < 0) {
            return json(400, fail("Invalid parameters"));
        }
        String sig = signed.substring(0, signed.indexOf('.'));
        String body = signed.substring(signed.indexOf('.') + 1);
        if (!sig.equals(hmac(body))) return json(400, fail("Invalid signature"));
        Map<?, ?> params;
        try {
            params = (Map<?, ?>) Json.parse(body);
        } catch (RuntimeException e) {
            return json(400, fail("Invalid parameters"));
        }
        Account actor = accounts.get(text(params.get("_uid")));
        Account target = accounts.get(pk);
        if (actor == null || target == null) return json(404, fail("User not found"));
        if (!pk.equals(text(params.get("user_id")))) return json(400, fail("Invalid parameters"));
        if (!validSession(cookies, actor)) return loginRequired();
        List<Long> done = recentActions(actor.pk);
        if (done.size() >= actor.actionLimit) {
            Map<String, Object> m = fail("feedback_required");
            m.put("spam", true);
            m.put("feedback_title", "Try Again Later");
            m.put("feedback_message", "We limit how often you can do certain things to protect our community.");
            return json(400, m);
        }
        String ab = actor.pk + " " + pk, ba = pk + " " + actor.pk;
        if (kind.equals("create")) {
            if (!follows.contains(ab)) {
                if (target.isPrivate) requests.add(ab);
                else follows.add(ab);
            }
        } else if (kind.equals("destroy")) {
            follows.remove(ab);
            requests.remove(ab);
        } else {
            follows.remove(ba);
            requests.remove(ba);
        }
        done.add(System.currentTimeMillis());
        Map<String, Object> fs = new LinkedHashMap<>();
        fs.put("following", follows.contains(ab));
        fs.put("followed_by", follows.contains(ba));
        fs.put("blocking", false);
        fs.put("is_private", target.isPrivate);
        fs.put("incoming_request", requests.contains(ba));
        fs.put("outgoing_request", requests.contains(ab));
        return json(200, ok("friendship_status", fs));
    }

    private Map<String, Object> user(Account a, boolean full) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("pk", Long.parseLong(a.pk));
        u.put("username", a.username);
        u.put("full_name", a.fullName);
        u.put("profile_pic_url", profilePicUrl(a.pk));
        u.put("is_private", a.isPrivate);
        u.put("is_verified", a.isVerified);
        if (full) {
            u.put("follower_count", side(a.pk, false).size());
            u.put("following_count", side(a.pk, true).size());
        }
        return u;
    }

    private String sessionOwner(Map<String, String> cookies) {
        Account a = accounts.get(cookies.get("ds_user_id"));
        return a != null && validSession(cookies, a) ? a.pk : null;
    }

    private boolean validSession(Map<String, String> cookies, Account a) {
        String sid = sessions.get(a.pk);
        return sid != null && sid.equals(cookies.get("sessionid"))
                && a.cookies.getOrDefault("ds_user_id", a.pk).equals(cookies.get("ds_user_id"));
    }

    private Reply loginRequired() {
        Map<String, Object> m = fail("login_required");
        m.put("logout_reason", 2);
        m.put("error_title", "You've been logged out");
        m.put("error_body", "Please log back in.");
        return json(403, m);
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder b = new StringBuilder();
            for (byte x : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        m.put("status", "ok");
        return m;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "fail");
        m.put("message", message);
        return m;
    }

    private static Reply json(int code, Object v) {
        return new Reply(code, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static Map<String, String> cookies(List<String> headers) {
        Map<String, String> m = new HashMap<>();
        if (headers == null) return m;
        for (String h : headers) {
            for (String c : h.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) m.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }
        return m;
    }

    private static String text(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? null : String.valueOf(o);
    }

    /** A 32x32 PNG in one colour picked from the path. */
    private static byte[] png(String path) {
        int rgb = path.hashCode() & 0xffffff;
        int size = 32;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }
}
