/* Part of the backend stand-in (see BackendServer): the paths of the video detail screen (ad, recommendations, next video, reward). */
package server;

final class DetailRoutes {

    private DetailRoutes() {
    }

    static void register(BackendServer server) {
    }
}
