// Stand-in for the app's API server: an in-memory HTTP server on localhost (JDK only) answering the client's API,
// plus the HTTPS photo-upload store on port 443. Start: java stubserver.ApiServer [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {
    /**
     * The notification settings a user may change through PUT /users/<id>/settings; userJson
     * reports each of them and reads a key never set as true.
     */
    private static final String[] SETTINGS = {"m_follow_me", "m_f_tag_me", "m_social_join", "m_f_nearby",
            "m_my_s_comments", "m_my_s_photos", "m_gof_nearby", "m_my_s_likes"};
    private static final String TMP = System.getProperty("java.io.tmpdir");
    /** Photos stored by the upload store, one file per form key; shared by every instance and class loader. */
    private static final File UPLOADS = new File(TMP, "stubserver-uploads");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    /**
     * Page size used when a request sends no per_page.
     */
    private static final int PAGE = 5;
    /**
     * The single HTTPS upload store of this JVM. It stays null when port 443 could not be bound,
     * and uploads then go to whatever server already holds that port.
     */
    private static HttpsServer uploadStore;

    private final HttpServer server;
    /**
     * Tables by name. In each list a row's id is its 1-based position; rows are only ever
     * appended, and removal is a deleted flag, so ids stay valid.
     */
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    /**
     * Bearer access tokens handed out by token(), mapped to user ids; they are held in memory
     * only, so a restarted server knows none of them.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /**
     * Tokens from the Twitter xAuth exchange, mapped to user ids; credentials() turns one back
     * into a twitter_username.
     */
    private final Map<String, Integer> twitterTokens = new HashMap<>();
    /**
     * The latest change stamp in ms, kept at whole seconds because If-Modified-Since dates carry
     * no milliseconds; a stamp with milliseconds could never equal a date the client sends back.
     */
    private long clock = System.currentTimeMillis() / 1000 * 1000;
    /**
     * False while the constructor seeds the tables, so that tick() returns the same stamp for
     * every seed row.
     */
    private boolean ready;
    // the request being served (requests are served one at a time)
    private String path, query, base, location;
    private Map<String, String> q;
    private JSONObject me;
    /**
     * The If-Modified-Since time of the current request in ms, or null when the date is missing or
     * unreadable; it turns list endpoints into syncs.
     */
    private Long since;
    /**
     * Status of a normal answer; handlers change it to 201 or 302, while a Fail carries its own
     * code.
     */
    private int status;
    private String contentType;
    /**
     * The request body after any gunzip; avatar uploads and the address book read it directly.
     */
    private byte[] rawBody;

    /** A failed request: answered with this status and a {"title","message"} body. */
    private static class Fail extends RuntimeException {
        final int code;
        final String title;

        Fail(int code, String title, String message) {
            super(message);
            this.code = code;
            this.title = title;
        }
    }

    /**
     * Seeds the tables from data.json, then opens the port. Every table is created first, empty
     * ones included, so a lookup never meets a missing list. Plain rows go in file order so that
     * their ids are their positions. Follows, stories and comments go through the same helpers
     * requests use, so they also stamp rows and create their notifications.
     */
    private ApiServer(int port) throws Exception {
        JSONObject data = new JSONObject(new String(readData(), StandardCharsets.UTF_8));
        for (String t : new String[]{"users", "categories", "highlight_types", "guide_groups", "guides", "spots", "lists", "pins",
                "highlights", "stories", "follows", "blocks", "comments", "photos", "likes", "notifications"}) {
            db.put(t, new ArrayList<>());
        }
        // Ids come from position, so these arrays must list rows in id order with no gaps.
        for (String t : new String[]{"users", "categories", "highlight_types", "guide_groups", "guides", "spots", "lists", "pins", "highlights"}) {
            JSONArray rows = data.getJSONArray(t);
            for (int i = 0; i < rows.length(); i++) add(t, rows.getJSONObject(i));
        }
        // Every user starts with an empty settings map, which userJson reads as everything on.
        for (JSONObject u : t("users")) u.put("settings", new JSONObject());
        // Highlights sort by updated, so it starts out equal to created.
        for (JSONObject h : t("highlights")) h.put("updated", h.getLong("created"));
        JSONArray follows = data.getJSONArray("follows");
        for (int i = 0; i < follows.length(); i++) {
            // Each follow is [from id, to id, state]; a pending one also notifies its target, as a
            // live follow request would.
            JSONArray f = follows.getJSONArray(i);
            JSONObject from = row("users", f.getInt(0)), to = row("users", f.getInt(1));
            relate(from, to, f.getString(2));
            if ("pending".equals(f.getString(2))) notify(to, "following", from, null, o("follow_type", "follow_requested"));
        }
        JSONArray stories = data.getJSONArray("stories");
        for (int i = 0; i < stories.length(); i++) {
            JSONObject s = stories.getJSONObject(i);
            // Backdated by hours_ago: 2 gives now minus 7,200,000 ms. The story and its comments
            // take this time.
            long at = System.currentTimeMillis() - s.getLong("hours_ago") * 3600000;
            List<Integer> users = ints(s.getJSONArray("users"));
            // The first listed user creates the story; the others are tagged, which notifies them.
            JSONObject st = createStory(row("spots", s.getInt("spot")), row("users", users.get(0)), users.subList(1, users.size()));
            JSONArray cs = s.getJSONArray("comments");
            for (int c = 0; c < cs.length(); c++) comment(st, row("users", cs.getJSONArray(c).getInt(0)), cs.getJSONArray(c).getString(1)).put("created", at);
            // Set after the comments because comment() touched the story with the current time.
            st.put("created", at).put("updated", at);
        }
        // From here on tick() moves the clock, so every later change gets a stamp after the seed
        // data's.
        ready = true;
        // Bound to the loopback address only; port 0 lets the system choose, and url() reports the
        // port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path goes to handle, which serves one request at a time on this instance.
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh data on the given port of localhost (0 = any free port), and the upload store once per JVM. */
    public static ApiServer start(int port) throws Exception {
        // Started first, so the uploads folder exists before any request can need it.
        startUploadStore();
        return new ApiServer(port);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        // Listens on 8080 when no argument is given, and prints the base url to use.
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    /**
     * Reads data.json from beside this class on the classpath; failing that, from the
     * stubserver.data system property or the relative default path, which depends on the working
     * directory.
     */
    private static byte[] readData() throws Exception {
        try (InputStream in = ApiServer.class.getResourceAsStream("data.json")) {
            if (in != null) return in.readAllBytes();
        }
        return Files.readAllBytes(new File(System.getProperty("stubserver.data", "stubs/stubserver/data.json")).toPath());
    }

    // ---- the HTTPS upload store on port 443 ----

    private static synchronized void startUploadStore() throws Exception {
        // Runs once per JVM, guarded by the lock and by uploadStore. It makes a localhost key pair
        // with the JDK's keytool when either PKCS12 file is missing. It points this JVM's default
        // trust store at a store holding only that certificate, so local HTTPS clients accept it,
        // and serves store() on loopback port 443.
        if (uploadStore != null) return;
        UPLOADS.mkdirs();
        File keys = new File(TMP, "stubserver-localhost.p12"), trust = new File(TMP, "stubserver-trust.p12");
        char[] pass = "changeit".toCharArray();
        if (!keys.exists() || !trust.exists()) {
            // Generated under a random name and renamed into place last, so the fixed file names
            // appear only once both files are written.
            File k = new File(TMP, "stubserver-" + UUID.randomUUID() + ".p12");
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "localhost",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", k.getPath(),
                    "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // A failing keytool stops start() with an exception before any port is opened.
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
            KeyStore t = KeyStore.getInstance("PKCS12");
            t.load(null, null);
            // The trust store receives only the certificate from the generated pair, never its
            // private key.
            t.setCertificateEntry("localhost", keyStore(k, pass).getCertificate("localhost"));
            File tt = new File(k.getPath() + ".trust");
            try (FileOutputStream out = new FileOutputStream(tt)) {
                t.store(out, pass);
            }
            tt.renameTo(trust);
            k.renameTo(keys);
        }
        // These properties are JVM-wide and are read when the default SSL context is first built,
        // so they must be set before any HTTPS client here runs.
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(keys, pass), pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        // The server presents the generated key; the null trust managers and random source take
        // the provider defaults.
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", ApiServer::store);
            s.start();
            uploadStore = s;
        } catch (BindException e) {
            // an earlier server (another class loader or process) holds it; it stores into the same folder
            System.err.println("stubserver: can't listen on 443 (" + e.getMessage() + "); uploads go to the store holding it");
        }
    }

    private static KeyStore keyStore(File f, char[] pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) {
            ks.load(in, pass);
        }
        return ks;
    }

    /** Takes a form POST as the client sends it: the "key" part names the object, the file part is the photo. */
    private static void store(HttpExchange x) throws java.io.IOException {
        Map<String, byte[]> parts = parts(x.getRequestHeaders().getFirst("Content-Type"), x.getRequestBody().readAllBytes());
        // A request without a key part gets "", which fails the pattern below.
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8).trim() : "";
        int code = 200;
        String body = "<PostResponse><Key>" + key + "</Key></PostResponse>";
        // The key must be made of word characters, dots or dashes, and a file part must be
        // present; otherwise the answer is 400 with an XML error and nothing is written.
        if (!key.matches("[\\w.-]+") || !parts.containsKey("*")) {
            code = 400;
            body = "<Error><Message>key and file parts are required</Message></Error>";
        } else {
            // A second upload under the same key overwrites the first.
            Files.write(new File(UPLOADS, key).toPath(), parts.get("*"));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/xml");
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    /** The parts of a multipart/form-data body by name; the file part (named "file" or carrying a filename) under "*". */
    private static Map<String, byte[]> parts(String contentType, byte[] body) {
        Map<String, byte[]> m = new HashMap<>();
        // Takes the boundary from Content-Type, quoted or not; without one the map is empty. The
        // body is decoded as ISO-8859-1, which maps each byte to one char and back, so the bytes
        // of a binary file come out unchanged.
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return m;
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote("--" + b.group(1)))) {
            // Part headers end at the first blank line; a piece without one, such as the preamble
            // or the closing "--", has no name and is skipped.
            int h = part.indexOf("\r\n\r\n");
            // The lookbehind keeps filename= from being taken as the part's name.
            Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            // Drops the CRLF that comes before the next boundary.
            String value = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            boolean file = n.group(1).equals("file") || part.substring(0, h).contains("filename=");
            // A later part with the same name replaces the earlier one, so of two file parts only
            // the last is kept.
            m.put(file ? "*" : n.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return m;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange x) throws java.io.IOException {
        // Serves one request at a time: serve() fills the per-request fields inside the lock, and
        // only sending the response happens outside it. A byte[] result goes out as an image or as
        // plain text, chosen by path, and anything else goes out as JSON. A Fail gives its code
        // with a title and message body, a 304 gives no body, and any other exception a 500.
        int code;
        byte[] out;
        String loc, type = "application/json; charset=utf-8";
        synchronized (this) {
            try {
                Object r = serve(x);
                code = status;
                if (r instanceof byte[]) {
                    out = (byte[]) r;
                    // Bytes under /images/ are generated PNGs and bytes under /uploads/ are stored
                    // JPEGs; other bytes, such as the xAuth reply, go out as plain text.
                    type = path.startsWith("/images/") ? "image/png" : path.startsWith("/uploads/") ? "image/jpeg" : "text/plain";
                } else {
                    out = r.toString().getBytes(StandardCharsets.UTF_8);
                }
            } catch (Fail f) {
                code = f.code;
                // A 304 must have no body, so out stays null.
                out = code == 304 ? null : o("title", f.title, "message", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                out = o("title", "Server error", "message", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
            }
            // Every answer, errors included, carries the latest change stamp as Last-Modified; a
            // client that sends it back as If-Modified-Since gets 304 until some row is stamped
            // later.
            x.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    ZonedDateTime.ofInstant(Instant.ofEpochMilli(clock), ZoneOffset.UTC)));
            // Copied while still locked, because the next request resets location.
            loc = location;
        }
        if (loc != null) x.getResponseHeaders().set("Location", loc);
        if (out != null) x.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows.
        x.sendResponseHeaders(code, out == null ? -1 : out.length);
        if (out != null) x.getResponseBody().write(out);
        x.close();
    }

    /**
     * Resets the per-request fields, then fills q from the query and any urlencoded body. It looks
     * up the user of the Bearer token and the If-Modified-Since time, then routes on the first
     * path segment.
     */
    private Object serve(HttpExchange x) throws Exception {
        // The raw path keeps percent escapes, so a %2F inside a segment does not split it.
        path = x.getRequestURI().getRawPath();
        query = x.getRequestURI().getRawQuery();
        // Base of the absolute image and upload urls, taken from the Host the client used, so
        // those urls lead back to this server.
        base = "http://" + x.getRequestHeaders().getFirst("Host");
        location = null;
        status = 200;
        q = new LinkedHashMap<>();
        // Query values go in first, and form() keeps the first value of a key, so a query
        // parameter wins over the same one in the body.
        form(query);
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = x.getRequestBody().readAllBytes();
        // A body that starts with the gzip magic bytes 0x1f 0x8b is inflated, whatever the headers
        // say.
        if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        if (ct.contains("x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8));
        contentType = ct;
        rawBody = body;
        String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
        // A missing or unknown token leaves me null; need() then answers 401 wherever a login is
        // required.
        Integer uid = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
        me = uid == null ? null : row("users", uid);
        String ims = x.getRequestHeaders().getFirst("If-Modified-Since");
        since = null;
        try {
            // Parsed in RFC 1123 form, the form in which HTTP dates are sent.
            if (ims != null) since = ZonedDateTime.parse(ims, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (Exception ignored) {
            // an unreadable date asks for everything
        }
        String m = x.getRequestMethod();
        // For example, /users/1/pins splits into [users, 1, pins], and p[0] picks the handler.
        String[] p = path.substring(1).split("/");
        // Likes are matched before the switch, so /stories/3/like reaches like() and not
        // stories().
        if (p.length == 3 && p[2].equals("like") && Arrays.asList("spots", "stories", "lists", "highlights", "photos").contains(p[0])) {
            return like(m, p);
        }
        switch (p[0]) {
            case "images": return png(p[1]);
            case "uploads": return upload(p[1]);
            case "api": return token();
            case "oauth": return xAuth(auth);
            case "users": return users(m, p);
            case "guides": return guides(p);
            case "spots": return spots(m, p);
            case "highlights": return highlights(m, p);
            case "lists": return lists(m, p);
            case "stories": return stories(m, p);
            case "photos": return photos(m, p);
            case "photo_upload_form": return uploadForm();
            case "search": return search();
            case "inviters": return inviters(p);
            case "friendships": return friendshipRequest();
            case "send_invites": return sendInvites();
            default:
                // Any <provider>_client_oauth_authorize page, such as
                // foursquare_client_oauth_authorize.
                if (p[0].endsWith("_client_oauth_authorize")) return authorize(p[0]);
                throw notFound();
        }
    }

    /** A provider's sign-in page (the Foursquare screen opens it): taken as granted, back to redirect_url with a token. */
    private JSONObject authorize(String page) {
        String r = required("redirect_url");
        // The token is the text before the first underscore plus a UUID, as in
        // "foursquare-<uuid>"; it is joined with & when redirect_url already has a query.
        location = r + (r.contains("?") ? "&" : "?") + "access_token=" + page.substring(0, page.indexOf('_')) + "-" + UUID.randomUUID();
        status = 302;
        return new JSONObject();
    }

    /**
     * Adds decoded key=value pairs to q; a key already present keeps its first value, and a key
     * without = gets an empty value.
     */
    private void form(String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8");
            if (!q.containsKey(k)) q.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }

    private String param(String k) {
        String v = q.get(k);
        // An empty value counts as absent in every check built on param.
        return v == null || v.isEmpty() ? null : v;
    }

    private String required(String k) {
        String v = param(k);
        if (v == null) throw new Fail(422, "Missing field", k + " is required");
        return v;
    }

    /**
     * A missing number is 422 Missing field; a malformed one is 422 Invalid field.
     */
    private double num(String k) {
        try {
            return Double.parseDouble(required(k));
        } catch (NumberFormatException e) {
            throw new Fail(422, "Invalid field", k + " must be a number");
        }
    }

    private JSONObject need() {
        if (me == null) throw new Fail(401, "Not logged in", "Log in to do this");
        return me;
    }

    private JSONObject self(JSONObject u) {
        // Compared by identity, which works because each user is one object held in db.
        if (need() != u) throw new Fail(403, "Forbidden", "This belongs to another user");
        return u;
    }

    private Fail notFound() {
        return new Fail(404, "Not found", "Nothing at " + path);
    }

    private void only(String method, String... allowed) {
        if (!Arrays.asList(allowed).contains(method)) throw new Fail(405, "Not allowed", method + " is not allowed on " + path);
    }

    // ---- data helpers ----

    /** The next change stamp: whole seconds, each later than the last (seed data shares one). */
    private long tick() {
        // Takes the later of two values: the last stamp plus one second, and the next whole second
        // after now. At 12.4 s with a last stamp of 13 s it gives 14 s. So two changes within one
        // second still differ, and every new stamp comes after any Last-Modified already sent.
        return !ready ? clock : (clock = Math.max(clock + 1000, (System.currentTimeMillis() / 1000 + 1) * 1000));
    }

    private List<JSONObject> t(String table) {
        return db.get(table);
    }

    private JSONObject row(String table, int id) {
        List<JSONObject> rows = t(table);
        // Ids are 1-based positions; 0, negative ids and ids past the end give null.
        return id > 0 && id <= rows.size() ? rows.get(id - 1) : null;
    }

    private JSONObject add(String table, JSONObject r) throws Exception {
        // The id is size + 1 taken before the append, which is the new row's 1-based position.
        // Every row gets a stamp, and created defaults to now unless the caller set it.
        t(table).add(r.put("id", t(table).size() + 1).put("stamp", tick()));
        if (!r.has("created")) r.put("created", System.currentTimeMillis());
        return r;
    }

    /** The row a host-relative url like "/spots/3" names, or 404. */
    private JSONObject byUrl(String table, String url) {
        // Anchored at both ends: only /<table>/<digits> matches, so a url with a host or a
        // trailing slash gives 404.
        Matcher m = Pattern.compile("^/" + table + "/(\\d+)$").matcher(url == null ? "" : url);
        JSONObject r = m.find() ? row(table, Integer.parseInt(m.group(1))) : null;
        if (r == null) throw new Fail(404, "Not found", "No such " + table + ": " + url);
        return r;
    }

    private JSONObject byId(String table, String id) {
        return byUrl(table, "/" + table + "/" + id);
    }

    /**
     * Builds an object from alternating keys and values. org.json's put drops a key whose value is
     * null, which is how next_url and contacts vanish when they are null.
     */
    private static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return j;
    }

    private static JSONArray arr(List<JSONObject> items) {
        JSONArray a = new JSONArray();
        for (JSONObject i : items) a.put(i);
        return a;
    }

    private static List<Integer> ints(JSONArray a) {
        List<Integer> l = new ArrayList<>();
        // A null array gives an empty list, and a non-numeric element reads as 0.
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optInt(i));
        return l;
    }

    private static int id(JSONObject r) {
        return r.optInt("id");
    }

    private static String date(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    private String img(String name) {
        return base + "/images/" + name + ".png";
    }

    private static boolean has(String text, String q) {
        return text != null && text.toLowerCase().contains(q.toLowerCase());
    }

    private static double dist(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // Great-circle distance by the haversine formula on a sphere of radius 6,371,000 m.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance in metres from the lat/lng sent, 0 when none was sent. */
    private double away(JSONObject spot) {
        // A non-numeric lat or lng gives 422.
        return param("lat") == null || param("lng") == null ? 0
                : dist(num("lat"), num("lng"), spot.optDouble("lat"), spot.optDouble("lng"));
    }

    /** One page of items (page, per_page params), with next_url while more remain. */
    private JSONObject page(String key, List<JSONObject> items) {
        // Pages count from 1. With 12 items and 5 per page, page 3 covers indexes 10 and 11 and
        // has no next_url; a page past the end is empty.
        int per = param("per_page") == null ? PAGE : (int) num("per_page"), pg = param("page") == null ? 1 : (int) num("page");
        int from = Math.min(items.size(), (pg - 1) * per), to = Math.min(items.size(), from + per);
        // The next url keeps the other query parameters and replaces page, so ?lat=1&page=2
        // becomes ?lat=1&page=3.
        String rest = query == null ? "" : Arrays.stream(query.split("&")).filter(s -> !s.startsWith("page="))
                .map(s -> s + "&").collect(Collectors.joining());
        return o(key, arr(items.subList(from, to)), "next_url", to < items.size() ? path + "?" + rest + "page=" + (pg + 1) : null);
    }

    /** For a sync (If-Modified-Since sent): the rows changed since then, or 304 when none did. */
    private List<JSONObject> changed(List<JSONObject> rows, ToLongFunction<JSONObject> stamp) {
        // Without If-Modified-Since, every row not flagged deleted is returned. With it, every row
        // stamped later is returned, deleted ones included so the client can drop them; if none is
        // later, the whole request becomes a 304.
        if (since == null) return rows.stream().filter(r -> !r.optBoolean("deleted")).collect(Collectors.toList());
        List<JSONObject> c = rows.stream().filter(r -> stamp.applyAsLong(r) > since).collect(Collectors.toList());
        if (c.isEmpty()) throw new Fail(304, null, null);
        return c;
    }

    /**
     * All rows take one new stamp, so a change spread over several rows shows up in the same sync.
     */
    private void bump(JSONObject... rows) throws Exception {
        long s = tick();
        for (JSONObject r : rows) r.put("stamp", s);
    }

    // ---- users and follows ----

    private JSONObject user(String name) {
        // Matches a username or an email, ignoring case, so login accepts either.
        return t("users").stream().filter(u -> u.optString("username").equalsIgnoreCase(name) || u.optString("email").equalsIgnoreCase(name))
                .findFirst().orElse(null);
    }

    private JSONObject rel(String table, JSONObject from, JSONObject to) {
        return t(table).stream().filter(r -> r.optInt("from") == id(from) && r.optInt("to") == id(to)).findFirst().orElse(null);
    }

    /** "following", "pending" or null. */
    private String follow(JSONObject from, JSONObject to) {
        JSONObject r = from == null ? null : rel("follows", from, to);
        // A relation flagged deleted counts as no follow.
        return r == null || r.optBoolean("deleted") ? null : r.optString("state");
    }

    private boolean blocks(JSONObject from, JSONObject to) {
        JSONObject r = from == null ? null : rel("blocks", from, to);
        return r != null && !r.optBoolean("deleted");
    }

    /** Sets the relation from → to (state, or "deleted" to end it), stamping both users. */
    private void relate(JSONObject from, JSONObject to, String state) throws Exception {
        // blocking and unblocked go to the blocks table and other states to follows; the same
        // from→to pair always reuses its row.
        String table = state.equals("blocking") || state.equals("unblocked") ? "blocks" : "follows";
        JSONObject r = rel(table, from, to);
        if (r == null) r = add(table, o("from", id(from), "to", id(to)));
        // Ending a relation flags the row instead of removing it, so a later sync can report the
        // change.
        r.put("state", state).put("deleted", state.equals("deleted") || state.equals("unblocked"));
        // Stamping both users lets a /users/me sync see their changed counts and follow states.
        bump(r, from, to);
    }

    private List<JSONObject> users(Predicate<JSONObject> p) {
        return t("users").stream().filter(p).collect(Collectors.toList());
    }

    private List<JSONObject> related(JSONObject u, boolean followers, String state) {
        // With followers set, it lists the users v whose follow of u is in that state; otherwise
        // the users u follows in that state.
        return users(v -> state.equals(followers ? follow(v, u) : follow(u, v)));
    }

    private JSONObject userJson(JSONObject u) throws Exception {
        // A stored image, set by an avatar upload, wins over the generated one.
        String url = "/users/" + id(u), img = u.optString("image", img("u" + id(u)));
        boolean self = u == me;
        // States are seen from the requester: not_applicable when logged out or when looking at
        // oneself.
        String followsMe = me == null || self ? "not_applicable" : follow(u, me) == null ? "not_following" : follow(u, me);
        // A block by the requester shows as blocking ahead of any follow state.
        String followedByMe = me == null || self ? "not_applicable" : blocks(me, u) ? "blocking"
                : follow(me, u) == null ? "not_following" : follow(me, u);
        JSONObject j = o("url", url, "first_name", u.optString("first_name"), "last_name", u.optString("last_name"),
                "image_url", img, "image_urls", o("square_100", img), "_image_url_200", img, "large_image_url", img,
                "hometown", u.optString("hometown"), "bio", u.optString("bio"), "website", u.opt("website"),
                "twitter_username", u.opt("twitter_username"),
                "pins_count", mine("pins", u).size(), "pins_url", url + "/pins", "photos_url", url + "/photos",
                "highlights_count", mine("highlights", u).size(), "highlights_url", url + "/highlights",
                "lists", o("url", url + "/lists", "count", mine("lists", u).size()),
                "followers_count", related(u, true, "following").size(), "followers_url", url + "/followers",
                "following_count", related(u, false, "following").size(), "following_url", url + "/following",
                "follows_me_state", followsMe, "followed_by_me_state", followedByMe,
                "follow_url", url + "/follow", "decline_url", url + "/decline", "block_url", url + "/block",
                "pending_count", related(u, true, "pending").size(), "pending_url", url + "/pending");
        // Settings, the visited spots url and the can_post_to flags go only to the user themself.
        if (self) {
            JSONObject s = new JSONObject();
            for (String k : SETTINGS) s.put(k, u.getJSONObject("settings").optBoolean(k, true));
            j.put("settings", s).put("_visited_spots_urls_url", url + "/visited_spots");
            for (String svc : new String[]{"facebook", "foursquare", "twitter"}) j.put("can_post_to_" + svc, u.optBoolean("can_post_to_" + svc));
        }
        return j;
    }

    private List<JSONObject> mine(String table, JSONObject u) {
        return t(table).stream().filter(r -> r.optInt("user") == id(u)).collect(Collectors.toList());
    }

    private Object users(String m, String[] p) throws Exception {
        if (p.length == 1) {
            // POST /users registers a new account.
            only(m, "POST");
            String name = required("username");
            required("password");
            // Both the username and any email given must be unused by another account, else 409.
            if (user(name) != null || (param("email") != null && user(param("email")) != null)) {
                throw new Fail(409, "Already registered", "That username or email is taken");
            }
            JSONObject u = add("users", o("username", name, "password", q.get("password"), "first_name", q.get("first_name"),
                    "last_name", q.get("last_name"), "email", q.get("email"), "settings", new JSONObject()));
            status = 201;
            return o("user", userJson(u));
        }
        // me stands for the token's user; any other segment must be an existing user id.
        JSONObject u = p[1].equals("me") ? need() : byId("users", p[1]);
        // GET /users/me answers 304 while the user's stamp is not later than If-Modified-Since;
        // bump() on the user is what makes it send again.
        if (p[1].equals("me") && p.length == 2 && since != null && u.getLong("stamp") <= since) throw new Fail(304, null, null);
        String sub = p.length > 2 ? p[2] : "";
        switch (sub) {
            case "":
                // A POST on a user uploads an avatar and is allowed only on oneself.
                return m.equals("POST") ? avatar(self(u)) : o("user", userJson(u));
            case "followers": return page("users", map(related(u, true, "following"), this::userJson));
            case "following": return page("users", map(related(u, false, "following"), this::userJson));
            case "lists": return page("lists", map(mine("lists", u), this::listJson));
            case "pins":
                List<JSONObject> pins = new ArrayList<>();
                for (JSONObject pin : mine("pins", u)) {
                    String img = img("p" + id(pin));
                    pins.add(o("name", pin.optString("name"), "received_on", pin.optString("received_on"), "url", "/pins/" + id(pin),
                            "image_urls", o("square_100", img, "square_200", img)));
                }
                return page("pins", pins);
            case "highlights": return page("highlights", map(mine("highlights", u), h -> highlightJson(h, true)));
            case "photos": return page("photos", map(mine("photos", u), this::photoJson));
            case "visited_spots":
                // Distinct spot urls of the user's stories, newest first; as a sync it takes only
                // stories stamped since, or answers 304.
                return o("urls", new JSONArray(changed(storiesOf(u), s -> s.optLong("stamp")).stream()
                        .map(s -> "/spots/" + s.optInt("spot")).distinct().collect(Collectors.toList())));
            case "follow": case "block": case "approve": case "decline": return follows(m, sub, u);
            case "pending":
                List<JSONObject> pending = new ArrayList<>();
                // Each pending follower's follow_url points at /approve, so following back from
                // this list answers the request.
                for (JSONObject v : related(self(u), true, "pending")) pending.add(userJson(v).put("follow_url", "/users/" + id(v) + "/approve"));
                return page("users", pending);
            // With a further segment this is the story feed; without one it is the follow list
            // sync.
            case "friends": return p.length > 3 ? feed(self(u)) : friends(self(u));
            case "settings": return settings(m, self(u));
            case "set_service_credentials": return credentials(self(u));
            case "notifications": return notifications(m, self(u));
            default: throw notFound();
        }
    }

    /** follow (PUT/POST) and unfollow (DELETE); block and unblock; approve or decline u's request to follow me. */
    private JSONObject follows(String m, String action, JSONObject u) throws Exception {
        // Needs a login and a target other than oneself. Following again is a no-op, a block in
        // either direction refuses with 403, and a private user gets a pending request. Blocking
        // also ends the follows both ways. approve and decline need a pending request from u.
        need();
        if (u == me) throw new Fail(422, "Not allowed", "That is you");
        boolean undo = m.equals("DELETE");
        switch (action) {
            case "follow":
                if (undo) {
                    relate(me, u, "deleted");
                } else if (follow(me, u) == null) {
                    if (blocks(u, me) || blocks(me, u)) throw new Fail(403, "Blocked", "You can't follow this user");
                    boolean ask = u.optBoolean("private");
                    relate(me, u, ask ? "pending" : "following");
                    // The target is told; notify skips it when actor and target are the same user.
                    notify(u, "following", me, null, o("follow_type", ask ? "follow_requested" : "followed"));
                }
                break;
            case "block":
                relate(me, u, undo ? "unblocked" : "blocking");
                if (!undo) {
                    if (follow(me, u) != null) relate(me, u, "deleted");
                    if (follow(u, me) != null) relate(u, me, "deleted");
                }
                break;
            default:
                // approve and decline act on u's pending request to follow the requester.
                if (!"pending".equals(follow(u, me))) throw new Fail(404, "No request", "There is no follow request to answer");
                relate(u, me, action.equals("approve") ? "following" : "deleted");
                if (action.equals("approve")) notify(u, "following", me, null, o("follow_type", "follow_accepted"));
        }
        return o("user", userJson(u));
    }

    /**
     * Returns the requester's follows, pending ones excluded, as a sync. Ended follows come back
     * as {url, deleted: true} so the client can drop that friend, and no change since
     * If-Modified-Since gives 304. SyncServiceTest's unfollow case depends on this.
     */
    private JSONObject friends(JSONObject u) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        List<JSONObject> rels = t("follows").stream().filter(r -> r.optInt("from") == id(u) && !"pending".equals(r.optString("state")))
                .collect(Collectors.toList());
        for (JSONObject r : changed(rels, r -> r.optLong("stamp"))) {
            JSONObject f = row("users", r.optInt("to"));
            l.add(r.optBoolean("deleted") ? o("url", "/users/" + id(f), "deleted", true)
                    : o("url", "/users/" + id(f), "first_name", f.optString("first_name"), "last_name", f.optString("last_name"),
                    "image_url", f.optString("image", img("u" + id(f))), "fb_id", f.opt("fb_id")));
        }
        return o("friends", arr(l));
    }

    private JSONObject settings(String m, JSONObject u) throws Exception {
        only(m, "PUT");
        // The first known setting key among the parameters is changed and the rest are ignored; if
        // none is known the answer is 422. For example, m_f_nearby=0 turns that setting off.
        String key = q.keySet().stream().filter(k -> Arrays.asList(SETTINGS).contains(k)).findFirst()
                .orElseThrow(() -> new Fail(422, "Unknown setting", "Send one of " + String.join(", ", SETTINGS)));
        // Only "1" or "true" turns a setting on; any other value turns it off.
        u.getJSONObject("settings").put(key, "1".equals(q.get(key)) || "true".equals(q.get(key)));
        bump(u);
        return o("settings", userJson(u).getJSONObject("settings"));
    }

    private JSONObject credentials(JSONObject u) throws Exception {
        String service = required("service"), token = param("token");
        switch (service) {
            case "facebook":
                // A token of the form fb-<id> also records the Facebook id, which Facebook login
                // and tagging by Facebook id match on.
                if (token != null && token.startsWith("fb-")) u.put("fb_id", token.substring(3));
                // Sending no token turns posting to that service off.
                u.put("can_post_to_facebook", token != null);
                break;
            case "twitter":
                // Only a token from xAuth names a Twitter user; any other token still allows
                // posting but leaves twitter_username null.
                JSONObject tw = token == null || !twitterTokens.containsKey(token) ? null : row("users", twitterTokens.get(token));
                u.put("can_post_to_twitter", token != null).put("twitter_username", tw == null ? null : tw.optString("username"));
                break;
            case "foursquare":
                u.put("can_post_to_foursquare", token != null);
                break;
            // Accepted without any change, though the user's stamp still moves below.
            case "c2dm":
            case "tumblr":
                break;
            default:
                throw new Fail(422, "Unknown service", service + " can't be connected");
        }
        bump(u);
        return o("user", userJson(u));
    }

    /** A new picture: the multipart body's file part (else its largest part), or a bare image body. */
    private JSONObject avatar(JSONObject u) throws Exception {
        Map<String, byte[]> parts = parts(contentType, rawBody);
        byte[] file = parts.containsKey("*") ? parts.get("*") : parts.values().stream().max(Comparator.comparingInt(b -> b.length))
                .orElse(contentType.startsWith("image/") ? rawBody : null);
        if (file == null || file.length == 0) throw new Fail(422, "No image", "Send the picture as a file part");
        // A fresh name every time, so the image url changes with each new picture.
        String name = "avatar-" + UUID.randomUUID() + ".jpg";
        Files.write(new File(UPLOADS, name).toPath(), file);
        u.put("image", base + "/uploads/" + name);
        bump(u);
        return userJson(u);
    }

    private Object upload(String name) throws Exception {
        File f = new File(UPLOADS, name);
        // Only names of the form store() accepts are looked up; anything else is 404.
        if (!name.matches("[\\w.-]+") || !f.exists()) throw notFound();
        return Files.readAllBytes(f.toPath());
    }

    private static byte[] png(String name) throws Exception {
        BufferedImage b = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the name's hash, so one name always gives the same
        // solid 64x64 square.
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) b.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(b, "png", out);
        return out.toByteArray();
    }

    // ---- stories, comments, photos, likes, notifications ----

    private JSONObject createStory(JSONObject spot, JSONObject creator, List<Integer> tagged) throws Exception {
        // The creator is the first member; tag then adds and notifies the rest.
        JSONObject st = add("stories", o("spot", id(spot), "creator", id(creator), "users", new JSONArray().put(id(creator))));
        st.put("updated", st.getLong("created"));
        tag(st, creator, tagged);
        return st;
    }

    /** Adds users to a story; each one added other than the tagger is told. */
    private void tag(JSONObject st, JSONObject tagger, List<Integer> ids) throws Exception {
        List<Integer> users = ints(st.getJSONArray("users"));
        // Unknown ids and users already in the story are dropped, and a repeated id counts once.
        List<Integer> added = ids.stream().filter(i -> row("users", i) != null && !users.contains(i)).distinct().collect(Collectors.toList());
        for (int i : added) st.getJSONArray("users").put(i);
        touch(st);
        // Every added user except the tagger is notified, and each notification names all the
        // users added.
        List<Integer> others = added.stream().filter(i -> i != id(tagger)).collect(Collectors.toList());
        for (int i : others) notify(row("users", i), "user_tagging", tagger, st, o("tagged", new JSONArray(others)));
    }

    /** The users named by users_urls and users_facebook_uids (comma lists); unknown Facebook ids are skipped. */
    private List<Integer> tagged() {
        List<Integer> ids = new ArrayList<>();
        // Each users_urls entry must name an existing user, else 404; Facebook ids that match no
        // user are skipped.
        for (String u : String.valueOf(q.getOrDefault("users_urls", "")).split(",")) if (!u.trim().isEmpty()) ids.add(id(byUrl("users", u.trim())));
        for (String fb : String.valueOf(q.getOrDefault("users_facebook_uids", "")).split(",")) {
            t("users").stream().filter(u -> !fb.trim().isEmpty() && fb.trim().equals(u.optString("fb_id"))).forEach(u -> ids.add(id(u)));
        }
        return ids;
    }

    private void touch(JSONObject story) throws Exception {
        // updated orders stories newest first; the stamp lets syncs see the change.
        story.put("updated", System.currentTimeMillis());
        bump(story);
    }

    private JSONObject comment(JSONObject st, JSONObject user, String message) throws Exception {
        JSONObject c = add("comments", o("story", id(st), "user", id(user), "message", message));
        touch(st);
        // Every member except the commenter is notified, since notify skips the actor.
        for (int i : ints(st.getJSONArray("users"))) notify(row("users", i), "comment", user, st, o("comment", id(c)));
        return c;
    }

    private void notify(JSONObject to, String type, JSONObject actor, JSONObject story, JSONObject extra) throws Exception {
        // No one is notified of their own action.
        if (to == actor) return;
        // The extra object becomes the row itself, so callers pass a fresh one.
        JSONObject n = add("notifications", extra.put("user", id(to)).put("type", type).put("actor", id(actor)).put("read", false));
        if (story != null) n.put("story", id(story));
        bump(n);
    }

    private List<JSONObject> storiesOf(JSONObject u) {
        return t("stories").stream().filter(s -> ints(s.optJSONArray("users")).contains(id(u))).sorted(NEWEST).collect(Collectors.toList());
    }

    /**
     * Newest first by updated, falling back to created.
     */
    private static final Comparator<JSONObject> NEWEST = Comparator.comparingLong((JSONObject r) -> r.optLong("updated", r.optLong("created"))).reversed();

    private Object stories(String m, String[] p) throws Exception {
        if (p.length == 1) {
            only(m, "POST");
            JSONObject spot = byUrl("spots", required("spot_url"));
            // POST /stories is a check-in: the requester creates a story at spot_url and tags
            // anyone named.
            JSONObject st = createStory(spot, need(), tagged());
            status = 201;
            return o("title", "Checked in", "message", "You are at " + spot.optString("name") + ".", "story", storyJson(st));
        }
        // Any other story path needs an existing story id, else 404.
        JSONObject st = byId("stories", p[1]);
        switch (p.length > 2 ? p[2] : "") {
            case "":
                return o("story", storyJson(st));
            case "comments":
                only(m, "POST");
                return o("comment", commentJson(comment(st, need(), required("message"))));
            case "users":
                need();
                if (p.length > 3) {
                    only(m, "DELETE");
                    JSONObject u = byId("users", p[3]);
                    // Members may remove themselves; only the creator may remove someone else.
                    if (u != me && id(me) != st.optInt("creator")) throw new Fail(403, "Forbidden", "Only the story's creator can remove others");
                    // Rebuilding the array drops every copy of that user's id.
                    st.put("users", new JSONArray(ints(st.getJSONArray("users")).stream().filter(i -> i != id(u)).collect(Collectors.toList())));
                    touch(st);
                } else {
                    only(m, "POST");
                    tag(st, me, tagged());
                }
                return o("story", storyJson(st));
            case "photos":
                only(m, "POST");
                // Only members may add photos, so a user removed while the upload ran gets 403.
                // The photo key must already be stored by the upload store.
                if (!ints(st.getJSONArray("users")).contains(id(need()))) throw new Fail(403, "Forbidden", "Join the story to add photos");
                String key = required("photo_key");
                if (!key.matches("[\\w.-]+") || !new File(UPLOADS, key).exists()) throw new Fail(422, "Upload not found", "No photo was stored under " + key);
                // Width and height are 0 when they are not sent.
                JSONObject ph = add("photos", o("story", id(st), "user", id(me), "key", key, "width", q.containsKey("photo_width") ? (int) num("photo_width") : 0,
                        "height", q.containsKey("photo_height") ? (int) num("photo_height") : 0));
                touch(st);
                for (int i : ints(st.getJSONArray("users"))) notify(row("users", i), "photo", me, st, o("photo", id(ph)));
                return o("photo", photoJson(ph));
            case "share":
                return share(m);
            default:
                throw notFound();
        }
    }

    private Object photos(String m, String[] p) throws Exception {
        // A photo path needs an existing photo, and only share may follow it.
        JSONObject ph = byId("photos", p[1]);
        if (p.length > 2 && p[2].equals("share")) return share(m);
        if (p.length > 2) throw notFound();
        // processing on the first poll, complete from the next one on
        ph.put("polls", ph.optInt("polls") + 1);
        // The poll count lives on the photo row, so polls from every client count together.
        return photoJson(ph).put("complete", ph.getInt("polls") > 1);
    }

    private JSONObject share(String m) throws Exception {
        only(m, "POST");
        need();
        // Only services the requester can post to are reported; with only Facebook connected,
        // services=twitter,facebook gives [facebook].
        List<String> to = Arrays.stream(String.valueOf(q.getOrDefault("services", "")).split(","))
                .filter(s -> me.optBoolean("can_post_to_" + s)).collect(Collectors.toList());
        return o("shared_to", new JSONArray(to));
    }

    private JSONObject uploadForm() {
        need();
        // Points the client at the HTTPS store on localhost with a fresh key. That key must then
        // reach /stories/<id>/photos as photo_key, which checks that the file is stored.
        return o("url", "https://localhost/", "params", o("key", UUID.randomUUID() + ".jpg", "success_action_status", "200"));
    }

    private JSONObject like(String m, String[] p) throws Exception {
        String res = "/" + p[0] + "/" + p[1];
        // The resource is looked up before the method check, so a bad id is 404 whatever the
        // method.
        JSONObject liked = byUrl(p[0], res);
        only(m, "PUT", "DELETE");
        // was is read before the change, so liking a story twice notifies its members only once.
        boolean on = m.equals("PUT"), was = likes(res).stream().anyMatch(l -> l.optInt("user") == id(need()));
        JSONObject l = t("likes").stream().filter(r -> r.optString("res").equals(res) && r.optInt("user") == id(me)).findFirst().orElse(null);
        // One row per user and resource; unliking flags the row deleted rather than removing it.
        if (l == null) l = add("likes", o("res", res, "user", id(me)));
        l.put("deleted", !on);
        if (p[0].equals("stories")) {
            // Only story likes touch the story and notify its members.
            touch(liked);
            if (on && !was) for (int i : ints(liked.getJSONArray("users"))) notify(row("users", i), "like", me, liked, new JSONObject());
        }
        return o("likes", likeJson(res));
    }

    private List<JSONObject> likes(String res) {
        return t("likes").stream().filter(l -> l.optString("res").equals(res) && !l.optBoolean("deleted")).collect(Collectors.toList());
    }

    private JSONObject likeJson(String res) {
        List<JSONObject> l = likes(res);
        // friends_like is true when someone the requester follows has liked the resource.
        return o("count", l.size(),
                "for_me", o("liked", me != null && l.stream().anyMatch(r -> r.optInt("user") == id(me)), "resource_url", res + "/like"),
                "friends_like", l.stream().anyMatch(r -> "following".equals(follow(me, row("users", r.optInt("user"))))));
    }

    /** Notifications sync (GET, If-Modified-Since) and mark read (PUT: those synced up to If-Modified-Since, else all). */
    private JSONObject notifications(String m, JSONObject u) throws Exception {
        List<JSONObject> mine = mine("notifications", u);
        if (m.equals("PUT")) {
            int n = 0;
            for (JSONObject r : mine) {
                // Marking read takes only notifications stamped at or before If-Modified-Since, so
                // those that arrived after the client's last sync stay unread.
                if (!r.optBoolean("read") && (since == null || r.getLong("stamp") <= since)) {
                    r.put("read", true);
                    // The new stamp makes the next sync return these rows as read.
                    bump(r);
                    n++;
                }
            }
            return o("marked_read", n);
        }
        List<JSONObject> l = changed(mine, r -> r.optLong("stamp"));
        // Sorts the copy that changed() made, not the table.
        l.sort(NEWEST);
        return o("notifications", arr(map(l, this::notificationJson)));
    }

    private JSONObject notificationJson(JSONObject n) throws Exception {
        String type = n.getString("type");
        JSONObject actor = row("users", n.getInt("actor")), to = row("users", n.getInt("user"));
        JSONObject d;
        switch (type) {
            case "comment": d = commentJson(row("comments", n.getInt("comment"))); break;
            case "photo": d = photoJson(row("photos", n.getInt("photo"))); break;
            case "like": d = o("user", userJson(actor)); break;
            case "user_tagging":
                List<JSONObject> users = new ArrayList<>();
                for (int i : ints(n.getJSONArray("tagged"))) users.add(row("users", i));
                d = o("tagger", userJson(actor), "users", arr(map(users, this::userJson)));
                break;
            default:
                // Any other type is a follow notification, and follow_type sets its links. A
                // request gets approve and decline urls, a plain follow a follow url, and an
                // acceptance neither.
                String ft = n.getString("follow_type"), a = "/users/" + id(actor);
                boolean asked = ft.equals("follow_requested");
                d = o("type", ft, "status", asked ? "pending" : "accepted", "user_1", userJson(actor), "user_2", userJson(to),
                        "follow_url", asked ? a + "/approve" : ft.equals("followed") ? a + "/follow" : null,
                        "decline_url", asked ? a + "/decline" : null, "mutual_follow", "following".equals(follow(to, actor)));
        }
        d.put("created_at", date(n.getLong("created")));
        if (n.has("story")) d.put("story", storyJson(row("stories", n.getInt("story"))));
        // The details sit under a key named after the type, as in {"type":"comment", ...,
        // "comment":{...}}.
        return o("type", type, "read", n.optBoolean("read"), "url", "/notifications/" + id(n), type, d);
    }

    /** The friends' story feed: stories with the user or someone they follow; a new follow brings that user's stories in. */
    private JSONObject feed(JSONObject u) throws Exception {
        List<JSONObject> scope = t("stories").stream().filter(s -> ints(s.optJSONArray("users")).stream()
                .anyMatch(i -> i == id(u) || "following".equals(follow(u, row("users", i))))).sorted(NEWEST).collect(Collectors.toList());
        // A story counts as changed when it, or the requester's follow of any of its members, was
        // stamped since. So after a new follow, the next sync brings that user's older stories.
        return page("stories", map(changed(scope, s -> Math.max(s.optLong("stamp"), ints(s.optJSONArray("users")).stream()
                .mapToLong(i -> rel("follows", u, row("users", i)) == null ? 0 : rel("follows", u, row("users", i)).optLong("stamp"))
                .max().orElse(0))), this::storyJson));
    }

    // ---- guides, spots, highlights, lists ----

    private Object guides(String[] p) throws Exception {
        // GET /guides is a sync: all guides, or those changed since If-Modified-Since, else 304.
        if (p.length == 1) return o("guides", arr(map(changed(t("guides"), g -> g.optLong("stamp")), this::guideJson)));
        if (p[1].equals("nearby")) {
            // Guides whose centre lies within 100 km of lat/lng, nearest first; without lat/lng
            // every guide is at distance 0 and all are listed.
            List<JSONObject> near = t("guides").stream().filter(g -> guideAway(g) <= 100000)
                    .sorted(Comparator.comparingDouble(this::guideAway)).collect(Collectors.toList());
            return o("guides", arr(map(near, this::guideJson)));
        }
        JSONObject g = byId("guides", p[1]);
        List<JSONObject> spots = guideSpots(g);
        // No distance limit applies to a guide's own spots; q, category_urls and bounds still
        // filter them.
        if (p.length == 2 || p[2].equals("spots")) return spotList(spots, Double.MAX_VALUE);
        if (!p[2].equals("lists")) throw notFound();
        // Lists holding at least one of the guide's spots.
        return o("lists", arr(map(listsNear(l -> ints(l.optJSONArray("spots")).stream().anyMatch(i -> spots.contains(row("spots", i))), Double.MAX_VALUE), this::listJson)));
    }

    private double[] bounds(JSONObject g) {
        // Order is [north, east, south, west]: the stored bounds, else the box around the guide's
        // spots widened by 0.01 degree each way. With no spots this is a 0.02 degree box around
        // 0,0.
        if (g.has("bounds")) return toDoubles(g.optJSONArray("bounds"));
        List<JSONObject> s = guideSpots(g);
        return new double[]{s.stream().mapToDouble(x -> x.optDouble("lat")).max().orElse(0) + 0.01, s.stream().mapToDouble(x -> x.optDouble("lng")).max().orElse(0) + 0.01,
                s.stream().mapToDouble(x -> x.optDouble("lat")).min().orElse(0) - 0.01, s.stream().mapToDouble(x -> x.optDouble("lng")).min().orElse(0) - 0.01};
    }

    private static double[] toDoubles(JSONArray a) {
        double[] d = new double[a.length()];
        for (int i = 0; i < d.length; i++) d[i] = a.optDouble(i);
        return d;
    }

    private static boolean inside(JSONObject s, double[] b) {
        double lat = s.optDouble("lat"), lng = s.optDouble("lng");
        // Edges count as inside.
        return lat <= b[0] && lng <= b[1] && lat >= b[2] && lng >= b[3];
    }

    private List<JSONObject> guideSpots(JSONObject g) {
        // Listed spot ids win; otherwise every spot inside the stored bounds.
        if (g.has("spots")) return ints(g.optJSONArray("spots")).stream().map(i -> row("spots", i)).collect(Collectors.toList());
        double[] b = toDoubles(g.optJSONArray("bounds"));
        return t("spots").stream().filter(s -> inside(s, b)).collect(Collectors.toList());
    }

    private double guideAway(JSONObject g) {
        double[] b = bounds(g);
        return away(o("lat", (b[0] + b[2]) / 2, "lng", (b[1] + b[3]) / 2));
    }

    private JSONObject guideJson(JSONObject g) {
        double[] b = bounds(g);
        JSONObject grp = row("guide_groups", g.optInt("group"));
        String img = img("g" + id(g));
        return o("url", "/guides/" + id(g), "name", g.optString("name"), "extended_name", g.opt("extended_name"), "description", g.opt("description"),
                "lat", (b[0] + b[2]) / 2, "lng", (b[1] + b[3]) / 2, "metro_id", g.optInt("metro_id"), "metro_name", g.opt("metro_name"),
                "default", g.optBoolean("default"), "guide_type", g.optString("type"),
                "postcard_image_urls", o("480x320", img, "240x160", img), "pin_image_urls", o("square_100", img, "square_200", img),
                "map_bounds", o("north", b[0], "east", b[1], "south", b[2], "west", b[3]),
                "group", grp == null ? null : o("url", "/guide_groups/" + id(grp), "name", grp.optString("name"), "lat", grp.optDouble("lat"), "lng", grp.optDouble("lng")),
                "deleted", false);
    }

    /** Spots matching q, category_urls and bounds (else within the given metres of lat/lng), nearest first. */
    private List<JSONObject> spotsFiltered(List<JSONObject> spots, double within) {
        String s = param("q"), cats = param("category_urls"), bounds = param("bounds");
        double[] b;
        try {
            // bounds is "N,E,S,W" in decimal degrees; any part that is not a number gives 422.
            b = bounds == null ? null : Arrays.stream(bounds.split(",")).mapToDouble(Double::parseDouble).toArray();
        } catch (NumberFormatException e) {
            throw new Fail(422, "Invalid field", "bounds must be N,E,S,W");
        }
        // A category url also matches spots in its subcategories, through inCategory. When bounds
        // are sent, the distance limit is ignored.
        return spots.stream().filter(x -> s == null || has(x.optString("name"), s) || has(x.optString("description"), s))
                .filter(x -> cats == null || Arrays.stream(cats.split(",")).anyMatch(c -> inCategory(x, c)))
                .filter(x -> b == null ? away(x) <= within : inside(x, b))
                .sorted(Comparator.comparingDouble(this::away)).collect(Collectors.toList());
    }

    private boolean inCategory(JSONObject spot, String url) {
        // Walks up the parent links from the spot's own category, so a parent's url matches spots
        // in any of its subcategories.
        for (JSONObject c = row("categories", spot.optInt("category")); c != null; c = row("categories", c.optInt("parent"))) {
            if (url.equals("/spots/categories/" + id(c))) return true;
        }
        return false;
    }

    /** Spots in bounds (all of them) or a page of the nearest. */
    private JSONObject spotList(List<JSONObject> spots, double within) throws Exception {
        List<JSONObject> l = map(spotsFiltered(spots, within), s -> spotJson(s, false));
        // A bounds query returns every match unpaged; otherwise one page is returned.
        return param("bounds") != null ? o("spots", arr(l)) : page("spots", l);
    }

    private Object spots(String m, String[] p) throws Exception {
        if (p.length == 1 && m.equals("POST")) {
            String cat = param("category_url");
            // category_url comes in the /spots/categories/<id> form and is rewritten to find the
            // categories row.
            JSONObject s = add("spots", o("name", required("name"), "description", q.get("description"), "lat", num("lat"), "lng", num("lng"),
                    "creator", id(need()), "category", cat == null ? 0 : id(byUrl("categories", cat.replace("/spots/categories/", "/categories/")))));
            bump(me);
            status = 201;
            return o("spot", spotJson(s, true));
        }
        if (p.length == 1) {
            // Plain GET /spots searches within radius metres but at least 2 km, and returns the
            // nearest 20, unpaged.
            List<JSONObject> l = spotsFiltered(t("spots"), Math.max(param("radius") == null ? 0 : num("radius"), 2000));
            return o("spots", arr(map(l.subList(0, Math.min(20, l.size())), s -> spotJson(s, false))));
        }
        // /spots/nearby searches 25 km and pages the result.
        if (p[1].equals("nearby")) return spotList(t("spots"), 25000);
        if (p[1].equals("categories")) {
            // Only top-level categories, each with its whole subtree.
            return o("spot_categories", arr(map(t("categories").stream().filter(c -> !c.has("parent")).collect(Collectors.toList()), c -> catJson(c, true))));
        }
        JSONObject s = byId("spots", p[1]);
        switch (p.length > 2 ? p[2] : "") {
            case "": return o("spot", spotJson(s, true));
            case "stories":
                return page("stories", map(t("stories").stream().filter(st -> st.optInt("spot") == id(s)).sorted(NEWEST).collect(Collectors.toList()), this::storyJson));
            case "photos":
                return page("photos", map(t("photos").stream().filter(ph -> row("stories", ph.optInt("story")).optInt("spot") == id(s))
                        .sorted(NEWEST).collect(Collectors.toList()), this::photoJson));
            case "highlights":
                List<Integer> types = typeIds();
                // Only highlights that carry every type in highlight_type_urls; sending none
                // matches all.
                return page("highlights", map(t("highlights").stream().filter(h -> h.optInt("spot") == id(s)
                        && ints(h.optJSONArray("types")).containsAll(types)).sorted(NEWEST).collect(Collectors.toList()), h -> highlightJson(h, true)));
            default: throw notFound();
        }
    }

    private JSONObject catJson(JSONObject c, boolean tree) throws Exception {
        String img = img("c" + id(c));
        return o("name", c.optString("name"), "description", c.opt("description"), "url", "/spots/categories/" + id(c), "image_url", img,
                "small_image_url", img, "spot_categories", !tree ? null : arr(map(t("categories").stream()
                        .filter(x -> x.optInt("parent") == id(c)).collect(Collectors.toList()), x -> catJson(x, true))));
    }

    private JSONObject spotJson(JSONObject s, boolean detail) throws Exception {
        String url = "/spots/" + id(s), img = img("s" + id(s));
        JSONObject cat = row("categories", s.optInt("category"));
        List<JSONObject> here = t("stories").stream().filter(st -> st.optInt("spot") == id(s)).collect(Collectors.toList());
        // users_count counts distinct users over all stories at the spot.
        long visitors = here.stream().flatMap(st -> ints(st.optJSONArray("users")).stream()).distinct().count();
        List<JSONObject> hl = t("highlights").stream().filter(h -> h.optInt("spot") == id(s)).sorted(NEWEST).collect(Collectors.toList());
        // Trending when a story here was created within the last hour; popular when more than one
        // user has been here.
        JSONObject j = o("url", url, "name", s.optString("name"), "description", s.opt("description"), "lat", s.optDouble("lat"), "lng", s.optDouble("lng"),
                "location", o("lat", s.optDouble("lat"), "lng", s.optDouble("lng"), "locality", s.opt("locality"), "region", s.opt("region"),
                        "postal_code", s.opt("postal_code"), "street_address", s.opt("street")),
                "image_url", img, "image_urls", o("square_100", img, "square_200", img), "_image_url_200", img,
                "radius_meters", 100, "strict_radius", false, "users_count", visitors, "checkins_url", url + "/stories",
                "spot_categories", cat == null ? null : new JSONArray().put(catJson(cat, false)), "created_at", date(s.getLong("created")),
                "about", o("phone_number", s.opt("phone"), "hours", s.opt("hours"),
                        "websites", s.has("website") ? new JSONArray().put(s.optString("website")) : new JSONArray()),
                "highlights_count", hl.size(), "highlights_url", url + "/highlights", "photos_url", url + "/photos",
                "resources", o("likes", likeJson(url)),
                "meta", o("trending_now", here.stream().anyMatch(st -> st.optLong("created") > System.currentTimeMillis() - 3600000),
                        "featured", s.optBoolean("featured"), "popular", visitors > 1));
        if (s.has("creator")) j.put("creator", userJson(row("users", s.getInt("creator"))));
        // Detail adds counts per highlight type, leaving out types with none, and the newest three
        // highlights.
        if (detail) {
            JSONArray types = new JSONArray();
            for (JSONObject ht : t("highlight_types")) {
                long n = hl.stream().filter(h -> ints(h.optJSONArray("types")).contains(id(ht))).count();
                if (n > 0) types.put(o("highlight_type", typeJson(ht), "count", n));
            }
            j.put("highlight_types", types).put("highlight_summary", arr(map(hl.subList(0, Math.min(3, hl.size())), h -> highlightJson(h, false))));
        }
        return j;
    }

    private JSONObject typeJson(JSONObject ht) {
        String img = img("t" + id(ht));
        return o("name", ht.optString("name"), "url", "/highlights/types/" + id(ht), "prompt", ht.opt("prompt"), "description", ht.opt("description"),
                "image_urls", o("square_100", img, "square_50", img));
    }

    private Object highlights(String m, String[] p) throws Exception {
        if (p.length == 2 && p[1].equals("types")) return o("highlight_types", arr(map(t("highlight_types"), this::typeJson)));
        if (p.length > 1) throw notFound();
        only(m, "POST");
        // POST /highlights needs spot_url and comment; its types come from highlight_type_urls.
        JSONObject h = add("highlights", o("spot", id(byUrl("spots", required("spot_url"))), "user", id(need()), "comment", required("comment"),
                "types", new JSONArray(typeIds())));
        h.put("updated", h.getLong("created"));
        bump(me);
        status = 201;
        return o("highlight", highlightJson(h, true));
    }

    /** The highlight types named by highlight_type_urls (a comma list). */
    private List<Integer> typeIds() {
        List<Integer> ids = new ArrayList<>();
        for (String u : String.valueOf(q.getOrDefault("highlight_type_urls", "")).split(",")) {
            // Type urls come as /highlights/types/<id> and are rewritten to the table's path; an
            // unknown one is 404.
            if (!u.trim().isEmpty()) ids.add(id(byUrl("highlight_types", u.trim().replace("/highlights/types/", "/highlight_types/"))));
        }
        return ids;
    }

    private JSONObject highlightJson(JSONObject h, boolean withSpot) throws Exception {
        String url = "/highlights/" + id(h);
        List<JSONObject> types = new ArrayList<>();
        for (int i : ints(h.optJSONArray("types"))) types.add(typeJson(row("highlight_types", i)));
        JSONObject spot = row("spots", h.getInt("spot"));
        // The image is the first type's, or the spot's when the highlight has no type.
        return o("url", url, "comment", h.opt("comment"), "updated_at", date(h.getLong("updated")),
                "image_url", types.isEmpty() ? img("s" + id(spot)) : types.get(0).getJSONObject("image_urls").getString("square_100"),
                "user", userJson(row("users", h.getInt("user"))), "highlight_types", arr(types),
                "resources", o("likes", likeJson(url)), "spot", withSpot ? spotJson(spot, false) : null);
    }

    private Object lists(String m, String[] p) throws Exception {
        if (p.length == 1) {
            only(m, "POST");
            JSONObject l = add("lists", o("user", id(need()), "name", required("name"), "description", q.get("description"), "spots", new JSONArray()));
            bump(me);
            status = 201;
            return o("list", listJson(l));
        }
        // Lists with a spot within 25 km of lat/lng, nearest first.
        if (p[1].equals("nearby")) return o("lists", arr(map(listsNear(l -> true, 25000), this::listJson)));
        JSONObject l = byId("lists", p[1]);
        if (p.length == 2) return o("list", listJson(l));
        if (!p[2].equals("spots")) throw notFound();
        // GET on /lists/<id>/spots pages the list's spots in the order they were added.
        if (p.length == 3) return page("spots", map(ints(l.optJSONArray("spots")).stream().map(i -> row("spots", i)).collect(Collectors.toList()), s -> spotJson(s, false)));
        only(m, "PUT");
        // Only the list's owner may add spots to it.
        self(row("users", l.getInt("user")));
        JSONObject s = byId("spots", p[3]);
        // A spot already on the list is not added again, though the stamps still move.
        if (!ints(l.getJSONArray("spots")).contains(id(s))) l.getJSONArray("spots").put(id(s));
        bump(l, me);
        return o("list", listJson(l));
    }

    /** Lists passing the filter with a spot within the given metres of lat/lng, nearest first. */
    private List<JSONObject> listsNear(Predicate<JSONObject> filter, double within) {
        // A list's distance is that of its nearest spot, cut to whole metres. A list with no spots
        // gets Double.MAX_VALUE, which casts to Long.MAX_VALUE and so passes only the unlimited
        // filter.
        ToLongFunction<JSONObject> d = l -> (long) ints(l.optJSONArray("spots")).stream().mapToDouble(i -> away(row("spots", i))).min().orElse(Double.MAX_VALUE);
        return t("lists").stream().filter(filter).filter(l -> d.applyAsLong(l) <= within).sorted(Comparator.comparingLong(d)).collect(Collectors.toList());
    }

    private JSONObject listJson(JSONObject l) throws Exception {
        String url = "/lists/" + id(l);
        List<Integer> spots = ints(l.optJSONArray("spots"));
        // Shows its first spot's image, or one of its own when the list is empty.
        String img = spots.isEmpty() ? img("l" + id(l)) : img("s" + spots.get(0));
        return o("url", url, "name", l.optString("name"), "description", l.opt("description"), "image_urls", o("square_100", img, "square_200", img),
                "user", userJson(row("users", l.getInt("user"))),
                "resources", o("likes", likeJson(url), "spots", o("url", url + "/spots", "count", spots.size())));
    }

    private JSONObject storyJson(JSONObject st) throws Exception {
        String url = "/stories/" + id(st);
        List<JSONObject> users = new ArrayList<>();
        for (int i : ints(st.optJSONArray("users"))) users.add(row("users", i));
        List<JSONObject> acts = new ArrayList<>();
        for (JSONObject c : t("comments")) if (c.optInt("story") == id(st)) acts.add(commentJson(c).put("type", "comment"));
        for (JSONObject ph : t("photos")) if (ph.optInt("story") == id(st)) acts.add(photoJson(ph).put("type", "photo"));
        // Comments and photos are merged oldest first, since the fixed-width ISO strings sort in
        // time order; PhotoUploadTest reads the last one.
        acts.sort(Comparator.comparing(a -> a.optString("created_at")));
        // joined for a member, can_join when the requester follows a member, cannot_join
        // otherwise.
        String state = me == null ? "not_applicable" : users.contains(me) ? "joined"
                : users.stream().anyMatch(u -> "following".equals(follow(me, u))) ? "can_join" : "cannot_join";
        return o("url", url, "created_at", date(st.getLong("created")), "updated_at", date(st.getLong("updated")), "sort_by", date(st.getLong("updated")),
                "spot", spotJson(row("spots", st.getInt("spot")), false), "users", arr(map(users, this::userJson)), "activities", arr(acts),
                "resources", o("likes", likeJson(url)), "participation_state", state, "deleted", false);
    }

    private JSONObject commentJson(JSONObject c) throws Exception {
        return o("url", "/comments/" + id(c), "message", c.optString("message"), "created_at", date(c.getLong("created")),
                "user", userJson(row("users", c.getInt("user"))));
    }

    private JSONObject photoJson(JSONObject ph) throws Exception {
        String url = "/photos/" + id(ph), file = base + "/uploads/" + ph.getString("key");
        JSONObject urls = new JSONObject();
        // Every size points at the same uploaded file.
        for (String k : new String[]{"square_10", "square_50", "square_75", "square_100", "low_res_320x480", "high_res_320x480"}) urls.put(k, file);
        JSONObject st = row("stories", ph.getInt("story"));
        return o("url", url, "resource_url", url, "created_at", date(ph.getLong("created")), "message", "", "photo_urls", urls,
                "user", userJson(row("users", ph.getInt("user"))), "width", ph.optInt("width"), "height", ph.optInt("height"),
                "spot", spotJson(row("spots", st.getInt("spot")), false), "story", o("url", "/stories/" + id(st)), "photo_key", ph.getString("key"),
                "resources", o("likes", likeJson(url)));
    }

    // ---- accounts, search, inviters ----

    private JSONObject token() throws Exception {
        if (!path.equals("/api/oauth/token")) throw notFound();
        JSONObject u;
        // user_basic checks a username or email with its password; facebook_access_token takes a
        // token of the form fb-<id>.
        switch (String.valueOf(q.get("grant_type"))) {
            case "user_basic":
                u = user(required("username"));
                if (u == null || !u.optString("password").equals(q.get("password"))) throw new Fail(401, "Login failed", "Wrong username or password");
                break;
            case "facebook_access_token":
                // the Facebook stand-in's tokens look like "fb-<facebook id>"; a new id makes a new user
                String fb = String.valueOf(q.get("fb_access_token"));
                // A bare "fb-" carries no id and is refused.
                if (!fb.startsWith("fb-") || fb.length() == 3) throw new Fail(401, "Login failed", "Facebook token not accepted");
                u = t("users").stream().filter(v -> fb.substring(3).equals(v.optString("fb_id"))).findFirst().orElse(null);
                if (u == null) {
                    // An unknown Facebook id registers a new user with a random password, already
                    // able to post to Facebook.
                    u = add("users", o("username", fb, "password", UUID.randomUUID().toString(), "first_name", "Facebook", "last_name", "User",
                            "fb_id", fb.substring(3), "can_post_to_facebook", true, "settings", new JSONObject()));
                }
                break;
            default:
                throw new Fail(400, "Unsupported grant", "grant_type must be user_basic or facebook_access_token");
        }
        String token = UUID.randomUUID().toString();
        // The token stays valid while the server runs, whatever expires_in says; the refresh token
        // is not kept.
        tokens.put(token, id(u));
        return o("username", u.getString("username"), "access_token", token, "refresh_token", UUID.randomUUID().toString(), "expires_in", 86400);
    }

    /** Twitter xAuth access token: x_auth_username/x_auth_password from the form or the OAuth header, for a user held here. */
    private Object xAuth(String auth) throws Exception {
        if (!path.equals("/oauth/access_token")) throw notFound();
        if (!auth.startsWith("OAuth ") || !auth.contains("oauth_consumer_key")) throw new Fail(400, "Not signed", "An OAuth Authorization header is required");
        // Quoted OAuth header parameters fill q without replacing form values.
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
        while (m.find()) q.putIfAbsent(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        JSONObject u = user(String.valueOf(q.get("x_auth_username")));
        if (u == null || !u.optString("password").equals(q.get("x_auth_password"))) throw new Fail(401, "Not authorized", "Wrong username or password");
        String token = "tw-" + UUID.randomUUID();
        twitterTokens.put(token, id(u));
        // Answers form-encoded text, the shape of an OAuth access-token reply.
        return ("oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&screen_name=" + u.getString("username")).getBytes(StandardCharsets.UTF_8);
    }

    private JSONObject search() throws Exception {
        String s = required("q");
        // Users match by username or full name, spots by the spot search filters with no distance
        // limit, and lists and guides by their text fields.
        return o("users", arr(map(users(u -> has(u.optString("username"), s) || has(u.optString("first_name") + " " + u.optString("last_name"), s)), this::userJson)),
                "spots", arr(map(spotsFiltered(t("spots"), Double.MAX_VALUE), x -> spotJson(x, false))),
                "lists", arr(map(t("lists").stream().filter(l -> has(l.optString("name"), s) || has(l.optString("description"), s)).collect(Collectors.toList()), this::listJson)),
                "guides", arr(map(t("guides").stream().filter(g -> has(g.optString("name"), s) || has(g.optString("extended_name"), s)
                        || has(g.optString("metro_name"), s)).collect(Collectors.toList()), this::guideJson)));
    }

    private JSONObject inviters(String[] p) throws Exception {
        need();
        List<JSONObject> found = new ArrayList<>(), contacts = new ArrayList<>();
        switch (p.length == 2 ? p[1] : "") {
            case "facebook.json":
            case "twitter.json":
                // facebook.json gives facebook, and twitter.json gives twitter.
                String svc = p[1].substring(0, p[1].indexOf('.'));
                if (!me.optBoolean("can_post_to_" + svc)) {
                    // the provider's sign-in is taken as granted at once, and the browser sent back to the app
                    me.put("can_post_to_" + svc, true);
                    bump(me);
                    location = required("redirect_url");
                    status = 302;
                    return new JSONObject();
                }
                // Once connected, the found users are all others with a Facebook id or a Twitter
                // username set.
                found = users(u -> u != me && !u.optString(svc.equals("facebook") ? "fb_id" : "twitter_username").isEmpty());
                break;
            case "search.json":
                String s = required("q");
                found = users(u -> u != me && (has(u.optString("username"), s) || has(u.optString("email"), s)
                        || has(u.optString("first_name") + " " + u.optString("last_name"), s)));
                // An address that matches no one becomes a contact to invite.
                if (found.isEmpty() && s.contains("@")) contacts.add(o("email", s, "name", "", "send_invite_url", "/send_invites"));
                break;
            case "addressbook.json":
                // The body is JSON with parallel emails and names arrays, where names[i] names
                // emails[i].
                JSONObject book = new JSONObject(new String(rawBody, StandardCharsets.UTF_8));
                JSONArray emails = book.optJSONArray("emails"), names = book.optJSONArray("names");
                for (int i = 0; emails != null && i < emails.length(); i++) {
                    String e = emails.optString(i);
                    List<JSONObject> u = users(v -> v.optString("email").equalsIgnoreCase(e));
                    // A member's address adds that member, except oneself; an unknown address
                    // becomes a contact.
                    if (u.isEmpty()) contacts.add(o("email", e, "name", names == null ? "" : names.optString(i), "send_invite_url", "/send_invites"));
                    else if (u.get(0) != me) found.add(u.get(0));
                }
                break;
            default:
                throw notFound();
        }
        // no "contacts" key when there are none: a name search then lists its users as people, without "request all"
        return o("users", arr(map(found, this::userJson)), "contacts", contacts.isEmpty() ? null : arr(contacts));
    }

    private JSONObject friendshipRequest() throws Exception {
        if (!path.equals("/friendships/request")) throw notFound();
        need();
        List<JSONObject> l = new ArrayList<>();
        // user_id is a comma list of user urls; each is followed as POST /users/<id>/follow would,
        // skipping oneself.
        for (String url : required("user_id").split(",")) {
            JSONObject u = byUrl("users", url.trim());
            if (u != me) l.add(follows("POST", "follow", u).getJSONObject("user"));
        }
        return o("users", arr(l));
    }

    private JSONObject sendInvites() {
        need();
        // Returns the trimmed addresses that contain @; no mail is sent.
        return o("invited", new JSONArray(Arrays.stream(required("email_list").split(",")).map(String::trim)
                .filter(e -> e.contains("@")).collect(Collectors.toList())));
    }


    /**
     * A row-to-JSON function that may throw the checked exceptions that org.json and the helpers
     * declare.
     */
    private interface Render {
        JSONObject apply(JSONObject row) throws Exception;
    }

    private static List<JSONObject> map(List<JSONObject> rows, Render f) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : rows) l.add(f.apply(r));
        return l;
    }
}
