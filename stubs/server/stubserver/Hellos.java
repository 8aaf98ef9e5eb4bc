// Part of the API server stand-in (see ApiServer): members' hello cards, their votes and the
// comments on them.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class Hellos {
    static final int PAGE = 10;

    static final class Comment {
        int id;
        int memberId;
        int userId;
        String body;
        long time;
        int responseId;
        final Set<Integer> votes = new LinkedHashSet<>();
    }

    private Hellos() {
    }

    static void register(ApiServer server) {
        server.onUser("member", exchange -> {
            ApiServer.User member = server.users.get(exchange.intParam("member_id", 0));
            if (member == null || !member.registered) {
                exchange.json(ApiServer.status(15));
                return;
            }
            JSONObject answer = ApiServer.status(ApiServer.OK);
            Exchange.put(answer, "member", memberJson(server, exchange.user, member));
            exchange.json(answer);
        });

        server.onUser("hello_vote", exchange -> {
            ApiServer.User member = server.users.get(exchange.intParam("member_id", 0));
            if (member == null) {
                exchange.json(ApiServer.status(15));
                return;
            }
            Set<Integer> voters = server.helloVotes.computeIfAbsent(member.id, id -> new LinkedHashSet<>());
            if (exchange.intParam("vote_type", 0) == 1) {
                if (voters.add(exchange.user.id)) {
                    Histories.add(server, exchange.user.id, member.id, "ハローが届きました", member.message, "hello_episode", member.id, false);
                }
            } else {
                voters.remove(exchange.user.id);
            }
            exchange.json(ApiServer.status(ApiServer.OK));
        });

        // A card's comments, newest first, up to acquired_time, PAGE a page.
        server.onUser("hello_comment", exchange -> {
            ApiServer.User member = server.users.get(exchange.intParam("member_id", 0));
            if (member == null) {
                exchange.json(ApiServer.status(15));
                return;
            }
            long until = exchange.timeParam("acquired_time", ApiServer.now());
            List<Comment> all = new ArrayList<>();
            for (Comment comment : of(server, member.id)) {
                if (comment.time <= until) {
                    all.add(comment);
                }
            }
            int page = Math.max(1, exchange.intParam("page", 1));
            JSONArray comments = new JSONArray();
            for (Comment comment : all.subList(Math.min((page - 1) * PAGE, all.size()), Math.min(page * PAGE, all.size()))) {
                comments.put(commentJson(server, exchange.user, comment));
            }
            JSONObject answer = ApiServer.status(ApiServer.OK);
            Exchange.put(answer, "comments", comments);
            Exchange.put(answer, "member", memberJson(server, exchange.user, member));
            Exchange.put(answer, "acquired_time", new SimpleDateFormat(Exchange.TIME).format(new java.util.Date(until * 1000)));
            Exchange.put(answer, "page_next", page * PAGE < all.size());
            exchange.json(answer);
        });

        // A new comment, a reply (response_hello_comment_id) or, with hello_comment_id, an edit of
        // one's own. ngword_check refuses the operator's NG words.
        server.onUser("hello_comment_post", exchange -> {
            ApiServer.User member = server.users.get(exchange.intParam("member_id", 0));
            String body = exchange.param("hello_comment_body").trim();
            if (member == null) {
                exchange.json(ApiServer.status(15));
                return;
            }
            if (server.refusesBody(exchange, body)) {
                return;
            }
            if (!exchange.param("hello_comment_id").isEmpty()) {
                Comment comment = comment(server, exchange.intParam("hello_comment_id", 0));
                if (comment == null || comment.userId != exchange.user.id) {
                    exchange.json(ApiServer.status(comment == null ? 19 : 14));
                    return;
                }
                comment.body = body;
            } else {
                Comment comment = new Comment();
                comment.responseId = exchange.intParam("response_hello_comment_id", 0);
                Comment replied = comment(server, comment.responseId);
                if (comment.responseId != 0 && replied == null) {
                    exchange.json(ApiServer.status(19));
                    return;
                }
                comment.id = server.newId();
                comment.memberId = member.id;
                comment.userId = exchange.user.id;
                comment.body = body;
                comment.time = ApiServer.now();
                server.helloComments.add(comment);
                Histories.add(server, exchange.user.id, member.id, "ハローにコメントがつきました", body, "hello_episode_comment", member.id, false);
            }
            exchange.json(ApiServer.status(ApiServer.OK));
        });

        server.onUser("hello_comment_vote", exchange -> {
            Comment comment = comment(server, exchange.intParam("profile_comment_comment_id", 0));
            exchange.vote(comment == null ? null : comment.votes);
        });

        // The author may delete a comment, and so may the card's owner.
        server.onUser("hello_comment_delete", exchange -> {
            Comment comment = comment(server, exchange.intParam("hello_comment_id", 0));
            if (comment == null || comment.userId != exchange.user.id && comment.memberId != exchange.user.id) {
                exchange.json(ApiServer.status(comment == null ? 19 : 14));
                return;
            }
            server.helloComments.remove(comment);
            exchange.json(ApiServer.status(ApiServer.OK));
        });
    }

    /** The users who voted hello on this user's card. */
    static Set<Integer> voters(ApiServer server, int userId) {
        return server.helloVotes.getOrDefault(userId, new LinkedHashSet<>());
    }

    private static List<Comment> of(ApiServer server, int memberId) {
        List<Comment> found = new ArrayList<>();
        for (Comment comment : server.helloComments) {
            if (comment.memberId == memberId) {
                found.add(0, comment);
            }
        }
        return found;
    }

    private static Comment comment(ApiServer server, int id) {
        for (Comment comment : server.helloComments) {
            if (comment.id == id) {
                return comment;
            }
        }
        return null;
    }

    private static JSONObject memberJson(ApiServer server, ApiServer.User viewer, ApiServer.User member) {
        JSONObject json = new JSONObject();
        Exchange.put(json, "member_id", member.id);
        Exchange.put(json, "nickname", member.nickname);
        Exchange.put(json, "sex", member.sex);
        JSONObject message = new JSONObject();
        Exchange.put(message, "member_id", member.id);
        Exchange.put(message, "comment", member.message);
        Exchange.put(message, "comment_date", member.messageDate);
        Exchange.put(message, "share_sex", member.messageShareSex);
        Exchange.put(json, "profile_message", message);
        Exchange.put(json, "following", Histories.follows(server, viewer).contains(member.id));
        Exchange.put(json, "boretar_url", server.avatarUrl(member.id, "m"));
        Exchange.put(json, "boretar_whole_url", server.avatarUrl(member.id, "l"));
        Exchange.put(json, "vote_count", voters(server, member.id).size());
        Exchange.put(json, "voting", voters(server, member.id).contains(viewer.id));
        Exchange.put(json, "comment_count", of(server, member.id).size());
        return json;
    }

    private static JSONObject commentJson(ApiServer server, ApiServer.User viewer, Comment comment) {
        ApiServer.User author = server.users.get(comment.userId);
        JSONObject json = new JSONObject();
        Exchange.put(json, "comment_id", comment.id);
        Exchange.put(json, "user_id", author.id);
        Exchange.put(json, "user_nickname", author.nickname);
        Exchange.put(json, "user_boretar_whole_url", server.avatarUrl(author.id, "l"));
        Exchange.put(json, "response_comment_id", comment.responseId == 0 ? JSONObject.NULL : comment.responseId);
        Comment replied = comment(server, comment.responseId);
        if (replied != null) {
            Exchange.put(json, "response_user_nickname", server.users.get(replied.userId).nickname);
        }
        Exchange.put(json, "comment_text", comment.body);
        Exchange.put(json, "comment_date", Episodes.isoTime(comment.time));
        Exchange.put(json, "comment_vote_count", comment.votes.size());
        Exchange.put(json, "comment_voting", comment.votes.contains(viewer.id));
        return json;
    }
}
