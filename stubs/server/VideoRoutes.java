/* Part of the backend stand-in (see BackendServer): the paths of video discovery, channels, lists and search. */
package server;

final class VideoRoutes {

    private VideoRoutes() {
    }

    static void register(BackendServer server) {
    }
}
