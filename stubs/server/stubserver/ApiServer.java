// Stand-in for the app's API server (def.getUrl), which can't be had here: a small HTTP server on
// 127.0.0.1 that keeps its data in memory and answers each endpoint the app calls with the JSON
// keys the app's parsers read, computed from what the app sent before. What only the operator
// makes (members and their posts, columns, spot columns, notices, help texts, areas) comes from
// data.json beside it. Endpoints are grouped by feature in the other classes of this package.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ApiServer {
    public static final String BASE_PATH = "/hitomebo/current/";
    static final int OK = 0;
    static final int RELOGIN = 800;
    static final int NOT_REGISTERED = 700;

    interface Handler {
        void handle(Exchange exchange) throws Exception;
    }

    static final class User {
        final int id;
        String uiid;
        String token;
        String session;
        boolean registered;
        String nickname;
        int sex;
        String message = "";
        String messageDate = "";
        int messageShareSex;
        final Set<Integer> follows = new LinkedHashSet<>();

        User(int id) {
            this.id = id;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    final JSONObject data;
    final Map<Integer, User> users = new LinkedHashMap<>();
    private int nextId = 1000;
    final List<String> log = new ArrayList<>();
    final List<Episodes.Post> posts;
    final List<Meetings.Comment> comments = new ArrayList<>();
    final List<Histories.Event> events = new ArrayList<>();
    final List<Columns.Comment> columnComments = new ArrayList<>();
    final List<Hellos.Comment> helloComments = new ArrayList<>();
    final Map<Integer, Set<Integer>> helloVotes = new HashMap<>();

    /** While true, every request is answered 503 with no body, as by a server that is down. */
    public volatile boolean down;

    public ApiServer() throws Exception {
        data = readData();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", raw -> {
            String path = raw.getRequestURI().getPath();
            String name = path.startsWith(BASE_PATH) ? path.substring(BASE_PATH.length()) : path;
            try {
                Exchange exchange = new Exchange(raw, name);
                synchronized (this) {
                    log.add(raw.getRequestMethod() + " " + name + " " + exchange.query + " " + exchange.body);
                    Handler handler = handlers.get(name);
                    for (Map.Entry<String, Handler> prefix : handlers.entrySet()) {
                        if (handler == null && prefix.getKey().endsWith("/") && name.startsWith(prefix.getKey())) {
                            handler = prefix.getValue();
                        }
                    }
                    if (down) {
                        exchange.send(503, "text/plain", new byte[0]);
                    } else if (handler == null) {
                        exchange.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        handler.handle(exchange);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                raw.sendResponseHeaders(500, -1);
            } finally {
                raw.close();
            }
        });
        for (Object member : iterate(data.getJSONArray("members"))) {
            JSONObject m = (JSONObject) member;
            User user = new User(m.getInt("id"));
            user.registered = true;
            user.nickname = m.getString("nickname");
            user.sex = m.getInt("sex");
            user.message = m.optString("message");
            user.messageDate = m.optString("message_date");
            user.messageShareSex = m.optInt("message_share_sex");
            users.put(user.id, user);
        }
        posts = Episodes.load(this);
        Accounts.register(this);
        Episodes.register(this);
        Meetings.register(this);
        Histories.register(this);
        Columns.register(this);
        Hellos.register(this);
        Pages.register(this);
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL the app's hitomebo.api setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE_PATH;
    }

    /** Each request seen, as "METHOD endpoint {query} {body}", oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    void on(String endpoint, Handler handler) {
        handlers.put(endpoint, handler);
    }

    /** An endpoint that needs a logged-in user: an unknown or lapsed token gets status 800. */
    void onUser(String endpoint, Handler handler) {
        on(endpoint, exchange -> {
            exchange.user = userByToken(exchange.param("user_token"));
            if (exchange.user == null) {
                exchange.json(status(RELOGIN));
            } else {
                handler.handle(exchange);
            }
        });
    }

    User newUser() {
        User user = new User(nextId++);
        users.put(user.id, user);
        return user;
    }

    User userByToken(String token) {
        for (User user : users.values()) {
            if (token != null && !token.isEmpty() && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    /** A member's login, for calls made as that member from another device. */
    public synchronized String tokenOf(int userId) {
        User user = users.get(userId);
        if (user.token == null) {
            user.token = newToken();
        }
        return user.token;
    }

    /** Ends every login, as sessions lapse on the real server; the app's next call gets 800. */
    public synchronized void expireSessions() {
        for (User user : users.values()) {
            user.token = null;
        }
    }

    /** An episode as a user would have left it, for a run that starts from there. */
    public synchronized int addPost(int userId, int typeId, double lat, double lon, String subject, String body, boolean open) {
        Episodes.Post post = new Episodes.Post();
        post.id = newId();
        post.userId = userId;
        post.typeId = typeId;
        post.lat = lat;
        post.lon = lon;
        post.subject = subject;
        post.body = body;
        post.dataStatus = open ? Episodes.OPEN : Episodes.MEMO;
        post.timeEntry = now();
        post.timeModify = post.timeEntry;
        post.areaNickname = Episodes.area(this, lat, lon);
        posts.add(post);
        return post.id;
    }

    /**
     * Answers an empty comment body with status 12 and, when the app asks for the check, one
     * holding an NG word with status 18. Returns whether it answered.
     */
    boolean refusesBody(Exchange exchange, String body) throws IOException {
        if (body.isEmpty()) {
            exchange.json(status(12));
            return true;
        }
        if (exchange.param("ngword_check").equals("1") && hasNgWord(body)) {
            exchange.json(status(18));
            return true;
        }
        return false;
    }

    /** Whether a text holds one of the operator's NG words. */
    private boolean hasNgWord(String text) {
        for (Object word : iterate(data.optJSONArray("ng_words"))) {
            if (text.contains(word.toString())) {
                return true;
            }
        }
        return false;
    }

    int newId() {
        return nextId++;
    }

    static JSONObject status(int status) {
        JSONObject answer = new JSONObject();
        Exchange.put(answer, "x_hitomebo_status", status);
        return answer;
    }

    static List<Object> iterate(JSONArray array) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.opt(i));
        }
        return items;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String avatarUrl(int userId, String size) {
        return baseUrl() + "img/avatar?user_id=" + userId + "&size=" + size;
    }

    private static JSONObject readData() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubserver/data.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("stubserver/data.json", e);
        }
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
