// Part of the API server stand-in (see ApiServer): the footprints feeds made from what users did,
// the operator's notices and the help texts.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class Histories {
    static final int PAGE = 10;

    static final class Event {
        int id;
        int actorId;
        int receiverId;
        boolean isPublic;
        String title;
        String text;
        String action;
        int contentId;
        long time;
        /** What the event is about, which the app shows under it and opens by its action. */
        JSONObject relation;
    }

    private Histories() {
    }

    /** One act: the receiver sees it in private, everyone in public when it is a public act. */
    static Event add(ApiServer server, int actorId, int receiverId, String title, String text, String action, int contentId, boolean isPublic) {
        Event event = new Event();
        event.id = server.newId();
        event.actorId = actorId;
        event.receiverId = actorId == receiverId ? 0 : receiverId;
        event.isPublic = isPublic;
        event.title = title;
        event.text = text;
        event.action = action;
        event.contentId = contentId;
        event.time = ApiServer.now();
        server.events.add(event);
        return event;
    }

    static JSONObject relation(String action, int contentId, String text, String image, String date) {
        JSONObject json = new JSONObject();
        Exchange.put(json, "action", action);
        Exchange.put(json, "content_id", contentId);
        Exchange.put(json, "content_type", action);
        Exchange.put(json, "content_text", text);
        Exchange.put(json, "content_image", image);
        Exchange.put(json, "first_article_date", date);
        return json;
    }

    static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000));
    }

    static void register(ApiServer server) {
        server.onUser("private_histories", exchange -> feed(server, exchange, 0));
        server.onUser("follow_histories", exchange -> feed(server, exchange, 1));
        server.onUser("public_histories", exchange -> feed(server, exchange, 2));

        server.onUser("notice_histories", exchange -> {
            JSONArray histories = new JSONArray();
            for (Object item : ApiServer.iterate(server.data.optJSONArray("notices"))) {
                JSONObject notice = new JSONObject(item.toString());
                Exchange.put(notice, "open_time", Episodes.isoTime(ApiServer.now() - notice.optLong("minutes_ago") * 60));
                notice.remove("minutes_ago");
                JSONObject image = new JSONObject();
                Exchange.put(image, "url", server.avatarUrl(0, "m"));
                Exchange.put(image, "user_id", 0);
                Exchange.put(image, "name", "ヒトメボ運営");
                Exchange.put(notice, "image", image);
                histories.put(notice);
            }
            JSONObject answer = ApiServer.status(ApiServer.OK);
            Exchange.put(answer, "histories", histories);
            Exchange.put(answer, "limit", 1);
            exchange.json(answer);
        });

        server.on("notice_help", exchange -> {
            JSONObject help = server.data.getJSONObject("help").optJSONObject(exchange.param("name"));
            JSONObject answer = ApiServer.status(help == null ? 15 : ApiServer.OK);
            if (help != null) {
                Exchange.put(answer, "help", help);
            }
            exchange.json(answer);
        });
    }

    /**
     * Private: acts on this user's things. Follow: public acts of the users this user follows.
     * Public: everyone's public acts. Newest first, up to acquired_time, PAGE a page; limit is the
     * number of pages.
     */
    private static void feed(ApiServer server, Exchange exchange, int mode) throws Exception {
        ApiServer.User user = exchange.user;
        // No time sent: everything so far.
        long until = exchange.timeParam("acquired_time", Long.MAX_VALUE);
        List<Integer> follows = follows(server, user);
        List<Event> found = new ArrayList<>();
        for (Event event : server.events) {
            boolean shown = mode == 0 ? event.receiverId == user.id
                    : mode == 1 ? event.isPublic && follows.contains(event.actorId)
                    : event.isPublic;
            if (shown && event.time <= until) {
                found.add(0, event);
            }
        }
        int page = Math.max(1, exchange.intParam("page", 1));
        JSONArray histories = new JSONArray();
        for (Event event : found.subList(Math.min((page - 1) * PAGE, found.size()), Math.min(page * PAGE, found.size()))) {
            histories.put(json(server, event));
        }
        JSONObject answer = ApiServer.status(ApiServer.OK);
        Exchange.put(answer, "histories", histories);
        Exchange.put(answer, "limit", (found.size() + PAGE - 1) / PAGE);
        exchange.json(answer);
    }

    /** Every user follows the members data.json names. */
    static List<Integer> follows(ApiServer server, ApiServer.User user) {
        List<Integer> ids = new ArrayList<>();
        for (Object id : ApiServer.iterate(server.data.optJSONArray("follows"))) {
            if ((Integer) id != user.id) {
                ids.add((Integer) id);
            }
        }
        return ids;
    }

    private static JSONObject json(ApiServer server, Event event) {
        ApiServer.User actor = server.users.get(event.actorId);
        JSONObject json = new JSONObject();
        Exchange.put(json, "id", event.id);
        Exchange.put(json, "title", actor.nickname + "さんから" + event.title);
        Exchange.put(json, "text", event.text);
        JSONObject image = new JSONObject();
        Exchange.put(image, "url", server.avatarUrl(actor.id, "m"));
        Exchange.put(image, "user_id", actor.id);
        Exchange.put(image, "name", actor.nickname);
        Exchange.put(json, "image", image);
        Exchange.put(json, "content_id", event.contentId);
        Exchange.put(json, "content_type", event.action);
        Exchange.put(json, "pmid", actor.id);
        Exchange.put(json, "action", event.action);
        Exchange.put(json, "open_time", Episodes.isoTime(event.time));
        Exchange.put(json, "origin_time", Episodes.isoTime(event.time));
        if (event.relation != null) {
            Exchange.put(json, "relation", event.relation);
        }
        return json;
    }

}
