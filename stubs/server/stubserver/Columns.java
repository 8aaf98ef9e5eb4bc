// Part of the API server stand-in (see ApiServer): the operator's columns and spots, and the
// comments users write on columns and their reply threads.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Columns {
    static final int PAGE = 10;

    static final class Comment {
        int id;
        int columnId;
        int userId;
        String body;
        long time;
        /** The comment this one answers, and the thread's first comment; both 0 for a first comment. */
        int responseId;
        int rootId;
        final Set<Integer> votes = new LinkedHashSet<>();
    }

    private Columns() {
    }

    static void register(ApiServer server) {
        server.onUser("column_list", exchange -> {
            List<JSONObject> columns = new ArrayList<>();
            for (Object item : ApiServer.iterate(server.data.optJSONArray("columns"))) {
                columns.add((JSONObject) item);
            }
            String sort = exchange.param("sort");
            Comparator<JSONObject> newest = Comparator.comparing((JSONObject c) -> c.optString("article_date")).reversed();
            if (sort.equals("rank")) {
                columns.sort(Comparator.comparingInt((JSONObject c) -> -threads(server, c.optInt("id")).size()).thenComparing(newest));
            } else if (sort.equals("new_comment")) {
                columns.sort(Comparator.comparingLong((JSONObject c) -> -lastCommentTime(server, c.optInt("id"))).thenComparing(newest));
            } else {
                columns.sort(newest);
            }
            int page = Math.max(1, exchange.intParam("page", 1));
            JSONArray array = new JSONArray();
            for (JSONObject column : columns.subList(Math.min((page - 1) * PAGE, columns.size()), Math.min(page * PAGE, columns.size()))) {
                JSONObject json = columnJson(server, column);
                JSONArray previews = new JSONArray();
                List<Comment> threads = threads(server, column.optInt("id"));
                for (Comment comment : threads.subList(0, Math.min(3, threads.size()))) {
                    previews.put(itemJson(server, exchange.user, comment));
                }
                Exchange.put(json, "comments", previews);
                array.put(json);
            }
            JSONObject answer = ApiServer.status(ApiServer.OK);
            Exchange.put(answer, "columns", array);
            Exchange.put(answer, "limit", Math.max(1, (columns.size() + PAGE - 1) / PAGE));
            exchange.json(answer);
        });

        // A comment with its column and replies; one that is gone comes back with no column.
        server.onUser("column_comment", exchange -> {
            Comment comment = comment(server, exchange.intParam("hitomebo_comment_id", 0));
            JSONObject answer = ApiServer.status(ApiServer.OK);
            if (comment == null) {
                Exchange.put(answer, "column", JSONObject.NULL);
                exchange.json(answer);
                return;
            }
            Comment root = comment.rootId == 0 ? comment : comment(server, comment.rootId);
            Exchange.put(answer, "column", columnJson(server, column(server, root.columnId)));
            Exchange.put(answer, "comment", itemJson(server, exchange.user, root));
            JSONArray responses = new JSONArray();
            for (Comment reply : replies(server, root.id)) {
                responses.put(itemJson(server, exchange.user, reply));
            }
            Exchange.put(answer, "responses", responses);
            exchange.json(answer);
        });

        // A new comment on a column, a reply (response_hitomebo_comment_id) or, with
        // hitomebo_comment_id, an edit of one's own. ngword_check refuses the operator's NG words.
        server.onUser("column_comment_post", exchange -> {
            String body = exchange.param("hitomebo_comment_body").trim();
            if (server.refusesBody(exchange, body)) {
                return;
            }
            Comment comment;
            if (!exchange.param("hitomebo_comment_id").isEmpty()) {
                comment = comment(server, exchange.intParam("hitomebo_comment_id", 0));
                if (comment == null || comment.userId != exchange.user.id) {
                    exchange.json(ApiServer.status(comment == null ? 19 : 14));
                    return;
                }
                comment.body = body;
            } else {
                comment = new Comment();
                comment.columnId = exchange.intParam("column_id", 0);
                comment.responseId = exchange.intParam("response_hitomebo_comment_id", 0);
                Comment replied = comment(server, comment.responseId);
                if (comment.responseId != 0 && replied == null || column(server, comment.columnId) == null) {
                    exchange.json(ApiServer.status(19));
                    return;
                }
                if (replied != null) {
                    comment.rootId = replied.rootId == 0 ? replied.id : replied.rootId;
                }
                comment.id = server.newId();
                comment.userId = exchange.user.id;
                comment.body = body;
                comment.time = ApiServer.now();
                server.columnComments.add(comment);
                if (replied == null) {
                    JSONObject column = column(server, comment.columnId);
                    Histories.add(server, exchange.user.id, 0, "コラムにコメントしました", body, "comment", comment.id, true).relation =
                            Histories.relation("column", comment.columnId, column.optString("title"), image(server, column), column.optString("article_date"));
                } else {
                    Comment root = comment(server, comment.rootId);
                    Histories.add(server, exchange.user.id, replied.userId, "レスがつきました", body, "comment_responses", comment.rootId, false).relation =
                            Histories.relation("comment", root.id, root.body, server.avatarUrl(root.userId, "s"), Histories.day(root.time));
                }
            }
            JSONObject answer = ApiServer.status(ApiServer.OK);
            ApiServer.User author = server.users.get(comment.userId);
            JSONObject json = new JSONObject();
            Exchange.put(json, "hitomebo_comment_id", String.valueOf(comment.id));
            Exchange.put(json, "hitomebo_comment_body", comment.body);
            Exchange.put(json, "hitomebo_comment_time", comment.time);
            Exchange.put(json, "user_id", author.id);
            Exchange.put(json, "user_nickname", author.nickname);
            Exchange.put(json, "user_sex", author.sex);
            Exchange.put(json, "hitomebo_comment_vote_count", comment.votes.size());
            Exchange.put(json, "hitomebo_comment_vote_post", false);
            Exchange.put(answer, "column_comment", json);
            exchange.json(answer);
        });

        server.onUser("column_comment_vote", exchange -> {
            Comment comment = comment(server, exchange.intParam("hitomebo_comment_id", 0));
            exchange.vote(comment == null ? null : comment.votes);
        });

        // The author deletes, and so does the thread's owner for its replies; a first comment
        // takes its replies with it.
        server.onUser("column_comment_delete", exchange -> {
            Comment comment = comment(server, exchange.intParam("hitomebo_comment_id", 0));
            Comment root = comment == null ? null : comment(server, comment.rootId);
            if (comment == null || comment.userId != exchange.user.id && (root == null || root.userId != exchange.user.id)) {
                exchange.json(ApiServer.status(comment == null ? 19 : 14));
                return;
            }
            server.columnComments.removeIf(c -> c == comment || c.rootId == comment.id);
            exchange.json(ApiServer.status(ApiServer.OK));
        });

        server.on("img/column", exchange -> exchange.send(200, "image/png",
                Accounts.png(160, 90, new java.awt.Color(240, 200, 120), false)));
    }

    /** A column's first comments, newest first. */
    static List<Comment> threads(ApiServer server, int columnId) {
        List<Comment> found = new ArrayList<>();
        for (Comment comment : server.columnComments) {
            if (comment.columnId == columnId && comment.rootId == 0) {
                found.add(0, comment);
            }
        }
        return found;
    }

    /** A thread's replies, oldest first. */
    static List<Comment> replies(ApiServer server, int rootId) {
        List<Comment> found = new ArrayList<>();
        for (Comment comment : server.columnComments) {
            if (comment.rootId == rootId) {
                found.add(comment);
            }
        }
        return found;
    }

    private static long lastCommentTime(ApiServer server, int columnId) {
        long last = 0;
        for (Comment comment : server.columnComments) {
            if (comment.columnId == columnId) {
                last = Math.max(last, comment.time);
            }
        }
        return last;
    }

    static Comment comment(ApiServer server, int id) {
        for (Comment comment : server.columnComments) {
            if (comment.id == id) {
                return comment;
            }
        }
        return null;
    }

    private static JSONObject columnJson(ApiServer server, JSONObject column) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"title", "supplementary_sentence", "description", "article_date", "valuation_text"}) {
            Exchange.put(json, key, column.optString(key));
        }
        int id = column.optInt("id");
        Exchange.put(json, "id", String.valueOf(id));
        Exchange.put(json, "image_url", image(server, column));
        int count = 0;
        for (Comment comment : server.columnComments) {
            count += comment.columnId == id ? 1 : 0;
        }
        Exchange.put(json, "comment_count", String.valueOf(count));
        Exchange.put(json, "episode_id", String.valueOf(id));
        return json;
    }

    private static JSONObject itemJson(ApiServer server, ApiServer.User viewer, Comment comment) {
        ApiServer.User author = server.users.get(comment.userId);
        JSONObject json = new JSONObject();
        Exchange.put(json, "id", String.valueOf(comment.id));
        Exchange.put(json, "user_id", String.valueOf(author.id));
        Exchange.put(json, "nick_name", author.nickname);
        Exchange.put(json, "comment", comment.body);
        Exchange.put(json, "comment_date", Episodes.isoTime(comment.time));
        Exchange.put(json, "boretor_image_url", server.avatarUrl(author.id, "s"));
        Exchange.put(json, "boretar_whole_url", server.avatarUrl(author.id, "l"));
        Comment replied = comment(server, comment.responseId);
        if (replied != null && comment.rootId != 0) {
            Exchange.put(json, "response_comment_id", String.valueOf(replied.id));
            Exchange.put(json, "response_nick_name", server.users.get(replied.userId).nickname);
        }
        Exchange.put(json, "comment_vote_count", comment.votes.size());
        Exchange.put(json, "comment_response_count", comment.rootId == 0 ? replies(server, comment.id).size() : 0);
        Exchange.put(json, "comment_vote_post", comment.votes.contains(viewer.id));
        return json;
    }

    /** The operator's spots near the point (all of them when no point is given), with their columns. */
    static JSONArray spots(ApiServer server, boolean located, double lat, double lon, double radius) {
        JSONArray spots = new JSONArray();
        for (Object item : ApiServer.iterate(server.data.optJSONArray("spot_columns"))) {
            JSONObject spot = (JSONObject) item;
            if (located && Episodes.distance(lat, lon, spot.optDouble("latitude"), spot.optDouble("longitude")) > radius) {
                continue;
            }
            JSONObject json = new JSONObject();
            for (String key : new String[]{"id", "name", "address", "latitude", "longitude"}) {
                Exchange.put(json, key, spot.opt(key));
            }
            JSONArray columns = new JSONArray();
            for (Object id : ApiServer.iterate(spot.optJSONArray("columns"))) {
                JSONObject column = column(server, (Integer) id);
                JSONObject entry = new JSONObject();
                Exchange.put(entry, "id", column.optInt("id"));
                Exchange.put(entry, "title", column.optString("title"));
                Exchange.put(entry, "image_url", image(server, column));
                for (String size : new String[]{"l", "m", "s", "ss"}) {
                    Exchange.put(entry, "boretar_img_url_" + size, image(server, column));
                }
                columns.put(entry);
            }
            Exchange.put(json, "columns", columns);
            spots.put(json);
        }
        return spots;
    }

    static JSONObject column(ApiServer server, int id) {
        for (Object item : ApiServer.iterate(server.data.optJSONArray("columns"))) {
            if (((JSONObject) item).optInt("id") == id) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    static String image(ApiServer server, JSONObject column) {
        return server.baseUrl() + "img/column?id=" + column.optInt("id");
    }
}
