// Part of the API server stand-in (see ApiServer): posts (hitomebo and hitokoto episodes).
package stubserver;

import java.util.ArrayList;
import java.util.List;

final class Episodes {
    private Episodes() {
    }

    static final class Post {
        int id;
        int userId;
        boolean shared;
    }

    static final List<Post> unusedPosts = new ArrayList<>();

    static boolean hasShared(ApiServer server, ApiServer.User user) {
        return false;
    }
}
