// Part of the API server stand-in (see ApiServer): members' hello cards, their votes and comments.
package stubserver;

import java.util.LinkedHashSet;
import java.util.Set;

final class Hellos {
    private Hellos() {
    }

    static void register(ApiServer server) {
    }

    /** The users who voted hello on this user's card. */
    static Set<Integer> voters(ApiServer server, int userId) {
        return new LinkedHashSet<>();
    }
}
