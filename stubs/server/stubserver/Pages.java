// Part of the API server stand-in (see ApiServer): the web pages that webstart opens, plain.
package stubserver;

final class Pages {
    private Pages() {
    }

    static void register(ApiServer server) {
        // A column's article page, at the address the app reads the column id from.
        server.on("column/sp/article/", exchange -> {
            String id = exchange.path.substring("column/sp/article/".length()).replaceAll("-.*", "");
            org.json.JSONObject column = Columns.column(server, Integer.parseInt(id));
            exchange.html("<h1>" + column.optString("title") + "</h1><p>" + column.optString("description") + "</p>");
        });
    }

    static void render(ApiServer server, Exchange exchange, ApiServer.User user, String page) throws Exception {
        if (page.equals("hitomebo_column_detail") && Columns.column(server, exchange.intParam("aid", 0)) != null) {
            exchange.redirect(server.baseUrl() + "column/sp/article/" + exchange.param("aid") + "-column/");
            return;
        }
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
