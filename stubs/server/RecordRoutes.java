/* Part of the backend stand-in (see BackendServer): the paths of video record, check, credentials, part upload and save. */
package server;

final class RecordRoutes {

    private RecordRoutes() {
    }

    static void register(BackendServer server) {
    }
}
