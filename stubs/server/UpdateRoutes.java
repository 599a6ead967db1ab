/* Part of the backend stand-in (see BackendServer): the paths of version check and the APK. */
package server;

final class UpdateRoutes {

    private UpdateRoutes() {
    }

    static void register(BackendServer server) {
    }
}
