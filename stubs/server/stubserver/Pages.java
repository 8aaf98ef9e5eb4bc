// Part of the API server stand-in (see ApiServer): the web pages that webstart opens, plain.
package stubserver;

final class Pages {
    private Pages() {
    }

    static void render(ApiServer server, Exchange exchange, ApiServer.User user, String page) throws Exception {
        StringBuilder html = new StringBuilder("<h1>" + page + "</h1>");
        if (user != null) {
            html.append("<p>").append(user.nickname).append("</p>");
        }
        for (String key : exchange.query.keySet()) {
            if (!key.equals("user_token") && !key.equals("page") && !key.equals("app_name") && !key.equals("app_id")) {
                html.append("<p>").append(key).append(": ").append(exchange.query.get(key)).append("</p>");
            }
        }
        exchange.html(html.toString());
    }
}
