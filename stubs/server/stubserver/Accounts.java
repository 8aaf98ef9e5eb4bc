// Part of the API server stand-in (see ApiServer): device ids, login, the web pages and avatars.
package stubserver;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

final class Accounts {
    private Accounts() {
    }

    static void register(ApiServer server) {
        server.on("hitomebo_uiid", exchange -> {
            ApiServer.User user = server.newUser();
            user.uiid = ApiServer.newToken();
            JSONObject answer = ApiServer.status(ApiServer.OK);
            Exchange.put(answer, "uiid", user.uiid);
            exchange.json(answer);
        });

        // A UIID this server never issued gets 12. One that has not registered gets 700 with a token for the registration page; a
        // registered one gets 0 with its token and account. Both carry the session header.
        server.on("hitomebo_login_uiid", exchange -> {
            String uiid = exchange.param("uiid");
            ApiServer.User user = null;
            for (ApiServer.User each : server.users.values()) {
                if (uiid.equals(each.uiid)) {
                    user = each;
                }
            }
            if (user == null) {
                exchange.json(ApiServer.status(12));
                return;
            }
            if (user.token == null) {
                user.token = ApiServer.newToken();
            }
            user.session = ApiServer.newToken();
            JSONObject answer = ApiServer.status(user.registered ? ApiServer.OK : ApiServer.NOT_REGISTERED);
            Exchange.put(answer, "user_token", user.token);
            Exchange.put(answer, "user_account", account(server, user));
            Exchange.put(answer, "gps_precision_list", "100,500,1000");
            exchange.http.getResponseHeaders().add("Set-Cookie", "YMSES=" + user.session + "; path=/");
            exchange.json(answer);
        });

        server.on("webstart", exchange -> {
            ApiServer.User user = server.userByToken(exchange.param("user_token"));
            String page = exchange.param("page");
            if (page.equals("registration")) {
                exchange.html("<h1>会員登録</h1><form method=\"post\" action=\"" + server.baseUrl() + "web/extend.php/register\">"
                        + "<input type=\"hidden\" name=\"user_token\" value=\"" + exchange.param("user_token") + "\">"
                        + "<input type=\"text\" name=\"nickname\" value=\"\">"
                        + "<select name=\"sex\"><option value=\"1\">男性</option><option value=\"2\">女性</option></select>"
                        + "<input type=\"submit\" value=\"登録\"></form>");
                return;
            }
            Pages.render(server, exchange, user, page);
        });

        server.on("web/extend.php/register", exchange -> {
            ApiServer.User user = server.userByToken(exchange.param("user_token"));
            String nickname = exchange.param("nickname").trim();
            if (user == null || nickname.isEmpty()) {
                exchange.html("<p>入力内容を確認してください</p>");
                return;
            }
            user.registered = true;
            user.nickname = nickname;
            user.sex = exchange.intParam("sex", 1);
            exchange.redirect(server.baseUrl() + "web/extend.php/user_data");
        });

        server.on("web/extend.php/user_data", exchange -> exchange.html("<p>登録が完了しました</p>"));

        // A plain round avatar: blue for men, pink for women.
        server.on("img/avatar", exchange -> {
            ApiServer.User user = server.users.get(exchange.intParam("user_id", 0));
            int size = exchange.param("size").equals("l") ? 96 : 48;
            Color color = user != null && user.sex == 1 ? new Color(48, 112, 208) : new Color(224, 80, 144);
            exchange.send(200, "image/png", png(size, size, color, true));
        });
    }

    /** One solid shape, round or square, as a PNG. */
    static byte[] png(int width, int height, Color color, boolean round) throws java.io.IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        if (round) {
            g.fillOval(0, 0, width - 1, height - 1);
        } else {
            g.fillRect(0, 0, width, height);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static JSONObject account(ApiServer server, ApiServer.User user) {
        JSONObject account = new JSONObject();
        Exchange.put(account, "user_id", user.id);
        Exchange.put(account, "user_sex", user.sex);
        Exchange.put(account, "user_nickname", user.nickname == null ? "" : user.nickname);
        Exchange.put(account, "hitomebo_posting", Episodes.hasShared(server, user));
        return account;
    }

}
