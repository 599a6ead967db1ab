/* Part of the backend stand-in (see BackendServer): the paths of the in-app browser and its pages (image save, image check and upload). */
package server;

final class WebRoutes {

    private WebRoutes() {
    }

    static void register(BackendServer server) {
    }
}
