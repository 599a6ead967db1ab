/* Part of the backend stand-in (see BackendServer): the paths of share callback and pay. */
package server;

final class ShareRoutes {

    private ShareRoutes() {
    }

    static void register(BackendServer server) {
    }
}
