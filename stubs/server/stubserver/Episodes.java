// Part of the API server stand-in (see ApiServer): posts (hitomebo and hitokoto episodes), the
// switch that makes them, their votes, photos and areas, and the lists that show them.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Episodes {
    static final int HITOMEBORE = 1;
    static final int HITOKOTO = 2;
    static final int MEMO = 1;
    static final int OPEN = 3;
    /** How near, in metres, another hitomebore must be to match. */
    static final double MATCH_DISTANCE = 500;
    static final double DEFAULT_RADIUS = 3000;

    static final class Post {
        int id;
        int userId;
        int typeId;
        double lat;
        double lon;
        int secret;
        String subject = "";
        String body = "";
        int dataStatus = MEMO;
        long timeEntry;
        long timeModify;
        int commentShareSex;
        String areaNickname = "";
        int matchId;
        int matchStatus;
        final List<Integer> matchGroup = new ArrayList<>();
        final Set<Integer> votes = new LinkedHashSet<>();
        byte[] original;
        byte[] square;
    }

    private Episodes() {
    }

    static List<Post> posts(ApiServer server) {
        return server.posts;
    }

    static Post post(ApiServer server, int id) {
        for (Post post : posts(server)) {
            if (post.id == id) {
                return post;
            }
        }
        return null;
    }

    static boolean hasShared(ApiServer server, ApiServer.User user) {
        for (Post post : posts(server)) {
            if (post.userId == user.id && post.dataStatus == OPEN) {
                return true;
            }
        }
        return false;
    }

    /** Whether a viewer may see a post: its owner always, others once it is open. */
    static boolean visible(Post post, ApiServer.User viewer) {
        return post.userId == viewer.id || post.dataStatus == OPEN;
    }

    static void register(ApiServer server) {
        server.onUser("hitomebo_list", exchange -> list(server, exchange));

        // Cheers are votes on the user's posts; konomis are hello votes on the user's card.
        // Bravos come from the web's fashion pages, which this stand-in does not have.
        server.onUser("hitomebo_user", exchange -> {
            Set<Integer> ids = new LinkedHashSet<>();
            if (exchange.param("hitomebo_user_cheers").equals("1")) {
                ids.addAll(cheerers(server, exchange.user));
            } else if (exchange.param("hitomebo_user_konomi").equals("1")) {
                ids.addAll(Hellos.voters(server, exchange.user.id));
            }
            JSONArray users = new JSONArray();
            for (int id : ids) {
                users.put(userJson(server, server.users.get(id)));
            }
            JSONObject answer = ApiServer.status(ApiServer.OK);
            Exchange.put(answer, "hitomebo_user", users);
            Exchange.put(answer, "page_next", false);
            Exchange.put(answer, "page_prev", false);
            exchange.json(answer);
        });

        server.onUser("hitomebo_vote", exchange -> {
            Post post = post(server, exchange.intParam("hitomebo_id", 0));
            if (post == null || !visible(post, exchange.user)) {
                exchange.json(ApiServer.status(15));
                return;
            }
            if (exchange.intParam("hitomebo_vote_type", 0) == 1) {
                if (post.votes.add(exchange.user.id) && post.userId != exchange.user.id) {
                    Histories.add(server, exchange.user.id, post.userId, "エールされました", post.subject, "episode", post.id, false);
                }
            } else {
                post.votes.remove(exchange.user.id);
            }
            exchange.json(postsAnswer(server, exchange.user, List.of(post)));
        });

        server.onUser("hitomebo_delete", exchange -> {
            Post post = post(server, exchange.intParam("hitomebo_id", 0));
            if (post == null || post.userId != exchange.user.id) {
                exchange.json(ApiServer.status(14));
                return;
            }
            posts(server).remove(post);
            exchange.json(ApiServer.status(ApiServer.OK));
        });

        // The switch: a new draft at the fix. A hitomebore matches the other sex's hitomebore
        // made near it in the last hour; with none, the user was alone.
        server.onUser("hitomebo_matching", exchange -> {
            Post post = draft(server, exchange, HITOMEBORE);
            for (Post other : posts(server)) {
                ApiServer.User owner = server.users.get(other.userId);
                if (other != post && other.typeId == HITOMEBORE && owner.sex != exchange.user.sex
                        && post.timeEntry - other.timeEntry < 3600 && distance(post.lat, post.lon, other.lat, other.lon) <= MATCH_DISTANCE) {
                    post.matchGroup.add(owner.id);
                }
            }
            post.matchId = post.matchGroup.isEmpty() ? 5 : 1;
            post.matchStatus = post.matchGroup.size() > 1 ? 4 : 1;
            exchange.json(postsAnswer(server, exchange.user, List.of(post)));
        });
        server.onUser("hitomebo_not_matching", exchange ->
                exchange.json(postsAnswer(server, exchange.user, List.of(draft(server, exchange, exchange.intParam("hitomebo_type_id", HITOKOTO))))));

        server.onUser("hitomebo_post", exchange -> {
            Post post = post(server, exchange.intParam("hitomebo_id", 0));
            if (post == null || post.userId != exchange.user.id) {
                exchange.json(ApiServer.status(14));
                return;
            }
            post.subject = exchange.param("hitomebo_subject");
            post.body = exchange.param("hitomebo_body");
            post.commentShareSex = exchange.intParam("hitomebo_comment_share_sex", 0);
            post.secret = exchange.intParam("hitomebo_latlon_secret", 0);
            boolean opening = post.dataStatus != OPEN && exchange.param("hitomebo_share").equals("1");
            post.dataStatus = exchange.param("hitomebo_share").equals("1") ? OPEN : MEMO;
            if (opening) {
                Histories.add(server, post.userId, 0, "エピソードが投稿されました", post.subject, "episode", post.id, true);
            }
            // 1: the room became same-sex only, so the other sex's comments go; 2: all go.
            String bulkDelete = exchange.param("hitomebo_comment_bulk_delete");
            if (bulkDelete.equals("1") || bulkDelete.equals("2")) {
                int ownerSex = exchange.user.sex;
                server.comments.removeIf(c -> c.episodeId == post.id
                        && (bulkDelete.equals("2") || server.users.get(c.userId).sex != ownerSex));
            }
            if (exchange.param("is_picture").equals("1") && !exchange.param("lat").isEmpty()) {
                post.lat = exchange.doubleParam("lat", post.lat);
                post.lon = exchange.doubleParam("lon", post.lon);
                post.areaNickname = area(server, post.lat, post.lon);
            }
            post.timeModify = ApiServer.now();
            exchange.json(postsAnswer(server, exchange.user, List.of(post)));
        });

        server.onUser("hitomebo_picture_file_post", exchange -> {
            Post post = post(server, exchange.intParam("hitomebo_id", 0));
            if (post == null || post.userId != exchange.user.id || !exchange.files.containsKey("original")) {
                exchange.json(ApiServer.status(14));
                return;
            }
            post.original = exchange.files.get("original");
            post.square = exchange.files.get("square");
            exchange.json(ApiServer.status(ApiServer.OK));
        });

        server.onUser("hitomebo_picture_delete", exchange -> {
            Post post = post(server, exchange.intParam("hitomebo_id", 0));
            if (post == null || post.userId != exchange.user.id) {
                exchange.json(ApiServer.status(14));
                return;
            }
            post.original = null;
            post.square = null;
            exchange.json(ApiServer.status(ApiServer.OK));
        });

        server.on("img/picture", exchange -> {
            Post post = post(server, exchange.intParam("hitomebo_id", 0));
            byte[] image = post == null ? null : exchange.param("kind").equals("square") ? post.square : post.original;
            if (image == null) {
                exchange.send(404, "text/plain", new byte[0]);
            } else {
                exchange.send(200, "image/jpeg", image);
            }
        });

        server.onUser("is_secret", exchange -> {
            JSONObject answer = ApiServer.status(ApiServer.OK);
            Exchange.put(answer, "is_secret", secretArea(server, exchange.doubleParam("lat", 0), exchange.doubleParam("lon", 0)));
            exchange.json(answer);
        });

        server.onUser("area", exchange -> {
            String name = area(server, exchange.doubleParam("lat", 0), exchange.doubleParam("lon", 0));
            JSONObject answer = ApiServer.status(ApiServer.OK);
            JSONArray areas = new JSONArray();
            if (!name.isEmpty()) {
                JSONObject area = new JSONObject();
                Exchange.put(area, "area_nickname", name);
                areas.put(area);
            }
            Exchange.put(answer, "area", areas);
            exchange.json(answer);
        });
    }

    private static Post draft(ApiServer server, Exchange exchange, int typeId) {
        Post post = new Post();
        post.id = server.newId();
        post.userId = exchange.user.id;
        post.typeId = typeId;
        post.lat = exchange.doubleParam("lat", 0);
        post.lon = exchange.doubleParam("lon", 0);
        post.timeEntry = ApiServer.now();
        post.timeModify = post.timeEntry;
        post.areaNickname = area(server, post.lat, post.lon);
        posts(server).add(post);
        return post;
    }

    /**
     * The world list is open posts near the point, newest first; with user_id, the user's own
     * posts, memos too; with episode_id, that one post where the viewer may see it.
     */
    private static void list(ApiServer server, Exchange exchange) throws Exception {
        ApiServer.User viewer = exchange.user;
        boolean own = !exchange.param("user_id").isEmpty();
        boolean located = !exchange.param("lat").isEmpty() && !exchange.param("lat").equals("null");
        double lat = exchange.doubleParam("lat", 0);
        double lon = exchange.doubleParam("lon", 0);
        double radius = exchange.doubleParam("radius", own ? Double.MAX_VALUE : DEFAULT_RADIUS);
        long before = (long) exchange.doubleParam("hitomebo_lt_time", Long.MAX_VALUE);
        List<Post> found = new ArrayList<>();
        for (Post post : posts(server)) {
            if (!exchange.param("episode_id").isEmpty()) {
                if (post.id == exchange.intParam("episode_id", 0) && visible(post, viewer)) {
                    found.add(post);
                }
            } else if (own ? post.userId == exchange.intParam("user_id", 0) && visible(post, viewer)
                    : post.dataStatus == OPEN && (!located || distance(lat, lon, post.lat, post.lon) <= radius)
                    && post.timeEntry <= before) {
                found.add(post);
            }
        }
        found.sort(Comparator.comparingLong((Post p) -> p.timeEntry).reversed().thenComparing((Post p) -> -p.id));
        int offset = exchange.intParam("hitomebo_list_offset", 0);
        int limit = exchange.intParam("hitomebo_list_limit", 10);
        List<Post> page = found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));

        JSONObject answer = postsAnswer(server, viewer, page);
        if (page.isEmpty()) {
            // The app reads a null list, not an empty one, as "nothing here".
            Exchange.put(answer, "hitomebo", JSONObject.NULL);
        }
        if (located || !page.isEmpty()) {
            JSONObject center = new JSONObject();
            Exchange.put(center, "center_lat", String.valueOf(located ? lat : page.get(0).lat));
            Exchange.put(center, "center_lon", String.valueOf(located ? lon : page.get(0).lon));
            Exchange.put(center, "center_radius", radius == Double.MAX_VALUE ? DEFAULT_RADIUS : radius);
            Exchange.put(answer, "center_geometry", center);
        }
        JSONArray counts = new JSONArray();
        counts.put(counts(server, viewer));
        Exchange.put(answer, "hitomebo_user_count", counts);
        JSONObject profile = new JSONObject();
        Exchange.put(profile, "fashion_img_url", server.avatarUrl(viewer.id, "l"));
        Exchange.put(profile, "profile_message", viewer.message);
        Exchange.put(answer, "user_profile", profile);
        Exchange.put(answer, "spot_columns", own ? new JSONArray() : Columns.spots(server, located, lat, lon, radius));
        Exchange.put(answer, "page_next", offset + limit < found.size());
        Exchange.put(answer, "page_prev", offset > 0);
        exchange.json(answer);
    }

    static JSONObject postsAnswer(ApiServer server, ApiServer.User viewer, List<Post> posts) {
        JSONArray array = new JSONArray();
        for (Post post : posts) {
            array.put(postJson(server, viewer, post));
        }
        JSONObject answer = ApiServer.status(ApiServer.OK);
        Exchange.put(answer, "hitomebo", array);
        return answer;
    }

    static JSONObject postJson(ApiServer server, ApiServer.User viewer, Post post) {
        ApiServer.User owner = server.users.get(post.userId);
        JSONObject json = new JSONObject();
        Exchange.put(json, "hitomebo_id", post.id);
        Exchange.put(json, "hitomebo_type_id", post.typeId);
        Exchange.put(json, "hitomebo_type_name", post.typeId == HITOMEBORE ? "hitomebo" : "hitokoto");
        Exchange.put(json, "hitomebo_lat", post.lat);
        Exchange.put(json, "hitomebo_lon", post.lon);
        Exchange.put(json, "hitomebo_latlon_secret", post.secret);
        Exchange.put(json, "hitomebo_subject", post.subject);
        Exchange.put(json, "hitomebo_body", post.body);
        Exchange.put(json, "hitomebo_my_flag", post.userId == viewer.id ? 1 : 0);
        Exchange.put(json, "hitomebo_data_status", post.dataStatus);
        Exchange.put(json, "hitomebo_time_entry", post.timeEntry);
        Exchange.put(json, "hitomebo_time_modify", post.timeModify);
        Exchange.put(json, "hitomebo_share_sex", 0);
        Exchange.put(json, "hitomebo_comment_share_sex", post.commentShareSex);
        Exchange.put(json, "user_boretar_url_l", server.avatarUrl(owner.id, "l"));
        Exchange.put(json, "user_boretar_url_m", server.avatarUrl(owner.id, "m"));
        Exchange.put(json, "user_boretar_url_s", server.avatarUrl(owner.id, "s"));
        Exchange.put(json, "user_boretar_url_ss", server.avatarUrl(owner.id, "s"));
        Exchange.put(json, "area_nickname", post.areaNickname);
        Exchange.put(json, "area_name", post.areaNickname);
        Exchange.put(json, "timezone", "Asia/Tokyo");
        Exchange.put(json, "episode_id", post.id);
        Exchange.put(json, "episode_vote_count", post.votes.size());
        Exchange.put(json, "episode_vote_post", post.votes.contains(viewer.id) ? 1 : 0);
        Exchange.put(json, "episode_comment_count", Meetings.count(server, post.id));
        Exchange.put(json, "episode_open", post.dataStatus == OPEN ? 1 : 0);
        Exchange.put(json, "match_id", post.matchId);
        Exchange.put(json, "match_status", post.matchStatus);
        Exchange.put(json, "user_id", owner.id);
        Exchange.put(json, "user_nickname", owner.nickname);
        Exchange.put(json, "user_sex", owner.sex);
        Exchange.put(json, "url_link", 0);
        JSONArray pictures = new JSONArray();
        if (post.original != null) {
            JSONObject picture = new JSONObject();
            Exchange.put(picture, "original_url", server.baseUrl() + "img/picture?kind=original&hitomebo_id=" + post.id);
            Exchange.put(picture, "square_url", server.baseUrl() + "img/picture?kind=square&hitomebo_id=" + post.id);
            pictures.put(picture);
        }
        Exchange.put(json, "pictures", pictures);
        JSONArray group = new JSONArray();
        for (int id : post.matchGroup) {
            JSONObject member = new JSONObject();
            Exchange.put(member, "user_boretar_url_m", server.avatarUrl(id, "m"));
            Exchange.put(member, "user_sex", server.users.get(id).sex);
            group.put(member);
        }
        Exchange.put(json, "match_group", group);
        return json;
    }

    static Set<Integer> cheerers(ApiServer server, ApiServer.User user) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Post post : posts(server)) {
            if (post.userId == user.id) {
                for (int voter : post.votes) {
                    if (voter != user.id) {
                        ids.add(voter);
                    }
                }
            }
        }
        return ids;
    }

    static JSONObject counts(ApiServer server, ApiServer.User user) {
        JSONObject counts = new JSONObject();
        int cheers = cheerers(server, user).size();
        int konomis = Hellos.voters(server, user.id).size();
        Exchange.put(counts, "user_id", user.id);
        for (String key : new String[]{"hitomebo_num_cheers", "hitomebo_num_cheer_favorites", "hitomebo_user_vote_count_own", "hitomebo_user_vote_count_all"}) {
            Exchange.put(counts, key, cheers);
        }
        for (String key : new String[]{"fashion_num_bravos", "fashion_num_bravo_favorites", "fashion_vote_bravo_count_own", "fashion_vote_bravo_count_all"}) {
            Exchange.put(counts, key, 0);
        }
        for (String key : new String[]{"fashion_num_konomis", "fashion_num_konomi_favorites", "fashion_vote_konomi_count_own", "fashion_vote_konomi_count_all"}) {
            Exchange.put(counts, key, konomis);
        }
        return counts;
    }

    static JSONObject userJson(ApiServer server, ApiServer.User user) {
        JSONObject json = counts(server, user);
        Exchange.put(json, "user_account", "user" + user.id);
        Exchange.put(json, "user_sex", user.sex);
        Exchange.put(json, "user_birthday", "");
        Exchange.put(json, "user_app_nickname", user.nickname);
        Exchange.put(json, "user_time_lastupdate", ApiServer.now());
        Exchange.put(json, "user_boretar_url_l", server.avatarUrl(user.id, "l"));
        Exchange.put(json, "user_boretar_url_m", server.avatarUrl(user.id, "m"));
        Exchange.put(json, "user_boretar_url_s", server.avatarUrl(user.id, "s"));
        return json;
    }

    /** The name of the operator's area nearest the point within its radius, or "". */
    static String area(ApiServer server, double lat, double lon) {
        JSONObject area = nearestArea(server, lat, lon);
        return area == null ? "" : area.optString("area_nickname");
    }

    static boolean secretArea(ApiServer server, double lat, double lon) {
        JSONObject area = nearestArea(server, lat, lon);
        return area != null && area.optBoolean("secret");
    }

    private static JSONObject nearestArea(ApiServer server, double lat, double lon) {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (Object item : ApiServer.iterate(server.data.optJSONArray("areas"))) {
            JSONObject area = (JSONObject) item;
            double d = distance(lat, lon, area.optDouble("lat"), area.optDouble("lon"));
            if (d <= area.optDouble("radius") && d < best) {
                best = d;
                nearest = area;
            }
        }
        return nearest;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The operator's members' posts, dated minutes before the server started. */
    static List<Post> load(ApiServer server) {
        List<Post> posts = new ArrayList<>();
        for (Object item : ApiServer.iterate(server.data.optJSONArray("posts"))) {
            JSONObject json = (JSONObject) item;
            Post post = new Post();
            post.id = server.newId();
            post.userId = json.optInt("user_id");
            post.typeId = json.optInt("type_id", HITOKOTO);
            post.lat = json.optDouble("lat");
            post.lon = json.optDouble("lon");
            post.subject = json.optString("subject");
            post.body = json.optString("body");
            post.dataStatus = OPEN;
            post.timeEntry = ApiServer.now() - json.optLong("minutes_ago") * 60;
            post.timeModify = post.timeEntry;
            post.areaNickname = area(server, post.lat, post.lon);
            posts.add(post);
        }
        return posts;
    }

    static String isoTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new java.util.Date(seconds * 1000));
    }
}
