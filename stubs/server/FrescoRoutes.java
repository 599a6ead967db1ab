/* Part of the backend stand-in (see BackendServer): the paths of the Fresco sample program's images. */
package server;

final class FrescoRoutes {

    private FrescoRoutes() {
    }

    static void register(BackendServer server) {
    }
}
