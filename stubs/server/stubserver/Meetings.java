// Part of the API server stand-in (see ApiServer): the comment room of each episode.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Meetings {
    static final int PAGE = 10;

    static final class Comment {
        int id;
        int episodeId;
        int userId;
        String body;
        long time;
        int responseId;
        final Set<Integer> votes = new LinkedHashSet<>();
    }

    private Meetings() {
    }

    static int count(ApiServer server, int episodeId) {
        return of(server, episodeId).size();
    }

    /** The episode's comments, newest first. */
    static List<Comment> of(ApiServer server, int episodeId) {
        List<Comment> found = new ArrayList<>();
        for (Comment comment : server.comments) {
            if (comment.episodeId == episodeId) {
                found.add(0, comment);
            }
        }
        return found;
    }

    static Comment comment(ApiServer server, int id) {
        for (Comment comment : server.comments) {
            if (comment.id == id) {
                return comment;
            }
        }
        return null;
    }

    static void register(ApiServer server) {
        server.onUser("hitomebo_comment_list", exchange -> {
            Episodes.Post post = Episodes.post(server, exchange.intParam("episode_id", 0));
            if (post == null || !Episodes.visible(post, exchange.user)) {
                exchange.json(ApiServer.status(15));
                return;
            }
            List<Comment> all = of(server, post.id);
            int offset = exchange.intParam("hitomebo_list_offset", 0);
            JSONObject answer = answer(server, exchange.user, all.subList(Math.min(offset, all.size()), Math.min(offset + PAGE, all.size())));
            Exchange.put(answer, "page_next", offset + PAGE < all.size());
            Exchange.put(answer, "page_prev", offset > 0);
            exchange.json(answer);
        });

        // A new comment, a reply (response_hitomebo_comment_id) or, with hitomebo_comment_id, an
        // edit of one's own.
        server.onUser("hitomebo_comment_post", exchange -> {
            Episodes.Post post = Episodes.post(server, exchange.intParam("episode_id", 0));
            String body = exchange.param("hitomebo_comment_body").trim();
            if (post == null || !Episodes.visible(post, exchange.user)) {
                exchange.json(ApiServer.status(15));
                return;
            }
            if (body.isEmpty()) {
                exchange.json(ApiServer.status(12));
                return;
            }
            Comment comment;
            if (!exchange.param("hitomebo_comment_id").isEmpty()) {
                comment = comment(server, exchange.intParam("hitomebo_comment_id", 0));
                if (comment == null) {
                    exchange.json(ApiServer.status(19));
                    return;
                }
                if (comment.userId != exchange.user.id) {
                    exchange.json(ApiServer.status(14));
                    return;
                }
                comment.body = body;
            } else {
                comment = new Comment();
                comment.responseId = exchange.intParam("response_hitomebo_comment_id", 0);
                Comment replied = comment(server, comment.responseId);
                if (comment.responseId != 0 && replied == null) {
                    exchange.json(ApiServer.status(19));
                    return;
                }
                comment.id = server.newId();
                comment.episodeId = post.id;
                comment.userId = exchange.user.id;
                comment.body = body;
                comment.time = ApiServer.now();
                server.comments.add(comment);
                JSONObject room = Histories.relation("meeting", post.id, post.subject.isEmpty() ? post.body : post.subject,
                        server.avatarUrl(post.userId, "m"), Histories.day(post.timeEntry));
                Histories.add(server, exchange.user.id, post.userId, "コメントがつきました", body, "meeting", post.id, true).relation = room;
                if (replied != null) {
                    Histories.add(server, exchange.user.id, replied.userId, "レスがつきました", body, "meeting", post.id, false).relation = room;
                }
            }
            exchange.json(answer(server, exchange.user, List.of(comment)));
        });

        // The author may delete a comment, and so may the episode's owner.
        server.onUser("hitomebo_comment_delete", exchange -> {
            Comment comment = comment(server, exchange.intParam("hitomebo_comment_id", 0));
            if (comment == null) {
                exchange.json(ApiServer.status(19));
                return;
            }
            Episodes.Post post = Episodes.post(server, comment.episodeId);
            if (comment.userId != exchange.user.id && (post == null || post.userId != exchange.user.id)) {
                exchange.json(ApiServer.status(14));
                return;
            }
            server.comments.remove(comment);
            exchange.json(ApiServer.status(ApiServer.OK));
        });

        server.onUser("hitomebo_comment_vote", exchange -> {
            Comment comment = comment(server, exchange.intParam("hitomebo_comment_id", 0));
            exchange.vote(comment == null ? null : comment.votes);
        });
    }

    private static JSONObject answer(ApiServer server, ApiServer.User viewer, List<Comment> comments) {
        JSONArray array = new JSONArray();
        for (Comment comment : comments) {
            ApiServer.User author = server.users.get(comment.userId);
            JSONObject json = new JSONObject();
            Exchange.put(json, "hitomebo_comment_id", String.valueOf(comment.id));
            Exchange.put(json, "episode_id", comment.episodeId);
            Exchange.put(json, "hitomebo_comment_body", comment.body);
            Exchange.put(json, "hitomebo_comment_time", comment.time);
            Exchange.put(json, "user_boretar_url_l", server.avatarUrl(author.id, "l"));
            Exchange.put(json, "user_boretar_url_m", server.avatarUrl(author.id, "m"));
            Exchange.put(json, "user_boretar_url_s", server.avatarUrl(author.id, "s"));
            Exchange.put(json, "user_boretar_url_ss", server.avatarUrl(author.id, "s"));
            Exchange.put(json, "response_hitomebo_comment_id", comment.responseId);
            Comment replied = comment(server, comment.responseId);
            if (replied != null) {
                ApiServer.User to = server.users.get(replied.userId);
                Exchange.put(json, "response_user_id", String.valueOf(to.id));
                Exchange.put(json, "response_user_nickname", to.nickname);
                Exchange.put(json, "response_user_sex", to.sex);
            }
            Exchange.put(json, "user_id", author.id);
            Exchange.put(json, "user_nickname", author.nickname);
            Exchange.put(json, "user_sex", author.sex);
            Exchange.put(json, "timezone", "Asia/Tokyo");
            Exchange.put(json, "hitomebo_comment_vote_count", comment.votes.size());
            Exchange.put(json, "hitomebo_comment_vote_post", comment.votes.contains(viewer.id));
            array.put(json);
        }
        JSONObject answer = ApiServer.status(ApiServer.OK);
        Exchange.put(answer, "hitomebo_comment", array);
        return answer;
    }
}
