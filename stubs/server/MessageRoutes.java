/* Part of the backend stand-in (see BackendServer): the paths of push receipts and messages. */
package server;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(BackendServer server) {
    }
}
