/* Part of the backend stand-in (see BackendServer): the paths of the app's start and home screens. */
package server;

final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(BackendServer server) {
    }
}
